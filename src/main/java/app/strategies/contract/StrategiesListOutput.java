/*
 * StrategiesListPresenter implements it and runs each call on the UI thread before passing it to
 * the view.
 */
package app.strategies.contract;

import java.util.ArrayList;

import app.model.Lesson;

/**
 * What the strategies loader reports, on its request thread.
 */
public interface StrategiesListOutput {
    void onError(int message);

    void onEmpty();

    void onLessons(ArrayList<Lesson> lessons, boolean more, boolean allLoaded);
}
