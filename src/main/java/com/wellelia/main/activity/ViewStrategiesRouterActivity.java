/*
 * Shows one trading strategy, chosen by the "externalId" extra, in a StrategiesInfoFragment, and
 * can overlay a full-screen image on top of it. onCreate reads the id, sets up the toolbar, then
 * connects a StrategiesInfoPresenter with a StrategiesInfoLoader, the fragment and this activity
 * as its ImageViewListener. Back pops the image overlay if it is visible and otherwise finishes;
 * onDestroy removes the strategies fragment.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.roboforex.R;

import presenter.ValueHolder;

import ui.LocaleWatchActivity;

import app.strategies.StrategiesInfoFragment;
import app.strategies.StrategiesInfoLoader;
import app.strategies.StrategiesInfoPresenter;

import app.strategies.contract.ImageViewListener;

import image.ImageViewFragment;

public class ViewStrategiesRouterActivity extends LocaleWatchActivity implements ImageViewListener
{
    private String externalId;

    /**
     * A missing key and a key holding a null value both request finish(); finish() does not end
     * onCreate, so the setup steps still run afterwards.
     */
    private void readExternalId()
    {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("externalId"))
        {
            externalId = extras.getString("externalId");
        }
        else {
            finish();
        }

        if (externalId == null) {
            finish();
        }
    }

    /**
     * Reuses the tagged fragment if present, always builds a new presenter and loader, and adds
     * the fragment only when it is not already added.
     */
    private void setupStrategiesFragment()
    {
        StrategiesInfoFragment fragment = (StrategiesInfoFragment) getSupportFragmentManager().findFragmentByTag("StrategiesInfoFragment");

        if (fragment == null)
        {
            fragment = new StrategiesInfoFragment();
        }

        StrategiesInfoPresenter controller = new StrategiesInfoPresenter();
        StrategiesInfoLoader strategiesComponent = new StrategiesInfoLoader();

        controller.setView(fragment);
        controller.setComponent(strategiesComponent);
        controller.setStrategyId(externalId);
        // This activity receives the presenter's showImage calls as its ImageViewListener.
        controller.setModel(this);

        // setValue gives the loader its presenter back, completing the link made by setComponent.
        strategiesComponent.setValue(controller);
        fragment.setPresenter(controller);

        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, fragment, "StrategiesInfoFragment").commit();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");

            configureToolbar(R.id.toolbar);
        }
    }

    /**
     * Replaces android.R.id.content with the image fragment on the back stack so onBackPressed can
     * pop it with the fade animations.
     */
    @Override
    public void showImage(String imageUrl)
    {
        ImageViewFragment fragment = new ImageViewFragment();
        fragment.setImageUrl(imageUrl);

        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out)
                .replace(android.R.id.content, fragment, "ImageViewFragment")
                .commit();
    }

    /**
     * The normal back handling runs only while the image overlay is visible and pops it; otherwise
     * the activity finishes.
     */
    @Override
    public void onBackPressed()
    {
        Fragment imageFragment = getSupportFragmentManager().findFragmentByTag("ImageViewFragment");

        if (imageFragment != null && imageFragment.isVisible())
        {
            super.onBackPressed();
        }
        else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_strategies);

        readExternalId();
        setupToolbar();
        setupStrategiesFragment();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("StrategiesInfoFragment");

        if (fragment != null)
        {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
            // state has been saved.
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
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
