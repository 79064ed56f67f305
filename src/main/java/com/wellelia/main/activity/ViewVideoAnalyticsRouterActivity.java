/*
 * Shows one video analytics entry in a VideoInfoFragment. readVideoArguments builds a Profile from
 * the "id" extra plus optional string extras, each defaulting to an empty string, and an optional
 * serialized "timeFrames" map. The toolbar title comes from that Profile, which is then passed to
 * a VideoInfoPresenter linked with an AnalVideoInfoLoader and the fragment. Without an "id" extra
 * the activity requests finish().
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.roboforex.R;

import presenter.PresenterWindowFragment;
import presenter.ValueHolder;

import ui.LocaleWatchActivity;

import java.util.HashMap;

import app.model.Profile;

import app.videoinfo.AnalVideoInfoLoader;
import app.videoinfo.VideoInfoFragment;
import app.videoinfo.VideoInfoPresenter;


public class ViewVideoAnalyticsRouterActivity extends LocaleWatchActivity
{
    /**
     * Null only when the "id" extra is missing; otherwise built from all extras or, after an
     * exception, from the id alone.
     */
    private Profile videoAnalytics;

    private void readVideoArguments()
    {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("id"))
        {
            String id = extras.getString("id");

            try
            {
                // Stays null when the extra is absent; a value of another type makes the cast
                // throw, which leads to the id-only Profile.
                HashMap timeFrames = null;

                if (extras.containsKey("timeFrames"))
                {
                    timeFrames = (HashMap) extras.getSerializable("timeFrames");
                }

                // dateTo is passed before dateFrom; the argument order must match the Profile
                // constructor.
                videoAnalytics = new Profile(id,
                                             (extras.containsKey("title") ? extras.getString("title") : ""),
                                             (extras.containsKey("videoId") ? extras.getString("videoId") : ""),
                                             (extras.containsKey("dateTo") ? extras.getString("dateTo") : ""),
                                             (extras.containsKey("dateFrom") ? extras.getString("dateFrom") : ""),
                                             (extras.containsKey("pairs") ? extras.getString("pairs") : ""),
                                             (extras.containsKey("thumbUrl") ? extras.getString("thumbUrl") : ""),
                                             (extras.containsKey("imgUrl") ? extras.getString("imgUrl") : ""),
                                             (extras.containsKey("lang") ? extras.getString("lang") : ""),
                                             (extras.containsKey("createdAt") ? extras.getString("createdAt") : ""),
                                             timeFrames);
            }
            catch (Exception e)
            {
                // Any failure while reading the extras still leaves a non-null Profile holding
                // only the id.
                videoAnalytics = new Profile(id);
            }
        }
        else {
            finish();
        }
    }

    /**
     * The tagged fragment is reused if present, gets a new presenter and loader, and the replace
     * is always committed.
     */
    private void setupVideoFragment()
    {
        VideoInfoFragment fragment = (VideoInfoFragment) getSupportFragmentManager().findFragmentByTag("VideoAnalInfoFragment");

        if (fragment == null)
        {
            fragment = new VideoInfoFragment();
        }

        VideoInfoPresenter presenter = new VideoInfoPresenter();
        AnalVideoInfoLoader videoAnalyticsComponent = new AnalVideoInfoLoader();

        presenter.setView(fragment);
        presenter.setComponent(videoAnalyticsComponent);
        presenter.setVideoInfo(videoAnalytics);

        videoAnalyticsComponent.setValue(presenter);
        fragment.setPresenter(presenter);

        getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, fragment, "VideoAnalInfoFragment").commit();
    }

    private void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            // Falls back to an empty title when there is no Profile, as after a missing id, or
            // when its title is null.
            getSupportActionBar().setTitle(videoAnalytics != null && videoAnalytics.getTitle() != null ? videoAnalytics.getTitle() : "");

            configureToolbar(R.id.toolbar);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shares the analytics layout, which provides the toolbar and contentWrapperView used
        // here.
        setContentView(R.layout.activity_view_analytics);

        readVideoArguments();
        setupToolbar();
        setupVideoFragment();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("VideoAnalInfoFragment");

        if (fragment != null)
        {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
            // state has been saved.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Up finishes the activity; the super call still runs afterwards.
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
