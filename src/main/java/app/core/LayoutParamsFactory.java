/*
 * Static helpers building FrameLayout or LinearLayout params from a width and height, optionally
 * with margins in left, top, right, bottom order and a gravity; each call returns a new object.
 */
package app.core;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class LayoutParamsFactory {

    public static FrameLayout.LayoutParams frameLayoutParams(int width, int height) {
        return new FrameLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams linearLayoutParams(int width, int height) {
        return new LinearLayout.LayoutParams(width, height);
    }

    public static LinearLayout.LayoutParams linearLayoutParamsWithMargins(int width, int height, int left, int top, int right, int bottom) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // setMargins takes pixel values, so callers convert from dp first.
        params.setMargins(left, top, right, bottom);
        return params;
    }

    public static LinearLayout.LayoutParams linearLayoutParamsWithGravity(int width, int height, int gravity, int left, int top, int right, int bottom) {
        // Reuses the margins helper, then sets gravity on the same params.
        LinearLayout.LayoutParams params = linearLayoutParamsWithMargins(width, height, left, top, right, bottom);
        params.gravity = gravity;
        return params;
    }
}
