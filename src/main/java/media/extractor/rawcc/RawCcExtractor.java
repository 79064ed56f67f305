/*
 * Parses a raw closed-caption stream into a single ExoPlayer text track. read() runs a small state
 * machine: state 0 reads and checks the 8-byte file header and its version, state 1 reads a chunk
 * header holding a timestamp and a chunk count, and state 2 copies that many 3-byte chunks into
 * the track as one sample. Every step reuses one scratch buffer, and seek resets the machine to
 * expect the file header.
 */
package media.extractor.rawcc;

import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.ParsableByteArray;

import java.io.IOException;

import org.checkerframework.checker.nullness.qual.RequiresNonNull;

public final class RawCcExtractor implements Extractor {
    private TrackOutput trackOutput;
    /**
     * Read from the file header; it selects the chunk header layout in readChunkHeader.
     */
    private int version;
    /**
     * Timestamp of the current chunk group in microseconds, used for that group's sample.
     */
    private long timestampUs;
    /**
     * Chunks still to copy and bytes already copied for the current group; readChunkHeader resets
     * both for each group.
     */
    private int remainingChunks;
    private int payloadSize;
    private final Format format;
    private final ParsableByteArray scratch;
    /**
     * 0 expects the file header, 1 a chunk header, 2 the chunks themselves.
     */
    private int state;

    public RawCcExtractor(Format format) {
        this.format = format;
        // Nine bytes fits the largest read, a version 1 chunk header made of an 8-byte timestamp
        // plus a count byte.
        this.scratch = new ParsableByteArray(9);
        this.state = 0;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // Peeks rather than reads, so the input position is left unchanged by sniffing.
        this.scratch.reset(8);
        input.peekFully(this.scratch.getData(), 0, 8);
        // RawCC file signature
        return this.scratch.readInt() == 1380139777;
    }

    @Override
    public void init(ExtractorOutput output) {
        // Unseekable with unknown duration, so a seek can only restart from the beginning, where
        // state 0 expects the file header again.
        output.seekMap(new SeekMap.Unseekable(C.TIME_UNSET));
        this.trackOutput = output.track(0, C.TRACK_TYPE_TEXT);
        this.trackOutput.format(this.format);
        output.endTracks();
    }

    @Override
    public void seek(long position, long timeUs) {
        this.state = 0;
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        Assertions.checkNotNull(this.trackOutput);
        while (true) {
            // Cases 0 and 1 fall through on purpose, so the first call reads the file header, a
            // chunk header and its chunks in one pass.
            switch (this.state) {
                case 0:
                    if (!readFileHeader(input)) {
                        return RESULT_END_OF_INPUT;
                    }
                    this.state = 1;
                case 1:
                    if (readChunkHeader(input)) {
                        this.state = 2;
                    } else {
                        // readChunkHeader returns false only when input ends cleanly before a
                        // chunk header, which ends parsing normally.
                        this.state = 0;
                        return RESULT_END_OF_INPUT;
                    }
                case 2:
                    readChunks(input);
                    this.state = 1;
                    return RESULT_CONTINUE;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    private boolean readFileHeader(ExtractorInput input) throws IOException {
        this.scratch.reset(8);
        if (!input.readFully(this.scratch.getData(), 0, 8, true)) {
            return false;
        }
        if (this.scratch.readInt() != 1380139777) {
            throw new IOException("Input not RawCC");
        }
        // Only the version byte is used; the last three header bytes are read and skipped.
        this.version = this.scratch.readUnsignedByte();
        return true;
    }

    private boolean readChunkHeader(ExtractorInput input) throws IOException {
        // Version 0 is a 4-byte tick count then a count byte, e.g. 90000 ticks gives 90000 * 1000
        // / 45 = 2,000,000 us; version 1 is an 8-byte timestamp stored as is, then a count byte.
        switch (this.version) {
            case 0:
                this.scratch.reset(5);
                if (!input.readFully(this.scratch.getData(), 0, 5, true)) {
                    return false;
                }
                // 45 kHz clock ticks to microseconds
                this.timestampUs = (this.scratch.readUnsignedInt() * 1000L) / 45L;
                break;
            case 1:
                this.scratch.reset(9);
                if (!input.readFully(this.scratch.getData(), 0, 9, true)) {
                    return false;
                }
                this.timestampUs = this.scratch.readLong();
                break;
            default:
                throw new ParserException("Unsupported version number: " + this.version);
        }
        // The count byte comes last in both layouts, so it is read after the timestamp; it is
        // unsigned, from 0 to 255.
        this.remainingChunks = this.scratch.readUnsignedByte();
        this.payloadSize = 0;
        return true;
    }

    @RequiresNonNull({"trackOutput"})
    private void readChunks(ExtractorInput input) throws IOException {
        // Each 3-byte chunk goes straight into the track, so a count of 4 yields one 12-byte
        // sample. This readFully has no end-of-input flag, so input that ends mid-chunk raises an
        // exception rather than ending cleanly.
        while (this.remainingChunks > 0) {
            this.scratch.reset(3);
            input.readFully(this.scratch.getData(), 0, 3);
            this.trackOutput.sampleData(this.scratch, 3);
            this.payloadSize += 3;
            this.remainingChunks--;
        }
        // A zero count writes no sample metadata, so an empty group adds no sample.
        if (this.payloadSize > 0) {
            this.trackOutput.sampleMetadata(this.timestampUs, C.BUFFER_FLAG_KEY_FRAME, this.payloadSize, 0, null);
        }
    }

    @Override
    public void release() {
    }
}
