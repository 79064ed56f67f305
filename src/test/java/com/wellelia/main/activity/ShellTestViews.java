package com.wellelia.main.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the texts a screen shows and taps them, as a user would.
 */
final class ShellTestViews {

   static List<String> texts(View view) {
      List<String> out = new ArrayList<>();
      collect(view, out);
      return out;
   }

   private static void collect(View view, List<String> out) {
      if (view instanceof TextView && view.isShown())
         out.add(((TextView) view).getText().toString());
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            collect(((ViewGroup) view).getChildAt(i), out);
   }

   static TextView find(View view, String text) {
      if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
         return (TextView) view;
      if (view instanceof ViewGroup)
         for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null)
               return found;
         }
      return null;
   }

   /** The view showing the text, once shown: background work (Rx on io threads) may build it. */
   static View waitFor(View root, String text) throws InterruptedException {
      View view = find(root, text);
      for (int i = 0; view == null && i < 200; i++) {
         ShadowLooper.idleMainLooper();
         Thread.sleep(100);
         view = find(root, text);
      }
      return view;
   }

   /** Taps the clickable view that holds the text. */
   static void tap(View root, String text) throws InterruptedException {
      View view = waitFor(root, text);
      if (view == null)
         throw new AssertionError("\"" + text + "\" not shown; shown: " + texts(root));
      while (!view.isClickable())
         view = (View) view.getParent();
      view.performClick();
      ShadowLooper.idleMainLooper();
   }
}
