/*
 * The id is a string; nothing is returned from the call.
 */
package app.contract;

/**
 * Loads one video analysis by its id.
 */
public interface VideoInfoLoader {
    void loadVideoInfo(String id);
}
