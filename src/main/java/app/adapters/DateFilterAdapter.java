/*
 * Renders a date filter as a title row, one row per TreeNode and a closing divider row, with list
 * index i at position i + 1. Nodes with count 0 are interval options drawn with a radio icon.
 * Nodes with a nonzero count are date rows that show their code, and tapping one opens a
 * DatePickerDialog. Choosing an option marks it expanded, reports its id through ValueCallback and
 * appends its children to the list. A picked date is written into every node with that id and
 * reported as a from or to date. The caller's ArrayList is changed in place throughout.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import app.callback.ValueCallback;
import app.model.TreeNode;
import app.util.AppUtils;
import app.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class DateFilterAdapter extends RecyclerView.Adapter<DateFilterAdapter.DateFilterViewHolder> {
    /**
     * The caller's list; this adapter adds and removes nodes and changes their code and expanded
     * fields.
     */
    private final ArrayList<TreeNode> items;
    private final ValueCallback listener;
    private LayoutInflater inflater;
    /**
     * Id of the expanded option; tapping that option again does nothing.
     */
    private int selectedId = 0;

    public DateFilterAdapter(LayoutInflater inflater, ArrayList<TreeNode> items, ValueCallback listener) {
        this.inflater = inflater;
        this.listener = listener;
        this.items = items;

        // Iterate over a copy, since children of the expanded node are appended to the same list
        for (TreeNode m : new ArrayList<>(items)) {
            // If several nodes are expanded, selectedId ends on the last of them and the children
            // of each one are appended.
            if (m.expanded) {
                selectedId = m.id;

                if (m.children != null && m.children.size() > 0)
                    this.items.addAll(m.children);
            }
        }
    }

    private void showDatePicker(Context context, TreeNode item) {
        try {
            // The picker opens on the node's date parsed as yyyy-MM-dd, or on today when code is
            // "--". A parse failure or any other exception is logged and no dialog is shown.
            Calendar today = Calendar.getInstance();
            if (!item.code.equals("--"))
                today.setTime(new SimpleDateFormat("yyyy-MM-dd", AppUtils.getSafeLocale()).parse(item.code));

            DatePickerDialog dpd = DatePickerDialog.newInstance(
                    (view, year, monthOfYear, dayOfMonth) -> {
                        onDateSet(item, view, year, monthOfYear, dayOfMonth);
                    },
                    today);

            dpd.vibrate(false);
            dpd.dismissOnPause(true);
            dpd.setThemeDark(MainApp.isNightMode());

            try {
                // Showing the dialog needs a FragmentActivity for its fragment manager; any other
                // context fails the cast, which is logged.
                dpd.show(((FragmentActivity) context).getSupportFragmentManager(), "SettingsDatePickerDialog");
            } catch (ClassCastException classCastException) {
                LogUtil.logException(classCastException);
            }
        } catch (Exception ex) {
            LogUtil.logException(ex);
        }
    }

    // Position 0 is the title row, so items are shifted by one
    private TreeNode getItem(int position) {
        return items.get(position - 1);
    }

    private void onDateSet(TreeNode node, DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // monthOfYear goes straight into Calendar.MONTH, so it is taken as zero-based; only the
        // date survives the yyyy-MM-dd format.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        c.set(Calendar.MONTH, monthOfYear);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", AppUtils.getSafeLocale());
        String selectedDate = sdf.format(c.getTime());

        if (listener != null) {
            // Id 98 reports the from date; any other id reports the to date.
            if (node.id == 98)
                listener.onDateFromChanged(selectedDate);
            else
                listener.onDateToChanged(selectedDate);
        }

        // Every node with this id gets the new date. notifyItemChanged receives i + 1 because the title row sits
        // at position 0.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == node.id) {
                items.get(i).code = selectedDate;
                notifyItemChanged(i+1);
            }
        }
    }

    private void onDateClick(DateFilterViewHolder holder, View v) {
        // The node is read from the holder's position at tap time, so a recycled holder opens the
        // picker for the row it shows now.
        showDatePicker(holder.itemView.getContext(), getItem(holder.getAdapterPosition()));
    }

    private void onFilterClick(DateFilterViewHolder holder, View v) {
        if (selectedId == getItem(holder.getAdapterPosition()).id)
            return;

        selectedId = getItem(holder.getAdapterPosition()).id;
        // Only nodes with the clicked id stay expanded, which moves the radio selection.
        for (TreeNode m : items) {
            m.expanded = m.id == getItem(holder.getAdapterPosition()).id;
        }

        if (listener != null) {
            listener.onIntervalChanged(getItem(holder.getAdapterPosition()).id);
        }

        // Children go to the end of the list and start at position startIndex + 1 because of the
        // title row. For example, 3 items plus 2 children insert 2 rows from position 4.
        if (getItem(holder.getAdapterPosition()).children != null && getItem(holder.getAdapterPosition()).children.size() > 0) {
            int startIndex = items.size();
            items.addAll(getItem(holder.getAdapterPosition()).children);

            notifyItemRangeInserted(startIndex + 1, getItem(holder.getAdapterPosition()).children.size());
        }

        List<Integer> itemsToRemove = new ArrayList<>();

        // For a level 0 option every node with a nonzero count is removed, which also drops any
        // such children appended just above.
        if (getItem(holder.getAdapterPosition()).level == 0) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).count != 0) {
                    itemsToRemove.add(i);
                }
            }

            if (itemsToRemove.size() > 0) {
                // Remove from the end so earlier indices stay valid
                Collections.reverse(itemsToRemove);
                for (int index : itemsToRemove) {
                    items.remove(index);
                }
            }
        }

        // The range covers the title, the remaining nodes and the rows just removed. For example,
        // 5 nodes with 2 date rows removed leave 3 nodes, and positions 0 to 5 are rebound.
        notifyItemRangeChanged(0, items.size() + 1 + itemsToRemove.size());
    }

    @Override
    public void onBindViewHolder(DateFilterViewHolder holder, int position) {
        // Type 0 shows the fixed title. Types 1 and 2 show the node name, with its code as a
        // subtitle when non-empty, and only options set the radio icon from expanded. The divider
        // needs nothing.
        switch (getItemViewType(position)) {
            case 0:
                holder.titleView.setText(R.string.date_filter);
                break;
            case 1:
                holder.titleView.setText(getItem(position).name);

                if (getItem(position).code != null && !getItem(position).code.equals("")) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(getItem(position).code);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }

                if (getItem(position).expanded) {
                    holder.iconView.setImageResource(R.drawable.ic_radio_active);
                } else {
                    holder.iconView.setImageResource(R.drawable.ic_radio_inactive);
                }
                break;
            case 2:
                holder.titleView.setText(getItem(position).name);

                if (getItem(position).code != null && !getItem(position).code.equals("")) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(getItem(position).code);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }
                break;
            case 3:
                break;
        }
    }

    @Override
    public DateFilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        View view = null;
        // Every type uses the same holder class; binding touches only the views its type uses.
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.settings_date_title, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.settings_date_list_item, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.settings_date_second_list_item, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_bottom_divider, parent, false);
                break;
        }

        return new DateFilterViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(final DateFilterViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Click handlers are attached by row type when a row appears and cleared on detach, so the
        // title and divider rows never react to taps.
        if (getItemViewType(holder.getAdapterPosition()) == 2)
            holder.itemView.setOnClickListener(v -> onDateClick(holder, v));

        if (getItemViewType(holder.getAdapterPosition()) == 1)
            holder.itemView.setOnClickListener(v -> onFilterClick(holder, v));
    }

    @Override
    public void onViewDetachedFromWindow(DateFilterViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.itemView != null && holder.itemView.hasOnClickListeners())
            holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        // The title and divider add two rows; 3 nodes give 5.
        return items == null ? 0 : items.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    // 0 = title, 1 = filter option, 2 = date row, 3 = bottom divider
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        // Positions past the last node are the divider.
        if (position >= items.size() + 1) {
            return 3;
        }

        // A nonzero count marks a date row.
        if (getItem(position).count != 0) {
            return 2;
        }

        return 1;
    }

    static class DateFilterViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        View itemView;

        DateFilterViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subTitle);
            iconView = itemView.findViewById(R.id.radioButton);
        }
    }
}
