/*
 * Adapts an ExoPlayer Extractor to the ChunkExtractor contract so that one extractor instance can
 * parse successive chunks. The factory picks the extractor from the primary format's container
 * MIME type. On the first call, init hands the extractor this object as its ExtractorOutput; on
 * later calls it seeks the extractor instead. Each track the extractor declares becomes a
 * BindingTrackOutput, kept in a SparseArray by id, and every later init rebinds those to the
 * current TrackOutputProvider. endTracks fixes the list of sample formats, after which no new
 * track id is accepted.
 */
package chunk;

import android.util.SparseArray;

import com.google.android.exoplayer2.extractor.mkv.MatroskaExtractor;

import com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.ParsableByteArray;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.extractor.ChunkIndex;
import com.google.android.exoplayer2.extractor.DummyTrackOutput;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.SeekMap;
import com.google.android.exoplayer2.extractor.TrackOutput;

import media.extractor.rawcc.RawCcExtractor;

import com.google.android.exoplayer2.upstream.DataReader;

import java.io.IOException;
import java.util.List;

public final class ChunkExtractorWrapper implements ExtractorOutput, ChunkExtractor {

    /**
     * A method reference matching Factory.create, so callers obtain wrappers without naming the
     * extractor classes.
     */
    public static final ChunkExtractor.Factory FACTORY = ChunkExtractorWrapper::createChunkExtractor;

    /**
     * Shared by every instance; sniff only passes it to read, and because seek results are
     * rejected there, its contents are not read in this class.
     */
    private static final PositionHolder POSITION_HOLDER = new PositionHolder();

    /**
     * False until the first init; decides between initialising the extractor and seeking it for
     * reuse.
     */
    private boolean initialized;

    private final Extractor extractor;

    private final int primaryTrackType;
    private final Format primaryTrackFormat;

    /**
     * The last seek map the extractor reported; getSeekMap exposes it only when it is a
     * ChunkIndex.
     */
    private SeekMap output;

    /**
     * End position from the latest init, handed to each binding as the time from which samples are
     * diverted.
     */
    private long endPositionUs;
    /**
     * Null until endTracks runs; once it is set, track() rejects unknown ids.
     */
    private Format[] sampleFormats;

    public ChunkExtractorWrapper(
            Extractor extractor, int primaryTrackType, Format primaryTrackFormat) {
        this.extractor = extractor;
        this.primaryTrackType = primaryTrackType;
        this.primaryTrackFormat = primaryTrackFormat;
        trackOutputs = new SparseArray<>();
    }

    /**
     * Keyed by the extractor's track id, so repeated track calls for one id return the same
     * binding.
     */
    private final SparseArray<BindingTrackOutput> trackOutputs;
    private ChunkExtractor.TrackOutputProvider trackOutputProvider;

    /**
     * Returns null for a text container other than raw CC. Any other non-Matroska type, including
     * an unrecognised one, gets a fragmented MP4 extractor.
     */
    private static ChunkExtractor createChunkExtractor(
            int primaryTrackType,
            Format primaryTrackFormat,
            boolean enableEventMessageTrack,
            List<Format> muxedCaptionFormats,
            TrackOutput additionalTrackOutput) {
        String containerMimeType = primaryTrackFormat.containerMimeType;
        Extractor extractor;
        if (MimeTypes.isText(containerMimeType)) {
            if ("application/x-rawcc".equals(containerMimeType)) {
                extractor = new RawCcExtractor(primaryTrackFormat);
            } else {
                return null;
            }
        } else if (MimeTypes.isMatroska(containerMimeType)) {
            extractor = new MatroskaExtractor(MatroskaExtractor.FLAG_DISABLE_SEEK_FOR_CUES);
        } else {
            // The event message track is enabled only on request; the muxed caption formats and
            // the additional output go straight to the MP4 extractor.
            int flags = enableEventMessageTrack ? FragmentedMp4Extractor.FLAG_ENABLE_EMSG_TRACK : 0;
            extractor = new FragmentedMp4Extractor(flags, null, null, muxedCaptionFormats, additionalTrackOutput);
        }
        return new ChunkExtractorWrapper(extractor, primaryTrackType, primaryTrackFormat);
    }

    @Override
    public void release() {
        extractor.release();
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        int result = extractor.read(input, POSITION_HOLDER);
        // 1 asks for a seek, 0 means more data is left and -1 reports the end of the input.
        Assertions.checkState(result != Extractor.RESULT_SEEK);
        // True when the extractor consumed data and expects more; reaching the end of the input
        // gives false.
        return result == Extractor.RESULT_CONTINUE;
    }

    @Override
    public void init(
            ChunkExtractor.TrackOutputProvider trackOutputProvider,
            long startPositionUs,
            long endPositionUs) {
        // Both fields are set before extractor.init because track() binds new tracks with them,
        // and the extractor may call track() during init or its first reads.
        this.trackOutputProvider = trackOutputProvider;
        this.endPositionUs = endPositionUs;

        if (!initialized) {
            extractor.init(this);
            // Without a start time, the fresh extractor starts from the beginning with no seek.
            if (startPositionUs != C.TIME_UNSET) {
                extractor.seek(0, startPositionUs);
            }
            initialized = true;
        } else {
            // Reuse path: resets parsing to byte 0 at the given time (time 0 when unset). It then
            // points the existing bindings at the new provider and end time; tracks first seen
            // later bind in track().
            extractor.seek(
                    0, startPositionUs == C.TIME_UNSET ? 0 : startPositionUs);
            for (int i = 0; i < trackOutputs.size(); i++) {
                trackOutputs.valueAt(i).bind(trackOutputProvider, endPositionUs);
            }
        }
    }

