package chunk;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.chunk.MediaChunk;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import com.google.android.exoplayer2.util.Assertions;

/** A base class for media chunks whose samples are written to {@link ChunkTrackOutputs}. */
public abstract class BaseMediaChunk extends MediaChunk {

    /** The start time of the chunk in microseconds. */
    public final long chunkStartTimeUs;
    /** The end time of the chunk in microseconds. */
    public final long chunkEndTimeUs;

    /**
     * Copy of each sample queue's write index, taken when the outputs are set. Both fields stay
     * null until then.
     */
    private int[] sampleIndices;
    private ChunkTrackOutputs trackOutputs;

    /**
     * @param dataSource The source from which the data should be loaded.
     * @param dataSpec Defines the data to be loaded.
     * @param trackFormat The format of the track.
     * @param trackSelectionReason The reason for the track selection.
     * @param trackSelectionData Data for the track selection.
     * @param startTimeUs The start time of the media contained by the chunk, in microseconds.
     * @param endTimeUs The end time of the media contained by the chunk, in microseconds.
     * @param chunkStartTimeUs The start time of the chunk in microseconds.
     * @param chunkEndTimeUs The end time of the chunk in microseconds.
     * @param chunkIndex The index of the chunk.
     */
    public BaseMediaChunk(
            DataSource dataSource,
            DataSpec dataSpec,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long startTimeUs,
            long endTimeUs,
            long chunkStartTimeUs,
            long chunkEndTimeUs,
            long chunkIndex) {
        super(
                dataSource, dataSpec, trackFormat, trackSelectionReason, trackSelectionData, startTimeUs,
                endTimeUs, chunkIndex);
        this.chunkStartTimeUs = chunkStartTimeUs;
        this.chunkEndTimeUs = chunkEndTimeUs;
    }

    /**
     * Returns the write index of the given output recorded when the outputs were set.
     */
    public final int getSampleIndex(int outputIndex) {
        // Valid only after setTrackOutputs. outputIndex must be below the number of sample queues,
        // or the array access throws.
        return Assertions.checkStateNotNull(sampleIndices)[outputIndex];
    }

    protected final ChunkTrackOutputs getTrackOutputs() {
        // Valid only after setTrackOutputs.
        return Assertions.checkStateNotNull(trackOutputs);
    }

    /** Sets the {@link ChunkTrackOutputs} associated with the chunk. */
    public void setTrackOutputs(ChunkTrackOutputs trackOutputs) {
        this.trackOutputs = trackOutputs;
        // Indices are copied at this moment; samples written later do not move them. Example:
        // queues at 120 and 45 give [120, 45].
        this.sampleIndices = trackOutputs.getWriteIndices();
    }
}
