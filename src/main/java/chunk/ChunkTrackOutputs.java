/*
 * Maps track types to a fixed set of sample queues for one chunk. The extractor's type lookup
 * picks a queue, getWriteIndices snapshots where each queue will write next, and seekTo moves
 * every queue's start time.
 */
package chunk;

import com.google.android.exoplayer2.util.Log;

import com.google.android.exoplayer2.source.SampleQueue;

import com.google.android.exoplayer2.extractor.DummyTrackOutput;
import com.google.android.exoplayer2.extractor.TrackOutput;

/** A {@link ChunkExtractor.TrackOutputProvider} that returns the {@link SampleQueue}s for a chunk. */
public final class ChunkTrackOutputs implements ChunkExtractor.TrackOutputProvider {
    /**
     * Parallel to sampleQueues: entry i is the type that queue i accepts.
     */
    private final int[] trackTypes;
    private final SampleQueue[] sampleQueues;

    public ChunkTrackOutputs(int[] trackTypes, SampleQueue[] sampleQueues) {
        this.trackTypes = trackTypes;
        this.sampleQueues = sampleQueues;
    }

    /** Returns the next write index per sample queue. */
    public int[] getWriteIndices() {
        int[] writeIndices = new int[sampleQueues.length];
        for (int i = 0; i < sampleQueues.length; i++) {
            // BaseMediaChunk records this snapshot in setTrackOutputs and reads it back per output
            // index.
            writeIndices[i] = sampleQueues[i].getWriteIndex();
        }
        return writeIndices;
    }

    /** Sets the start time of all sample queues. */
    public void seekTo(long timeUs) {
        for (SampleQueue sampleQueue : sampleQueues) {
            sampleQueue.setStartTimeUs(timeUs);
        }
    }

    @Override
    public TrackOutput trackOutput(int id, int type) {
        // The id is ignored and the first matching type wins: with types {1, 2}, a request for
        // type 2 returns queue 1.
        for (int i = 0; i < trackTypes.length; i++) {
            if (type == trackTypes[i]) {
                return sampleQueues[i];
            }
        }
        Log.w("BaseMediaChunkOutput", "Unmatched track of type: " + type);
        // An unmatched type gets a fresh discarding output, so its samples are dropped.
        return new DummyTrackOutput();
    }
}
