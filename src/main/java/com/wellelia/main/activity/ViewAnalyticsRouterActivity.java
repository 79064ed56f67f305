/*
 * Shows one analysis item, chosen by the "externalId" intent extra, inside an
 * AnalysisInfoFragment, and lets the user toggle it as a favourite or pick a server through
 * SettingsActivity. onCreate opens the favourites database, reads the id, sets up the toolbar and
 * then wires a VoteConditionPresenter to the fragment, a VoteConditionLoader, the store and this
 * activity, so these steps must run in that order for the presenter to get the id and store. The
 * presenter calls back through the AnalysisInfoModel methods to repaint the favourite icon or push
 * a full-screen image. The store is shared with onPrepareOptionsMenu and closed in onDestroy.
 */
package com.wellelia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.wellelia.roboforex.R;

import analysis.info.AnalysisInfoFragment;
import analysis.info.VoteConditionLoader;
import analysis.info.VoteConditionPresenter;

import app.util.AppUtils;
import app.util.FavoritesDbHelper;

import presenter.ValueHolder;

import ui.LocaleWatchActivity;

import analysis.info.contract.AnalysisInfoModel;
import analysis.info.contract.AnalysisInfoView;

import image.ImageViewFragment;

public class ViewAnalyticsRouterActivity extends LocaleWatchActivity implements AnalysisInfoModel
{
    /**
     * Id of the shown item; stays null when the extra is missing, because readExternalId then only
     * requests finish() and onCreate still runs the remaining setup.
     */
    private String externalId;
    /**
     * Stored by onCreateOptionsMenu; it is null until the menu exists, which is why setFavorite
     * returns early.
     */
    private MenuItem favoriteMenuItem;
    /**
     * Must be created before setupAnalyticsFragment hands it to the presenter; closed and set to
     * null in onDestroy.
     */
    private FavoritesDbHelper favoriteStore;
    /**
     * Kept so the favourite menu item can forward toggles to the presenter; null until
     * setupAnalyticsFragment has run.
     */
    private VoteConditionPresenter analyticsController;

    /**
     * finish() only marks the activity as finishing, so control returns to onCreate and setup
     * continues either way.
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
    }

    /**
     * Reuses a fragment already registered under the "AnalInfoFragment" tag, for instance one the
     * fragment manager restored, or creates one, and always builds a new presenter and loader.
     * Presenter and loader point at each other: setComponent gives the presenter its loader and
     * setValue hands the loader the presenter, while the fragment receives the same presenter.
     */
    private void setupAnalyticsFragment()
    {
        AnalysisInfoFragment fragment = (AnalysisInfoFragment) getSupportFragmentManager().findFragmentByTag("AnalInfoFragment");

        if (fragment == null)
        {
            fragment = new AnalysisInfoFragment();
        }

        analyticsController = new VoteConditionPresenter();
        VoteConditionLoader analyticsComponent = new VoteConditionLoader();

        analyticsController.setView(fragment);
        analyticsController.setComponent(analyticsComponent);
        analyticsController.setAnalysisId(externalId);
        analyticsController.setStore(favoriteStore);
        // This activity acts as the AnalysisInfoModel and receives the presenter's setFavorite and
        // showImage calls.
        analyticsController.setModel(this);

        analyticsComponent.setValue(analyticsController);
        fragment.setPresenter(analyticsController);

        // A fragment that is already added keeps its place and only gets the new presenter, so the
        // replace transaction is not repeated.
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, fragment, "AnalInfoFragment").commit();
        }
    }

    /**
     * configureToolbar, inherited from LocaleWatchActivity, runs only when an action bar was
     * installed.
     */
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
     * Swaps the toolbar icon between filled and empty when the presenter reports a new favourite
     * state; it does nothing before the menu has been created.
     */
    @Override
    public void setFavorite(boolean isFavorite)
    {
        if (favoriteMenuItem == null)
        {
            return;
        }

        if (isFavorite) {
            favoriteMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite));
        }
        else {
            favoriteMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite_empty));
        }
    }

    /**
     * Overlays a full-screen ImageViewFragment on android.R.id.content with fades both ways;
     * addToBackStack lets onBackPressed pop it and return to the analysis view.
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
     * Handles the server picked in SettingsActivity for request 26, compared after
     * AppUtils.toUnsigned16. The picked server string reaches the fragment's openLink only when
     * the result is OK, the "picked_server" extra exists, and the fragment is added and already
     * has a presenter; every other case is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        if(AppUtils.toUnsigned16(requestCode) == 26)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if(data != null && data.getExtras() != null && data.getExtras().containsKey("picked_server"))
                {
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag("AnalInfoFragment");

                    if (fragment != null && fragment.isAdded())
                    {
                        if (((AnalysisInfoFragment)fragment).hasPresenter())
                        {
                            ((AnalysisInfoView)fragment).openLink(data.getExtras().getString("picked_server"));
                        }
                    }
                }
            }
        }
    }

    /**
     * Back uses the normal stack only while the image overlay is visible, which pops it; otherwise
     * the activity finishes directly.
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
        setContentView(R.layout.activity_view_analytics);

        favoriteStore = new FavoritesDbHelper(this);

        readExternalId();
        setupToolbar();
        setupAnalyticsFragment();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_view_analytics, menu);
        favoriteMenuItem = menu.findItem(R.id.toolbar_menu_favorite);

        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        if (favoriteStore != null)
        {
            favoriteStore.closeDatabase();
            favoriteStore = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Up finishes the activity, but the checks below and the super call still run.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if(item.getItemId() == R.id.toolbar_menu_favorite)
        {
            if (analyticsController != null) {
                analyticsController.toggleFavorite();
            }
        }

        // The server picker answers request 26 (onActivityResult), which opens the chart in MetaTrader.
        if (item.getItemId() == R.id.toolbar_menu_metatrader)
            startActivityForResult(new Intent(this, SettingsActivity.class).putExtra("target", 10).putExtra("auto_pick_single_server", true), 26);

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem favItem = menu.findItem(R.id.toolbar_menu_favorite);

        try
        {
            // Any exception from the lookup, including a NullPointerException when favoriteStore
            // is null, is only printed and the icon stays as inflated.
            final boolean isFav = favoriteStore.isFavorite(externalId);

            if (isFav) {
                favItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite));
            }
            else {
                favItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite_empty));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
