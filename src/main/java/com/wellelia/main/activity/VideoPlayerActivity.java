/*
 * Plays the video at the "url" extra in a player fragment placed in contentWrapperView under the
 * tag "VideoPlayerFragment". onCreate reads the URL, sets up a title-less toolbar with a close
 * button, and wires the fragment to a presenter and holder; onDestroy removes the fragment again.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.roboforex.R;

import presenter.ValueHolder;

import ui.LocaleWatchActivity;

import videoplayer.VideoPlayerFragment;
import videoplayer.VideoPlayerPresenter;
import videoplayer.VideoPlayerHolder;

public class VideoPlayerActivity extends LocaleWatchActivity {

   private String videoUrl;
   private Toolbar toolbar;
   private int state = 0;

   private void readVideoUrl() {
      Bundle bundle = getIntent().getExtras();
      if (bundle != null && bundle.containsKey("url")) {
         videoUrl = bundle.getString("url");
      } else {
         // finish() does not stop onCreate, so the toolbar and fragment steps still run, with
         // videoUrl still null.
         finish();
      }
   }

   private void addPlayerFragment() {
      VideoPlayerFragment fragment = (VideoPlayerFragment) getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment");
      if (fragment == null) {
         fragment = new VideoPlayerFragment();
      }
      // A new presenter and holder are built on every call but wired in only when the fragment has
      // no presenter; a fragment that kept its presenter ignores them and keeps its previous URL.
      VideoPlayerPresenter presenter = new VideoPlayerPresenter();
      VideoPlayerHolder holder = new VideoPlayerHolder();
      if (!fragment.hasPresenter()) {
         presenter.setView(fragment);
         presenter.setModel(holder);
         presenter.setVideoUrl(videoUrl);
         presenter.setActivity(this);
         holder.setValue(presenter);
         fragment.setPresenter(presenter);
      }

      // The replace is committed whether the fragment was new or found by tag.
      getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.contentWrapperView, fragment, "VideoPlayerFragment")
            .commit();
   }

   private void setupToolbar() {
      toolbar = findViewById(R.id.viewImageToolbar);
      setSupportActionBar(toolbar);

      if (getSupportActionBar() != null) {
         getSupportActionBar().setTitle("");
      }

      final ImageButton closeButton = findViewById(R.id.viewImageButton);
      closeButton.setOnClickListener(this::onCloseClicked);
   }

   private void onCloseClicked(View v) {
      finish();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_video_player);

      readVideoUrl();
      setupToolbar();
      addPlayerFragment();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Runs after super.onDestroy and removes the player fragment by the same tag used in
      // addPlayerFragment.
      Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoPlayerFragment");
      if (fragment != null) {
         getSupportFragmentManager()
               .beginTransaction()
               .remove(fragment)
               .commit();
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if (item.getItemId() == android.R.id.home) {
         finish();
      }
      return super.onOptionsItemSelected(item);
   }

   @Override
   protected void onResume() {
      super.onResume();
   }
}
