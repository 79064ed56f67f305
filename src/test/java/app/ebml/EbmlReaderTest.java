/*
 * Checks that EbmlReader.sniff accepts input that begins with an EBML header, rejects other data,
 * and leaves the read position where it was. DefaultExtractorInput wraps an in-memory stream whose
 * full length is known, so sniff sees the same bytes a file would give.
 */
package app.ebml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.exoplayer2.extractor.DefaultExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorInput;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/** EbmlReader sniffs an EBML header by peeking only. */
public class EbmlReaderTest {

    private static ExtractorInput input(byte[] data) {
        return new DefaultExtractorInput(new ByteArrayInputStream(data)::read, 0, data.length);
    }

    @Test
    public void headerAtStartIsFoundWithoutConsumingInput() throws IOException {
        byte[] file = {
                0x1A, 0x45, (byte) 0xDF, (byte) 0xA3, (byte) 0x84,  // EBML id, 4 bytes of content
                0x42, (byte) 0x86, (byte) 0x81, 0x01,               // EBMLVersion = 1
                0x18, 0x53, (byte) 0x80, 0x67};                     // Segment id follows
        ExtractorInput input = input(file);

        assertTrue(new EbmlReader().sniff(input));
        // Position 0 shows that sniff only peeked; any byte read would have moved the position
        // past the header.
        assertEquals(0, input.getPosition());
    }

    @Test
    public void otherDataIsRejected() throws IOException {
        byte[] file = {'R', 'C', 'C', 1, 0, 0, 0, 0, 0, 1, 0x5F, (byte) 0x90};

        // These bytes do not begin with the EBML id, so sniff returns false.
        assertFalse(new EbmlReader().sniff(input(file)));
    }
}