    @Override
    public ChunkIndex getSeekMap() {
        return output instanceof ChunkIndex ? (ChunkIndex) output : null;
    }

    @Override
    public TrackOutput track(int id, int type) {
        BindingTrackOutput bindingTrackOutput = trackOutputs.get(id);
        if (bindingTrackOutput == null) {
            // A new id after endTracks fails this state check, because sampleFormats would no
            // longer match the track list.
            Assertions.checkState(sampleFormats == null);
            bindingTrackOutput =
                    new BindingTrackOutput(
                            id,
                            type,
                            type == primaryTrackType ? primaryTrackFormat : null);
            bindingTrackOutput.bind(trackOutputProvider, endPositionUs);
            trackOutputs.put(id, bindingTrackOutput);
        }
        return bindingTrackOutput;
    }

    @Override
    public Format[] getSampleFormats() {
        return sampleFormats;
    }

    // ExtractorOutput implementation.

    @Override
    public void endTracks() {
        // Order follows the SparseArray's ascending ids: ids declared as 2 then 1 give [format of
        // 1, format of 2]. A track that has not yet received a format fails the check.
        Format[] sampleFormats = new Format[trackOutputs.size()];
        for (int i = 0; i < trackOutputs.size(); i++) {
            sampleFormats[i] = Assertions.checkStateNotNull(trackOutputs.valueAt(i).outputFormat);
        }
        this.sampleFormats = sampleFormats;
    }

    @Override
    public void seekMap(SeekMap seekMap) {
        output = seekMap;
    }

    /**
     * Forwards one extractor track to whatever output the current chunk supplies, and remembers
     * the last format so that a rebinding can replay it.
     */
    private static final class BindingTrackOutput implements TrackOutput {
        private final int trackId;
        private final int trackType;
        /**
         * Manifest format merged into each extracted format; null for tracks whose type is not the
         * primary type.
         */
        private final Format fallbackFormat;
        /**
         * Discarding sink, used when no provider is bound or once samples reach the bound time.
         */
        private final DummyTrackOutput bufferOutput;

        public Format outputFormat;
        private TrackOutput delegate;
        /**
         * Holds the end position passed to bind; C.TIME_UNSET turns the cutoff off.
         */
        private long startTimeUs;

        public BindingTrackOutput(int trackId, int trackType, Format fallbackFormat) {
            this.trackId = trackId;
            this.trackType = trackType;
            this.fallbackFormat = fallbackFormat;
            bufferOutput = new DummyTrackOutput();
        }

        @Override
        public void format(Format format) {
            // With a fallback, the extracted format is combined with the manifest's information.
            // The result is kept so that later rebinds can replay it.
            outputFormat = fallbackFormat != null ? format.withManifestFormatInfo(fallbackFormat) : format;
            Util.castNonNull(delegate).format(outputFormat);
        }

        @Override
        public int sampleData(DataReader dataSource, int length, boolean allowEndOfInput, int unused) throws IOException {
            // The fourth argument is not passed on; the delegate's three-argument overload is
            // used.
            return Util.castNonNull(delegate).sampleData(dataSource, length, allowEndOfInput);
        }

        @Override
        public void sampleMetadata(
                long timeUs,
                int flags,
                int size,
                int offset,
                TrackOutput.CryptoData cryptoData) {
            // Samples from the given start time on go to the discarding output.
            if (startTimeUs != C.TIME_UNSET && timeUs >= startTimeUs) {
                // Stays diverted until the next bind, so every later sample in this chunk is
                // dropped as well.
                delegate = bufferOutput;
            }
            Util.castNonNull(delegate).sampleMetadata(timeUs, flags, size, offset, cryptoData);
        }

        /** Binds to an output of the given provider, or to the discarding output if it is null. */
        public void bind(
                ChunkExtractor.TrackOutputProvider trackOutputProvider, long startTimeUs) {
            // A null provider leaves the stored time unchanged and replays no format.
            if (trackOutputProvider == null) {
                delegate = bufferOutput;
                return;
            }
            this.startTimeUs = startTimeUs;
            // Each bind asks the provider again, so a new chunk's output receives this track.
            TrackOutput delegate = trackOutputProvider.trackOutput(trackId, trackType);
            this.delegate = delegate;
            // Replays the known format so the new output has it before any sample arrives.
            if (outputFormat != null) {
                delegate.format(outputFormat);
            }
        }

        @Override
        public void sampleData(ParsableByteArray data, int size, int unused) {
            // Goes to the same delegate as the other writes; the third argument is dropped.
            Util.castNonNull(delegate).sampleData(data, size);
        }
    }
}
