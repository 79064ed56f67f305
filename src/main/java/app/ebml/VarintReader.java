/*
 * Decodes EBML-style variable-length integers. The static helpers find a varint's width from the
 * marker bit in its first byte and join its bytes big-endian. readVarint records the first byte
 * and width in state before reading the rest. If reading the rest throws, the next call reuses
 * them instead of reading a new first byte.
 */
package app.ebml;

import com.google.android.exoplayer2.extractor.ExtractorInput;

import java.io.IOException;

final class VarintReader
{

  private static final long[] VARINT_MASKS = new long[] { 0x80, 0x40, 0x20, 0x10, 0x08, 0x04, 0x02, 0x01 };


  /**
   * Example: data {0x81}, length 1, removeMask true gives 0x81 & ~0x80 = 1.
   */
  public static long bytesToLong(byte[] data, int length, boolean removeMask)
  {
    long value = data[0] & 0xFF;
    if (removeMask)
    {
      value &= ~VARINT_MASKS[length - 1];
    }

    for (int i = 1; i < length; i++)
    {
      value <<= 8;
      value |= data[i] & 0xFF;
    }

    return value;
  }


  /**
   * The width is the position of the highest set bit, counted from the top: 0x80 gives 1 and 0x01
   * gives 8. A zero byte gives -1.
   */
  public static int getVarintLength(int firstByte)
  {
    for (int i = 0; i < VARINT_MASKS.length; i++)
    {
      if ((VARINT_MASKS[i] & firstByte) != 0)
      {
        return i + 1;
      }
    }

    return -1;
  }

  private final byte[] buffer;

  private int state;

  private int length;


  public VarintReader()
  {
    buffer = new byte[8];
    state = 0;
    length = 0;
  }


  public int getLength()
  {
    return length;
  }


  /**
   * Returns -1 when input ends at the first byte and allowEndOfInput is true. Returns -2 when the
   * width exceeds maxLength; in that case only the first byte has been consumed.
   */
  public long readVarint(ExtractorInput input, boolean allowEndOfInput, boolean removeMask, int maxLength) throws IOException
  {
    if (state == 0)
    {
      if (!input.readFully(buffer, 0, 1, allowEndOfInput))
      {
        return -1;
      }

      length = getVarintLength(buffer[0] & 0xFF);
      if (length == -1)
      {
        throw new IllegalStateException("No valid varint length mask found");
      }
      state = 1;
    }
    // Resetting state here makes the next call start on a fresh first byte.
    if (length > maxLength)
    {
      state = 0;
      // Varint is longer than allowed
      return -2;
    }
    if (length != 1)
    {
      input.readFully(buffer, 1, length - 1);
    }
    state = 0;
    return bytesToLong(buffer, length, removeMask);
  }


  public void reset()
  {
    state = 0;
    length = 0;
  }
}
