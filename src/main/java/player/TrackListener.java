package player;

import app.model.Item;

/**
 * Receives a track item carrying DRM init data, and the track type.
 */
public interface TrackListener {
    public abstract void setDrmInitData(Item trackItem);

    public abstract void setTrackType(int type);
}
