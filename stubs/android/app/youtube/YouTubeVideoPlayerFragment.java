// Stand-in: the video screen plays the analysis in a YouTube player here. That player (its API and
// the YouTube service behind it) can't be had on this machine, so this plain fragment only shows
// the video id it was given and the position the time line last sought to.
package app.youtube;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.util.AppUtils;

public class YouTubeVideoPlayerFragment extends Fragment {
    private TextView label;

    public YouTubeVideoPlayerFragment() {
        setArguments(new Bundle());
    }

    public void setVideoId(String videoId) {
        getArguments().putString("videoId", videoId);
        getArguments().putInt("position", 0);
        show();
    }

    public void seekTo(int seconds) {
        getArguments().putInt("position", seconds);
        show();
    }

    private void show() {
        if (label != null) {
            label.setText("YouTube " + getArguments().getString("videoId") + " @ "
                    + AppUtils.formatMinutes(getArguments().getInt("position")));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        label = new TextView(inflater.getContext());
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (AppUtils.dpToPx(AppUtils.getScreenSize().getMin()) * 0.562)));
        label.setGravity(Gravity.CENTER);
        label.setBackgroundColor(Color.BLACK);
        label.setTextColor(Color.WHITE);
        show();
        return label;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        label = null;
    }
}
