/*
 * Checks whether input looks like an EBML stream, using only peeks. It scans the first bytes for a
 * four-byte header ID, reads the header size, then walks each child's ID and size, skipping
 * payloads. It accepts only if the children end exactly at the header's end. The field position
 * counts peeked bytes and is shared by sniff and readVarintValue, which advances it.
 */
package app.ebml;

import com.google.android.exoplayer2.util.ParsableByteArray;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

final class EbmlReader
{

  /**
   * Eight bytes hold the widest varint: one marker byte plus up to seven more.
   */
  private final ParsableByteArray scratch;

  private int position;


  public EbmlReader()
  {
    scratch = new ParsableByteArray(8);
  }


  /**
   * Decodes one varint at the peek position. The count of leading zero bits in the first byte
   * gives the number of extra bytes, and the marker bit is cleared from the value. For example,
   * 0x42 gives mask 0x40 and width 1, so the value is 0x02 followed by one more byte. A zero first
   * byte has no marker bit, so Long.MIN_VALUE is returned as a failure sentinel.
   */
  private long readVarintValue(ExtractorInput input) throws IOException
  {
    input.peekFully(scratch.getData(), 0, 1);
    int firstByte = scratch.getData()[0] & 0xFF;
    if (firstByte == 0)
    {
      return Long.MIN_VALUE;
    }

    int vintWidth = 0;
    int mask = 0x80;
    while ((firstByte & mask) == 0)
    {
      mask >>= 1;
      vintWidth++;
    }

    firstByte &= ~mask;
    input.peekFully(scratch.getData(), 1, vintWidth);
    int varint = firstByte;
    for (int i = 0; i < vintWidth; i++)
    {
      varint = varint << 8;
      varint += scratch.getData()[i + 1] & 0xFF;
    }

    // Keeps position in step with the bytes consumed, which sniff compares against the header's
    // end.
    position += 1 + vintWidth;
    return varint;
  }


  public boolean sniff(ExtractorInput input) throws IOException
  {
    long fileLength = input.getLength();
    long searchLength = 1024;
    // An unknown length (-1) or one longer than 1024 caps the search at 1024 bytes; otherwise the
    // file length is the cap.
    long maxPosition = fileLength == -1 || fileLength > searchLength ? searchLength : fileLength;

    input.peekFully(scratch.getData(), 0, 4);
    long head = scratch.readUnsignedInt();
    // Four bytes have already been peeked into head.
    position = 4;

    // Search for the EBML header magic within the first bytes
    while (head != 0x1A45DFA3L)
    {
      if (++position == maxPosition)
      {
        return false;
      }
      input.peekFully(scratch.getData(), 0, 1);

      // Slides a 32-bit window one byte forward: the oldest byte drops out and the new one enters
      // at the bottom.
      head = (head << 8 & 0xFFFFFF00L) | (scratch.getData()[0] & 0xFF);
    }

    long headerSizeValue = readVarintValue(input);
    // Rejects a bad size varint, or a header that would reach or pass the end of a known-length
    // file.
    if (headerSizeValue == Long.MIN_VALUE || (fileLength != -1 && position + headerSizeValue >= fileLength))
    {
      return false;
    }

    long contentSize = position + headerSizeValue;
    while (position < contentSize)
    {
      long varint = readVarintValue(input);
      if (varint == Long.MIN_VALUE)
      {
        return false;
      }

      long elementSize = readVarintValue(input);
      // This also catches the Long.MIN_VALUE sentinel from a zero first byte, since it is
      // negative.
      if (elementSize < 0 || elementSize > Integer.MAX_VALUE)
      {
        return false;
      }
      if (elementSize != 0)
      {
        int payload = (int) elementSize;
        input.advancePeekPosition(payload);
        position += payload;
      }
    }
    // Overshooting the header end means a child's size ran past it, so that input is rejected too.
    return position == contentSize;
  }
}
