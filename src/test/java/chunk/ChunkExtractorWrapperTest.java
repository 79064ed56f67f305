/*
 * Feeds a hand-built RawCC byte stream through the extractor that ChunkExtractorWrapper.FACTORY
 * creates, with every track routed to one recording output. The test then checks the CEA-608
 * sample format, one key-frame sample per timed group carrying that group's caption bytes, and
 * that the whole input was read.
 */
package chunk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;
import com.google.android.exoplayer2.upstream.DataReader;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The factory's RawCC path: a RawCC stream becomes caption samples on the provider's track output. */
@RunWith(RobolectricTestRunner.class)
public class ChunkExtractorWrapperTest {

    /** Keeps what reaches it: the format, the sample bytes and "time:flags:size" per sample. */
    private static final class RecordingOutput implements TrackOutput {
        Format format;
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        final List<String> samples = new ArrayList<>();

        @Override
        public void format(Format format) {
            this.format = format;
        }

        @Override
        public int sampleData(DataReader input, int length, boolean allowEndOfInput, int part) {
            // Only the ParsableByteArray overload is expected here, so a call to this one fails
            // the test.
            throw new UnsupportedOperationException();
        }

        @Override
        public void sampleData(ParsableByteArray bytes, int length, int part) {
            byte[] chunk = new byte[length];
            // Reads exactly length bytes and moves the array's position, so consecutive calls
            // append to data in order.
            bytes.readBytes(chunk, 0, length);
            data.write(chunk, 0, length);
        }

        @Override
        public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            samples.add(timeUs + ":" + flags + ":" + size);
        }
    }

    @Test
    public void rawCcStreamBecomesCaptionSamples() throws IOException {
        // Each group is a tick count, a chunk count and 3 bytes per chunk. At 45 kHz, 90000 ticks
        // is 2 s and 135000 is 3 s, the 2000000 and 3000000 microseconds asserted below.
        byte[] stream = {
                'R', 'C', 'C', 1, 0, 0, 0, 0,          // signature, version 0, 3 ignored bytes
                0, 1, 0x5F, (byte) 0x90, 2,            // 90000 ticks of 45 kHz, 2 chunks
                (byte) 0xFC, 0x14, 0x20, (byte) 0xFC, 0x41, 0x42,
                0, 2, 0x0F, 0x58, 1,                  // 135000 ticks, 1 chunk
                (byte) 0xFC, 0x14, 0x2F};
        Format format = new Format.Builder()
                .setContainerMimeType(MimeTypes.APPLICATION_RAWCC)
                .setSampleMimeType(MimeTypes.APPLICATION_CEA608)
                .build();
        RecordingOutput output = new RecordingOutput();

        ChunkExtractor extractor = ChunkExtractorWrapper.FACTORY.create(
                C.TRACK_TYPE_TEXT, format, false, Collections.emptyList(), null);
        // The track output factory ignores id and type and always returns the same recording
        // output.
        extractor.init((id, type) -> output, C.TIME_UNSET, C.TIME_UNSET);
        ByteArrayInputStream bytes = new ByteArrayInputStream(stream);
        ExtractorInput input = new DefaultExtractorInput(bytes::read, 0, stream.length);
        int groups = 0;
        // Each call that returns true has read one timed group, so the loop counts the groups
        // until the input runs out.
        while (extractor.sniff(input)) {
            groups++;
        }

        assertEquals(2, groups);
        assertEquals(MimeTypes.APPLICATION_CEA608, output.format.sampleMimeType);
        assertEquals(1, extractor.getSampleFormats().length);
        // Flags 1 is C.BUFFER_FLAG_KEY_FRAME. Sizes 6 and 3 are the two groups' 2 and 1 chunks of
        // 3 bytes each.
        assertEquals(List.of("2000000:1:6", "3000000:1:3"), output.samples);
        assertArrayEquals(new byte[] {(byte) 0xFC, 0x14, 0x20, (byte) 0xFC, 0x41, 0x42,
                (byte) 0xFC, 0x14, 0x2F}, output.data.toByteArray());
        // Position equals the stream length, so the header and both groups were read and nothing
        // was left over.
        assertEquals(stream.length, input.getPosition());
    }
}
