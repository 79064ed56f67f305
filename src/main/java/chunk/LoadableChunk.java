/*
 * Common state for a chunk that a Loader can load: the request spec, the track format and
 * selection details, the media time range and a load task id. The supplied data source is wrapped
 * so that byte counts, the last URI and response headers describe this chunk's own reads.
 */
package chunk;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.Loader;
import com.google.android.exoplayer2.upstream.StatsDataSource;

import com.google.android.exoplayer2.Format;

import com.google.android.exoplayer2.source.LoadEventInfo;

import com.google.android.exoplayer2.util.Assertions;

import java.util.List;
import java.util.Map;

public abstract class LoadableChunk implements Loader.Loadable {
    public final DataSpec dataSpec;
    
    public final int type;
    public final Format trackFormat;
    public final int trackSelectionReason;
    public final Object trackSelectionData;
    public final long startTimeUs;
    public final long endTimeUs;

    /** Source of data for the chunk. */
    protected final StatsDataSource dataSource;

    /**
     * Taken from LoadEventInfo.getNewId in the constructor, so each chunk object gets a new id.
     */
    public final long loadTaskId;

    public LoadableChunk(
            DataSource dataSource,
            DataSpec dataSpec,
            int type,
            Format trackFormat,
            int trackSelectionReason,
            Object trackSelectionData,
            long startTimeUs,
            long endTimeUs) {
        // Because of this wrapping, getBytesLoaded, getUri and getResponseHeaders report only
        // reads made through this chunk's source.
        this.dataSource = new StatsDataSource(dataSource);
        // A null spec fails at construction instead of at load time.
        this.dataSpec = Assertions.checkNotNull(dataSpec);
        this.type = type;
        this.trackFormat = trackFormat;
        this.trackSelectionReason = trackSelectionReason;
        this.trackSelectionData = trackSelectionData;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
        this.loadTaskId = LoadEventInfo.getNewId();
    }

    // Accessors.

    /** Returns the number of bytes that have been loaded. */
    public final long getBytesLoaded() {
        return dataSource.getBytesRead();
    }

    /** Returns the duration of the chunk in microseconds. */
    public final long getDurationUs() {
        // A plain difference of the two times: a start of 2,000,000 and an end of 6,000,000 give
        // 4,000,000.
        return endTimeUs - startTimeUs;
    }

    /**
     * Returns the response headers associated with this chunk.
     */
    public final Map<String, List<String>> getResponseHeaders() {
        // Headers from the most recent open of the wrapped source.
        return dataSource.getLastResponseHeaders();
    }

    /**
     * Returns the URI associated with this chunk.
     */
    public final Uri getUri() {
        return dataSource.getLastOpenedUri();
    }
}
