/*
 * Shows trading signals for one currency pair across time frames, taken from the "pair" extra and
 * the "timeFrames" extra, a JSON map of ChartSeries keyed by names such as "m1" and "h4". onCreate
 * loads the saved favourites from preferences, parses the extras and, unless that finished the
 * activity, fills the toolbar, a horizontal list of series, the per-frame recommendation labels
 * and the pair images. The symbol of the "m1" series is the key that the favourite menu item adds
 * to or removes from the stored list. A MetaTrader button picks a server through SettingsActivity
 * and then opens the chart for the pair.
 */
package com.wellelia.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import app.adapters.SignalsInfoAdapter;

import ui.LocaleWatchActivity;

import app.util.PrefsHelper;
import app.util.AppUtils;
import app.util.SeparatorDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.model.ChartSeries;

import app.core.ChangeTracker;
import app.core.MetaTraderLinks;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class ViewSignalsRouterActivity extends LocaleWatchActivity
{
    /**
     * Stored in onCreateOptionsMenu; toggleFavorite can use it unchecked because the menu is only
     * inflated when m1Key and favorites are both non-null, the same condition toggleFavorite
     * requires.
     */
    private MenuItem favoriteMenuItem;

    private String pair;

    /**
     * Symbol of the "m1" series and the key stored in favourites; null when that frame is absent,
     * which hides the options menu and makes toggleFavorite return at once.
     */
    private String m1Key;
    /**
     * Mutable copy of the "SIGNALS_FAVORITES" preference, with the most recently added favourite
     * at index 0.
     */
    private List<String> favorites;
    /**
     * Series per time frame, parsed from the "timeFrames" JSON; setupViews reads it by frame name.
     */
    private HashMap<String, ChartSeries> timeFrames;

    private SignalsInfoAdapter adapter;

    /**
     * Removes the key if present, otherwise inserts it at the front, then writes the whole list
     * back to preferences and bumps ChangeTracker counter 4 on either branch. Example: with
     * favourites [A, B] and key B the list becomes [A]; toggling again gives [B, A].
     */
    private void toggleFavorite()
    {
        if (m1Key == null || favorites == null)
        {
            return;
        }

        if(favorites.contains(m1Key))
        {
            favorites.remove(m1Key);

            favoriteMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite_empty));
        }
        else
        {
            favorites.add(0, m1Key);

            favoriteMenuItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite));
        }

        PrefsHelper.putStringArray("SIGNALS_FAVORITES", favorites.toArray(new String[0]));

        ChangeTracker.getInstance().increment(4);
    }

    /**
     * A missing extra, a Gson failure or a null result ends the screen with a toast. The
     * isFinishing check keeps a second toast and finish from following an earlier failure, and the
     * null check covers fromJson returning null for a null JSON string.
     */
    private void readArguments()
    {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("pair") && extras.containsKey("timeFrames"))
        {
            try
            {
                pair = extras.getString("pair");
                timeFrames = new Gson().fromJson(extras.getString("timeFrames"), new TypeToken<HashMap<String, ChartSeries>>(){}.getType());

                // Only the "m1" series supplies the favourites key; the other frames are not
                // consulted here.
                if (timeFrames != null && timeFrames.containsKey("m1") && timeFrames.get("m1") != null)
                {
                    m1Key = timeFrames.get("m1").getSymbol();
                }
            }
            catch (Exception e)
            {
                finishWithError();
            }
        }
        else {
            finishWithError();
        }

        if (!isFinishing() && (pair == null || timeFrames == null)) {
            finishWithError();
        }
    }

    /**
     * Shows the vote_condition_unknown string as a short toast before finishing.
     */
    private void finishWithError()
    {
        Toast.makeText(this, getResources().getString(R.string.vote_condition_unknown), Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Builds a horizontal list that never scrolls vertically, with a SeparatorDecoration of
     * AppUtils.dpToPx(20) on the RIGHT edge. The adapter is created once from timeFrames and
     * reused if this method runs again.
     */
    private void setupRecyclerView()
    {
        StrongRecyclerView recyclerView = findViewById(R.id.recycler_layout);

        recyclerView.setHasFixedSize(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addItemDecoration(new SeparatorDecoration(null, AppUtils.dpToPx(20.0F), SeparatorDecoration.Edge.RIGHT));

        // Returning false from canScrollVertically keeps the list from taking vertical scrolling,
        // matching the disabled nested scrolling above.
        LinearLayoutManager llm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        {
            @Override
            public boolean canScrollVertically()
            {
                return false;
            }
        };

        recyclerView.setLayoutManager(llm);

        if (adapter == null) {
            adapter = new SignalsInfoAdapter(timeFrames);
        }

        recyclerView.setAdapter(adapter);
    }

    /**
     * Expects readArguments to have left pair and timeFrames non-null, which onCreate ensures by
     * returning early when the activity is finishing.
     */
    private void setupViews()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("");

            configureToolbar(R.id.toolbar);
        }

        setupRecyclerView();

        ((TextView)findViewById(R.id.title_view)).setText(pair);
        // Request code 28 identifies this launch in onActivityResult; the extras match those the
        // analytics screen's MetaTrader menu item sends.
        findViewById(R.id.metatraderButtonWrapper).setOnClickListener(v -> startActivityForResult(new Intent(this, SettingsActivity.class).putExtra("target", 10).putExtra("auto_pick_single_server", true), 28));

        // Expects all seven frame keys, m1 through d1, to be present in timeFrames with a non-null
        // recommendation.
        bindSignalText(timeFrames.get("m1").getRecommendation(), findViewById(R.id.m1_rec));
        bindSignalText(timeFrames.get("m5").getRecommendation(), findViewById(R.id.m5_rec));
        bindSignalText(timeFrames.get("m15").getRecommendation(), findViewById(R.id.m15_rec));
        bindSignalText(timeFrames.get("m30").getRecommendation(), findViewById(R.id.m30_rec));
        bindSignalText(timeFrames.get("h1").getRecommendation(), findViewById(R.id.h1_rec));
        bindSignalText(timeFrames.get("h4").getRecommendation(), findViewById(R.id.h4_rec));
        bindSignalText(timeFrames.get("d1").getRecommendation(), findViewById(R.id.d1_rec));

        try
        {
            ImageView leftImage = findViewById(R.id.pairLeftImage);
            ImageView rightImage = findViewById(R.id.pairRightImage);
            // The first entry in HashMap iteration order, which is unspecified, supplies title and
            // symbol; an empty map or any other exception is swallowed and the images stay as laid
            // out.
            ChartSeries series = timeFrames.entrySet().iterator().next().getValue();
            AppUtils.loadFlagOrPair(series.getTitle(), series.getSymbol(), leftImage, rightImage);
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Matches case-insensitively by substring, testing active buy, active sell, plain buy, plain
     * sell and then neutral in that order. For example "Active Sell" becomes "active sell" and
     * takes the second branch; text with both buy and sell but no "active" takes the buy branch,
     * and text matching none leaves the view unchanged. text must be non-null.
     */
    private void bindSignalText(String text, TextView view)
    {
        text = text.toLowerCase();

        if (text.contains("active") && text.contains("buy"))
        {
            view.setText(getResources().getString(R.string.active_buy));
            view.setTextColor(ContextCompat.getColor(this, R.color.colorAnalyticsUpTitle));
        }
        else if (text.contains("active") && text.contains("sell"))
        {
            view.setText(getResources().getString(R.string.active_sell));
            view.setTextColor(ContextCompat.getColor(this, R.color.colorAnalyticsDownTitle));
        }
        else if (!text.contains("active") && text.contains("buy"))
        {
            view.setText(getResources().getString(R.string.buy));
            view.setTextColor(ContextCompat.getColor(this, R.color.colorAnalyticsUpTitle));
        }
        else if (!text.contains("active") && text.contains("sell"))
        {
            view.setText(getResources().getString(R.string.sell));
            view.setTextColor(ContextCompat.getColor(this, R.color.colorAnalyticsDownTitle));
        }
        else if (text.contains("neutral"))
        {
            view.setText(getResources().getString(R.string.neutral));
            view.setTextColor(ContextCompat.getColor(this, R.color.colorAnalyticsNoChangeTitle));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Request 28 comes from the MetaTrader button in setupViews; the code is compared after
        // AppUtils.toUnsigned16.
        if(AppUtils.toUnsigned16(requestCode) == 28)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                if(data != null && data.getExtras() != null && data.getExtras().containsKey("picked_server"))
                {
                    String metaTrader = data.getExtras().getString("picked_server");

                    // An empty server string is skipped; otherwise the pair, passed through
                    // AppUtils.stripNonLetters, and the server go to
                    // MetaTraderLinks.openMetaTraderChart.
                    if (!metaTrader.equals("")) {
                        MetaTraderLinks.openMetaTraderChart(this, AppUtils.stripNonLetters(pair), metaTrader);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_signals);

        // Wrapped in an ArrayList because the list from Arrays.asList has a fixed size, while
        // toggleFavorite adds and removes entries.
        favorites = new ArrayList<>(Arrays.asList(PrefsHelper.getCommaStrings("SIGNALS_FAVORITES")));

        readArguments();
        // readArguments may already have called finish(); returning here keeps setupViews from
        // reading null pair or timeFrames.
        if (isFinishing()) return;
        setupViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returning false shows no menu, so there is no favourite toggle when the pair has no m1
        // symbol.
        if(m1Key == null || favorites == null) {
            return false;
        }

        getMenuInflater().inflate(R.menu.menu_view_analytics, menu);
        // The screen's own MetaTrader button opens the chart.
        menu.removeItem(R.id.toolbar_menu_metatrader);
        favoriteMenuItem = menu.findItem(R.id.toolbar_menu_favorite);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        if(item.getItemId() == R.id.toolbar_menu_favorite) {
            toggleFavorite();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        if (favorites == null)
        {
            return super.onPrepareOptionsMenu(menu);
        }

        // The icon is recomputed from the favourites list each time the menu is prepared, so it
        // reflects changes made by toggleFavorite.
        MenuItem favItem = menu.findItem(R.id.toolbar_menu_favorite);

        if(favorites.contains(m1Key)){
            favItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite));
        }
        else {
            favItem.setIcon(ContextCompat.getDrawable(this, R.drawable.ic_toolbar_favorite_empty));
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
