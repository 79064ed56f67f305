/*
 * Starts playback once the view exists and carries the position through the holder: onPause saves
 * it and onResume seeks back to it. setVideoUrl and setActivity have to be called before
 * onViewCreated for playback to start.
 */
package videoplayer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import presenter.BasePresenter;

/**
 * Plays the course's url in the fragment, and keeps the position in the holder across a pause.
 */
public class VideoPlayerPresenter extends BasePresenter<VideoPlayerFragment, VideoPlayerHolder, Object> {

   private String videoUrl;
   private Activity activity;

   public void setVideoUrl(String videoUrl) {
      this.videoUrl = videoUrl;
   }

   public void setActivity(Activity activity) {
      this.activity = activity;
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      // No url means the activity is already finishing.
      if (videoUrl != null) {
         getView().play(activity, videoUrl);
      }
   }

   @Override
   public void onResume() {
      // On the first resume the holder still holds 0, so this seek does nothing.
      getView().seekTo(getModel().getPosition());
   }

   @Override
   public void onPause() {
      getModel().setPosition(getView().getPosition());
      super.onPause();
   }
}
