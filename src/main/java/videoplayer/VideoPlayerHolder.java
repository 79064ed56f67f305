/*
 * Keeps the last playback position in milliseconds between pause and resume. It starts at 0, which
 * means playback starts from the beginning.
 */
package videoplayer;

import presenter.ValueHolder;

/**
 * The player's model: holds its presenter and the playback position kept while the screen is
 * paused.
 */
public class VideoPlayerHolder extends ValueHolder<VideoPlayerPresenter> {

   private int position = 0;

   public int getPosition() {
      return position;
   }

   public void setPosition(int position) {
      this.position = position;
   }
}
