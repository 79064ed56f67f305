/*
 * Connects the course view to its loader. `refresh` asks the component to load, and the loader's
 * results come back through the `CylaTecCallback` methods. Each callback passes its work to
 * `runOnUi` before calling the view, since the fetcher delivers them on its own executor.
 */
package cylatec;

import cylatec.contract.CylaTecCallback;
import cylatec.contract.CylaTecLoader;
import cylatec.contract.CylaTecPresenterApi;
import cylatec.contract.CylaTecView;

import presenter.BasePresenter;

import java.util.ArrayList;

import app.model.CalendarEvent2;

public class CylaTecPresenter extends BasePresenter<CylaTecView, Object, CylaTecLoader>
  implements CylaTecPresenterApi, CylaTecCallback {

    /**
     * The result comes back through the CylaTecCallback methods below, not through a return
     * value.
     */
    @Override
    public void refresh() {
        getComponent().loadCourses();
    }

    private void showEmpty(){
        getView().showEmpty();
    }

    private void showErrorMessage(int id){
        getView().showErrorText(id);
    }

    private void showCourses(ArrayList<CalendarEvent2> courses){
        getView().showCourses(courses);
    }

    @Override
    public void onErrorMessage(int id) {
        runOnUi(() -> CylaTecPresenter.this.showErrorMessage(id));
    }

    @Override
    public void onEmpty() {
        runOnUi(this::showEmpty);
    }

    @Override
    public void onCoursesLoaded(ArrayList<CalendarEvent2> events) {
        runOnUi(() -> CylaTecPresenter.this.showCourses(events));
    }

    /**
     * Needs no setup, though `CylaTecListFragment.onCreateView` still calls it.
     */
    @Override
    public void init() {
    }
}
