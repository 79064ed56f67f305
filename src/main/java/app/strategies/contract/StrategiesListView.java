/*
 * StrategiesListFragment implements it. Each call stops the swipe spinner and selects one state,
 * and because it touches views it must run on the UI thread.
 */
package app.strategies.contract;

import java.util.ArrayList;

import app.model.Lesson;

/**
 * The strategies tab as its presenter sees it: an error message, the empty state, or a page of
 * strategies (appended when more is true; allLoaded once a page came back empty).
 */
public interface StrategiesListView {
    void showError(int message);

    void showEmpty();

    void showLessons(ArrayList<Lesson> lessons, boolean more, boolean allLoaded);
}
