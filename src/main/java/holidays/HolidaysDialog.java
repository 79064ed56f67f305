/*
 * A dialog showing one day's number, its weekday and its holidays. `onCreateDialog` inflates the
 * layout and builds the list and a two-panel switcher. It then asks the presenter for `showDay`,
 * which calls back into `showHoliday`. A null or empty holiday list shows the error text instead
 * of the list. The dialog closes itself whenever it is paused.
 */
package holidays;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapters.HolidaysListAdapter;
import app.model.Holiday;
import app.util.AppUtils;
import app.util.SeparatorDecoration;
import app.util.TabSwitcher;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import holidays.contract.HolidaysPresenter;
import holidays.contract.HolidaysView;

import presenter.PresenterFragment;

import java.util.ArrayList;

public class HolidaysDialog extends PresenterFragment<HolidaysPresenter> implements HolidaysView {

    private View dialogView;
    private TabSwitcher stateSwitcher;
    private HolidaysListAdapter adapter;
    private TextView errorText;

    private void setupRecyclerView() {
        StrongRecyclerView recyclerView = dialogView.findViewById(R.id.holidaysRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutAnimation(null);
        recyclerView.setClipToPadding(false);

        // Adds 8dp top and 32dp bottom separator spacing plus an extra 8dp at the bottom.
        SeparatorDecoration decoration = new SeparatorDecoration(null,
                new int[]{AppUtils.dpToPx(8), AppUtils.dpToPx(32)},
                new SeparatorDecoration.Edge[]{SeparatorDecoration.Edge.TOP, SeparatorDecoration.Edge.BOTTOM});

        decoration.setBottomSpacing(AppUtils.dpToPx(8));
        recyclerView.addItemDecoration(decoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public boolean supportsPredictiveItemAnimations() {
                return false;
            }
        });

        // The adapter is kept across dialog rebuilds and gets the newly inflated list.
        if (adapter == null) {
            adapter = new HolidaysListAdapter(recyclerView, getDisposables());
        }
        recyclerView.setAdapter(adapter);

        errorText = dialogView.findViewById(R.id.errorText);
        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(0, recyclerView);
        // Index 2 matches the error panel's index in `showHoliday`, and no panel 1 exists here.
        stateSwitcher.addView(2, errorText);
    }

    @Override
    public void showHoliday(int day, String dayOfWeek, ArrayList<Holiday> holidays){
        TextView dayView = dialogView.findViewById(R.id.dayView);
        TextView dayOfWeekView = dialogView.findViewById(R.id.dayOfWeek);
        dayView.setText(String.valueOf(day));
        dayOfWeekView.setText(dayOfWeek);

        if(holidays == null || holidays.size() == 0) {
            stateSwitcher.selectTab(2);
        } else {
            stateSwitcher.selectTab(0);
            adapter.updateItems(holidays);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialogView = View.inflate(getActivity(), R.layout.dialog_fragment_holidays, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogStyle);

        // Must run before `showDay`, because `showHoliday` uses the switcher and adapter created
        // here.
        setupRecyclerView();
        builder.setView(dialogView);
        getPresenter().showDay();

        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so that the destroyed fragment holds no view references through the switcher.
        stateSwitcher = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // `dismissAllowingStateLoss` avoids the exception a plain dismiss throws after the state
        // has been saved.
        dismissAllowingStateLoss();
    }
}
