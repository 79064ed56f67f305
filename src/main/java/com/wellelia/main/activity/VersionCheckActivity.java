/*
 * Shows a version-check message with a download button that opens the "url" extra in a viewer. The
 * close button is hidden and back presses are routed through handleBackPress.
 */
package com.wellelia.main.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.wellelia.roboforex.R;

import ui.LocaleWatchActivity;

public class VersionCheckActivity extends LocaleWatchActivity {

   private String url = null;

   private void setupButtons() {
      View closeBtn = findViewById(R.id.closeButton);
      closeBtn.setVisibility(View.GONE);
      TextView msg = findViewById(R.id.messageView);
      // Message text size is fixed at 15 scale-independent pixels.
      msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);

      findViewById(R.id.downloadButton).setOnClickListener(this::openDownloadUrl);
   }

   private void openDownloadUrl(View v) {
      // Without a url extra the button does nothing; a failure to start the viewer, such as no app
      // for the URI, is only printed.
      if (url != null) {
         try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            startActivity(intent);
         } catch (Exception e) {
            e.printStackTrace();
         }
      }
   }

   @Override
   public void onBackPressed() {
      handleBackPress();
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_version_check);

      if (getIntent().hasExtra("url")) {
         url = getIntent().getStringExtra("url");
      }

      setupButtons();
   }
}
