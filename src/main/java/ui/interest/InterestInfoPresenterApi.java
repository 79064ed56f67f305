/*
 * Commands only: callers get results back through InterestInfoView, never as return values.
 */
package ui.interest;

/**
 * What the interest info screen asks of its presenter. It exposes no state of its own.
 */
public interface InterestInfoPresenterApi {

    void load();

    void showInfo();
}
