/*
 * Hosts one child fragment per navigation entry in a single container under a bottom navigation
 * bar, keeping them all added and showing only the selected one. When the presenter binds items,
 * setItems first removes stale sub-pages that have no presenter. It then builds every sub-page on
 * an io thread and attaches them on the main thread, hiding all but the selected one. Sub-pages
 * are found again by tags made from the item array's hash and the index. The selected index lives
 * in the presenter and in saved state under "selectedSubTab".
 */
package app.ui.multipage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.callback.IndexCallback;
import app.core.ChangeTracker;
import app.core.LayoutParamsFactory;
import app.model.ChartNode;
import app.ui.contract.MultiPagePresenter;
import app.ui.contract.MultiPageView;
import app.util.AppUtils;
import app.util.LogUtil;
import com.wellelia.main.activity.HomeRouterActivity;
import com.wellelia.main.code.views.CHBottomNavigationView;
import com.wellelia.roboforex.R;
import presenter.PresenterWindowFragment;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MultiPageScreenFragment extends PresenterWindowFragment<MultiPagePresenter> implements MultiPageView, IndexCallback {

    private View rootView;
    /**
     * Set when this screen resumes before its selected sub-page exists. attachFragments then calls
     * onResumed on that page when it shows it, and clears the flag.
     */
    private boolean pendingShow = false;

    /**
     * Generated once per instance and given to the wrapper view by setupContainer. Every sub-page
     * transaction targets this id, so setupContainer has to run before any fragment is attached.
     */
    private final int containerId = AppUtils.generateViewId();

    /**
     * Acts only when the key was saved; otherwise the presenter keeps its current index.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey("selectedSubTab")) {
            getPresenter().setSelectedIndex(savedInstanceState.getInt("selectedSubTab"));
        }
    }

    private Single<Fragment[]> loadExistingFragments() {
        return Single.create(this::collectExistingFragments);
    }

    private Single<Fragment[]> loadNewFragments() {
        return Single.create(this::createNewFragments);
    }

    /**
     * For example, index 2 gives "MultiPageScreenSubPage:<hash>:2". Because array hashes are
     * identity-based, later lookups only match when getItems returns the same array instance.
     */
    private String subPageTag(int index) {
        return "MultiPageScreenSubPage:" + getPresenter().getItems().hashCode() + ":" + index;
    }

    /**
     * Builds all sub-pages off the main thread and attaches them on the main thread; errors are
     * only logged.
     */
    private void loadFragments() {
        getDisposables().add(loadNewFragments()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::attachFragments, LogUtil::logException)
        );
    }

    private void setupContainer() {
        rootView.findViewById(R.id.subPageFragmentsWrapper).setId(containerId);
    }

    /**
     * Collects only the sub-pages already registered under this screen's tags and skips missing
     * ones, so the result can be shorter than the item list and need not line up by index.
     */
    private void collectExistingFragments(SingleEmitter emitter) {
        List<Fragment> existing = new ArrayList<>();
        for (int i = 0; i < getPresenter().getItems().length; i++) {
            String tag = subPageTag(i);
            Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(tag);
            if (fragment != null) {
                existing.add(fragment);
            }
        }
        emitter.onSuccess(existing.toArray(new Fragment[0]));
    }

    /**
     * Produces one slot per item, in item order. attachFragments relies on that order when it
     * matches each slot to its tag and to the selected index.
     */
    private void createNewFragments(SingleEmitter emitter) {
        ChartNode[] items = getPresenter().getItems();
        Fragment[] fragments = new Fragment[items.length];
        for (int i = 0; i < items.length; i++) {
            String tag = subPageTag(i);
            fragments[i] = HomeRouterActivity.getSubPageFragment(getActivity(), tag, items[i].getId(), items[i].getParent(), items[i].getChildren());
        }
        emitter.onSuccess(fragments);
    }

    /**
     * Removals are committed with commitNow, so they have taken effect before loadFragments looks
     * the pages up again.
     */
    private void onTransactionReady(FragmentTransaction transaction) {
        if (transaction != null) {
            transaction.commitNow();
        }
        loadFragments();
    }

    /**
     * prepareRemovals reports "Nothing to remove" as an error, so on a first load this is the
     * usual path on to loading.
     */
    private void onLoadError(Throwable e) {
        loadFragments();
    }

    /**
     * Unlike onTransactionReady, this loads again only after a removal was committed. If nothing
     * could be removed, the error is only logged and no attach follows.
     */
    private void onRetryTransactionReady(FragmentTransaction transaction) {
        if (transaction != null) {
            transaction.commitNow();
            loadFragments();
        }
    }

    /**
     * Adds sub-pages that are not yet added, moves the views of added ones into this screen's
     * wrapper, and hides every page except the selected one in one transaction. If an added page
     * has no view, or its view has no parent, the pass stops. All sub-pages are then removed and
     * loading restarts through onRetryTransactionReady, and the partly built transaction is never
     * committed.
     */
    private void attachFragments(Fragment[] fragments) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        for (int i = 0; i < fragments.length; i++) {
            String tag = subPageTag(i);
            Fragment fragment = fragments[i];

            if (!fragment.isAdded()) {
                transaction.add(containerId, fragment, tag);
            } else {
                View view = fragment.getView();
                ViewGroup parent = null;
                if (view != null) parent = (ViewGroup) view.getParent();
                if (view == null || parent == null) {
                    getDisposables().add(loadAllRemovals()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onRetryTransactionReady, LogUtil::logException)
                    );
                    return;
                }

                // A view cannot be added while it still has a parent, so it is detached first and
                // then added to the wrapper, filling it in both directions.
                parent.removeView(view);
                ViewGroup wrapper = rootView.findViewById(containerId);
                wrapper.addView(view, LayoutParamsFactory.frameLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            // For example, with three pages and selected index 1, pages 0 and 2 are hidden and
            // page 1 is shown.
            if (getPresenter().getSelectedIndex() != i) {
                transaction.hide(fragment);
            } else {
                if (pendingShow) {
                    pendingShow = false;
                    ((PresenterWindowFragment) fragment).onResumed();
                }
                transaction.show(fragment);
            }
        }
        // This commit is asynchronous, unlike the commitNow used for removals; an empty
        // transaction is not committed.
        if (!transaction.isEmpty()) {
            transaction.commit();
        }
    }

    /**
     * Calls onResume directly on each fragment, outside the fragment manager's lifecycle; a null
     * or empty array does nothing.
     */
    private static void resumeFragments(Fragment[] fragments) {
        if (fragments != null && fragments.length > 0) {
            for (Fragment fragment : fragments) {
                fragment.onResume();
            }
        }
    }

    /**
     * Builds one removal transaction covering this screen's sub-pages. In validate mode it removes
     * only pages found by tag that are added, not already being removed and without a presenter.
     * Otherwise it removes every added page that getSubPageFragment returns. An empty transaction
     * is emitted as an error, which callers take to mean there is nothing to remove.
     */
    private void prepareRemovals(boolean validateMode, SingleEmitter emitter) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        ChartNode[] items = getPresenter().getItems();
        for (int i = 0; i < items.length; i++) {
            String tag = subPageTag(i);
            if (validateMode) {
                PresenterWindowFragment pageFragment = (PresenterWindowFragment) getActivity().getSupportFragmentManager().findFragmentByTag(tag);
                if (pageFragment != null && pageFragment.isAdded() && !pageFragment.isRemoving() && !pageFragment.hasPresenter()) {
                    transaction.remove(pageFragment);
                }
            } else {
                Fragment pageFragment = HomeRouterActivity.getSubPageFragment(getActivity(), tag, items[i].getId(), items[i].getParent(), items[i].getChildren());
                if (pageFragment != null && pageFragment.isAdded() && !pageFragment.isRemoving()) {
                    transaction.remove(pageFragment);
                }
            }
        }
        if (!transaction.isEmpty()) {
            emitter.onSuccess(transaction);
        } else {
            Throwable t = new Throwable("Nothing to remove");
            emitter.onError(t);
        }
    }

    private Single<FragmentTransaction> loadAllRemovals() {
        return loadRemovals(false);
    }

    private Single<FragmentTransaction> loadRemovals(boolean validateMode) {
        return Single.create(emitter -> prepareRemovals(validateMode, emitter));
    }

    /**
     * Calls onInvisible on the current page and onResumed on the target, then hides the current
     * page and shows the target. Selecting the current index again returns early. If either page
     * is missing, only the stored index changes.
     */
    @Override
    public void onSelected(int position) {
        if (getPresenter().getSelectedIndex() == position) {
            return;
        }

        PresenterWindowFragment current = (PresenterWindowFragment) getActivity().getSupportFragmentManager().findFragmentByTag(subPageTag(getPresenter().getSelectedIndex()));
        PresenterWindowFragment target = (PresenterWindowFragment) getActivity().getSupportFragmentManager().findFragmentByTag(subPageTag(position));

        if (current != null && target != null) {
            current.onInvisible();
            target.onResumed();

            getActivity().getSupportFragmentManager().beginTransaction().hide(current).show(target).commit();
        }
        getPresenter().setSelectedIndex(position);
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Returns before touching the fragment manager when the activity is no longer alive.
        if (!isActivityAlive()) return;

        PresenterWindowFragment currentSubPage = (PresenterWindowFragment) getActivity().getSupportFragmentManager().findFragmentByTag(subPageTag(getPresenter().getSelectedIndex()));
        if (currentSubPage != null) {
            currentSubPage.onResumed();
        } else {
            pendingShow = true;
        }
    }

    /**
     * Reached through bindItems. It wires the bar's callbacks to this fragment and selects the
     * presenter's index, or 0 when there is no presenter. It then runs validate-mode removals, and
     * in both the removed and nothing-to-remove cases goes on to loadFragments.
     */
    @Override
    public void setItems(ChartNode[] items) {
        CHBottomNavigationView bottomNavigationView = rootView.findViewById(R.id.bottomNavigationView);
        bottomNavigationView.setActions(this);
        bottomNavigationView.setItems(items);
        bottomNavigationView.setSelected(hasPresenter() ? getPresenter().getSelectedIndex() : 0);

        getDisposables().add(loadRemovals(true)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onTransactionReady, (Throwable e) -> onLoadError(e))
        );
    }

    /**
     * Only the selected sub-page gets the destroy hook here; hidden sub-pages are not called.
     */
    @Override
    public void onDestroyHook() {
        super.onDestroyHook();
        if (!isActivityAlive()) {
            return;
        }
        PresenterWindowFragment currentSubPage = (PresenterWindowFragment) getActivity().getSupportFragmentManager().findFragmentByTag(subPageTag(getPresenter().getSelectedIndex()));
        if (currentSubPage != null) {
            currentSubPage.onDestroyHook();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without a presenter, this fragment removes itself and returns no view.
        if (!hasPresenter()) {
            removeFragment();
            return null;
        }
        rootView = inflater.inflate(R.layout.fragment_multi_page_screen, container, false);

        setHasOptionsMenu(true);

        restoreState(savedInstanceState); // selected child fragment to recreate fragments with correct one

        // containerId must be in place before bindItems, because bindItems starts loading
        // sub-pages into it.
        setupContainer();
        getPresenter().bindItems();
        return rootView;
    }

    /**
     * Tapping the selected tab again calls onPauseHook on its sub-page, but only when that page
     * has a presenter, is added and is visible.
     */
    @Override
    public void onReselected(int position) {
        PresenterWindowFragment currentSubPage = (PresenterWindowFragment) getActivity().getSupportFragmentManager().findFragmentByTag(subPageTag(getPresenter().getSelectedIndex()));
        if (currentSubPage != null && currentSubPage.hasPresenter() && currentSubPage.isAdded() && currentSubPage.isVisible()) {
            currentSubPage.onPauseHook();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!isActivityAlive()) {
            return;
        }

        // When ChangeTracker key 14 has an unconsumed increment, every sub-page registered under
        // this screen's tags gets onResume called once. The lookup runs on an io thread and the
        // calls run on the main thread.
        if (ChangeTracker.getInstance().consumeChange(14)) {
            getDisposables().add(loadExistingFragments()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(MultiPageScreenFragment::resumeFragments, LogUtil::logException)
            );
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that restoreState reads.
        outState.putInt("selectedSubTab", getPresenter().getSelectedIndex());
    }
}
