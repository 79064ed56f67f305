package cylatec.contract;

/**
 * What the courses screen asks of its presenter.
 */
public interface CylaTecPresenterApi {
    void refresh();

    void init();
}
