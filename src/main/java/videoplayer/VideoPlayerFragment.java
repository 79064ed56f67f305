/*
 * Hosts a VideoView created in onCreateView and lets the presenter start playback, seek and read
 * the position. play() attaches a fresh media controller anchored to the video and starts
 * streaming the URL, so onCreateView must have run before it is called.
 */
package videoplayer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.wellelia.roboforex.R;

import presenter.PresenterWindowFragment;

/**
 * The course player: the platform's VideoView with a MediaController for its controls.
 */
public class VideoPlayerFragment extends PresenterWindowFragment<VideoPlayerPresenter> {

   private VideoView videoView;

   public void play(Activity activity, String url) {
      MediaController controller = new MediaController(activity);
      controller.setAnchorView(videoView);
      videoView.setMediaController(controller);
      videoView.setVideoURI(Uri.parse(url));
      videoView.start();
   }

   public void seekTo(int position) {
      // Position 0 is skipped because playback already starts there, and a null view means the
      // layout is not inflated yet.
      if (videoView != null && position > 0) {
         videoView.seekTo(position);
      }
   }

   public int getPosition() {
      // Returns 0 before the view exists, and seekTo ignores that value.
      return videoView != null ? videoView.getCurrentPosition() : 0;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.fragment_video_player, container, false);
      videoView = rootView.findViewById(R.id.videoView);
      return rootView;
   }
}
