/*
 * Supplies a ChartGroup through getTrackOutput to whoever holds a provider.
 */
package tracks;

import app.model.ChartGroup;

public interface TrackProvider {

    public ChartGroup getTrackOutput();
}
