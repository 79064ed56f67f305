/*
 * Shows one calendar entry, whose id comes from the "id" intent extra, in a CalendarInfoFragment.
 * onCreate reads the id, sets up the toolbar, then links a CalendarInfoPresenter, a
 * CalendarInfoRemoteSource and the fragment to one another before placing the fragment in the
 * content container. onDestroy removes the fragment again.
 */
package com.wellelia.main.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.wellelia.roboforex.R;

import calendar.CalendarInfoFragment;
import calendar.CalendarInfoPresenter;
import calendar.CalendarInfoRemoteSource;

import presenter.PresenterWindowFragment;
import presenter.ValueHolder;

import ui.LocaleWatchActivity;

public class ViewCalendarRouterActivity extends LocaleWatchActivity
{
    /**
     * Stays null when the "id" extra is missing; finish() then only marks the activity as
     * finishing and the setup steps still run.
     */
    private String calendarId;

    private void readCalendarId()
    {
        Bundle extras = getIntent().getExtras();

        if (extras != null && extras.containsKey("id"))
        {
            calendarId = extras.getString("id");
        }
        else {
            finish();
        }
    }

    /**
     * The fragment found by tag is reused, but it gets a new presenter and source, and the replace
     * is committed whether or not the fragment is already added.
     */
    private void setupCalendarFragment()
    {
        CalendarInfoFragment fragment = (CalendarInfoFragment) getSupportFragmentManager().findFragmentByTag("CalendarInfoFragment");

        if (fragment == null)
        {
            fragment = new CalendarInfoFragment();
        }

        CalendarInfoPresenter controller = new CalendarInfoPresenter();
        CalendarInfoRemoteSource component = new CalendarInfoRemoteSource();

        controller.setView(fragment);
        controller.setComponent(component);
        // The calendar id is handed to the presenter through setLanguage.
        controller.setLanguage(calendarId);

        // setValue gives the source its presenter back, completing the two-way link made by
        // setComponent.
        component.setValue(controller);
        fragment.setPresenter(controller);

        getSupportFragmentManager().beginTransaction().replace(R.id.contentWrapperView, fragment, "CalendarInfoFragment").commit();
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_calendar);

        readCalendarId();
        setupToolbar();
        setupCalendarFragment();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // commitAllowingStateLoss is used because onDestroy can run after the state has been
        // saved, where a plain commit throws an IllegalStateException.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("CalendarInfoFragment");

        if (fragment != null)
        {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up finishes the activity; the super call still runs afterwards.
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
