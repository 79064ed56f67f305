/*
 * Shows one interest rate entry and its history in an InterestInfoFragment. readInterestArguments
 * builds an Item from six required string extras, parses the "history" JSON with Gson into a list
 * of InterestRate and sorts it newest first. The Item is handed to an InterestPresenter that is
 * linked with an InterestBase component and the fragment. Missing extras or a parse failure
 * request finish(), and onDestroy removes the fragment.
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

import ui.interest.InterestBase;
import ui.interest.InterestInfoFragment;
import ui.interest.InterestPresenter;

import app.model.InterestRate;
import app.model.Item;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;

public class ViewInterestRouterActivity extends LocaleWatchActivity
{
    /**
     * Null when any required extra is missing; otherwise built from the extras with its rates list
     * filled from the history JSON.
     */
    private Item interest;

    /**
     * Returns true only if every listed key is present; it checks all keys without stopping at the
     * first miss, and an empty key array yields true.
     */
    private boolean hasAllKeys(Bundle bundle, String[] keys)
    {
        boolean result = true;

        for (String key : keys)
        {
            if (!bundle.containsKey(key))
            {
                result = false;
            }
        }

        return result;
    }

    private void readInterestArguments()
    {
        Bundle extras = getIntent().getExtras();

        // All six keys must exist; a key whose value is null still passes this check and yields a
        // null field or history.
        if (extras != null && hasAllKeys(extras, new String[]{"id", "countryCode", "bank", "rate", "modificationDate", "history"}))
        {
            interest = new Item(extras.getString("id"),
                                extras.getString("countryCode"),
                                extras.getString("bank"),
                                extras.getString("rate"),
                                extras.getString("modificationDate"));

            try
            {
                // The TypeToken subclass preserves the generic ArrayList<InterestRate> type for
                // Gson; a null history string makes fromJson return null, which the check below
                // tolerates.
                interest.rates = new Gson().fromJson(extras.getString("history"), new TypeToken<ArrayList<InterestRate>>(){}.getType());

                if (interest.rates != null && interest.rates.size() > 0)
                {
                    Collections.sort(interest.rates, (first, second) -> compareByDate(first, second));
                }
            }
            catch (Exception e)
            {
                // A malformed history requests finish(), but interest is already set, so
                // onCreate's remaining setup still runs with it.
                finish();
            }
        }
        else {
            finish();
        }
    }

    /**
     * The tagged fragment is reused if present; presenter and component are new each time and the
     * replace is always committed.
     */
    private void setupInterestFragment()
    {
        InterestInfoFragment fragment = (InterestInfoFragment) getSupportFragmentManager().findFragmentByTag("InterestInfoFragment");

        if (fragment == null)
        {
            fragment = new InterestInfoFragment();
        }

        InterestPresenter presenter = new InterestPresenter();
        // Held as a ValueHolder<Object>; setValue below is how it receives the presenter.
        ValueHolder<Object> component = new InterestBase();

        presenter.setView(fragment);
        presenter.setComponent(component);
        presenter.setInfo(interest);

        component.setValue(presenter);
        fragment.setPresenter(presenter);

        getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, fragment, "InterestInfoFragment").commit();
    }

    private void setupToolbar()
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
    }

    // Newest date first
    private static int compareByDate(InterestRate rate, InterestRate rate1)
    {
        // Arguments are swapped relative to ascending order: if rate's date is earlier than
        // rate1's, rate1.compareTo(rate) is positive, so rate1 sorts first.
        return rate1.getDate().compareTo(rate.getDate());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reuses the calendar layout, which provides the toolbar and contentWrapperView this
        // screen looks up.
        setContentView(R.layout.activity_view_calendar);

        readInterestArguments();
        setupToolbar();
        setupInterestFragment();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Fragment fragment = getSupportFragmentManager().findFragmentByTag("InterestInfoFragment");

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
