package player;

/**
 * Two-call contract for start and stop. It exposes no state of its own.
 */
public interface PlaybackControl {

    void start();

    void stop();
}
