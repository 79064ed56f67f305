/*
 * Contract for parsing one chunk's media into outputs that a provider hands out per track. It
 * comes with a factory that picks an implementation from the track format.
 */
package chunk;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.extractor.ChunkIndex;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.TrackOutput;

import java.io.IOException;
import java.util.List;

/**
 * Extracts the media data of a chunk and writes it to the {@link TrackOutput}s of a
 * {@link TrackOutputProvider}.
 */
public interface ChunkExtractor
{
    public static interface TrackOutputProvider
    {
        /**
         * Called with the extractor's own track id and the track type.
         */
        public abstract TrackOutput trackOutput(int id, int type);
    }

    public static interface Factory
    {
        /**
         * May return null when no extractor suits the format, as the wrapper's factory does for
         * most text containers.
         */
        public abstract ChunkExtractor create(int trackType, Format muxedTrackFormat,
                boolean enableEventMessageTrack, List<Format> muxedCaptionFormats,
                TrackOutput additionalTrackOutput);
    }

    public abstract boolean sniff(ExtractorInput input) throws IOException;

    /**
     * May be called again so that the same extractor instance parses a following chunk.
     */
    public abstract void init(TrackOutputProvider trackOutputProvider, long startTimeUs,
            long endTimeUs);

    public abstract ChunkIndex getSeekMap();

    public abstract Format[] getSampleFormats();

    public abstract void release();
}
