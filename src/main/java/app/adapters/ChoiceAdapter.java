/*
 * Shows a selectable list of LoginCredentials between a header row and a bottom divider row,
 * marking each remembered entry with a check image. A click on an entry toggles the remembered
 * flag of every entry with the same username. It then reports the selection through
 * KeyValueCallback and rebinds the rows. The flags live in the list objects passed to the
 * constructor, which this adapter changes in place, and click listeners are attached only while
 * entry rows are on screen.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.roboforex.R;

import app.callback.KeyValueCallback;
import app.util.AppUtils;
import app.model.LoginCredentials;

import java.util.ArrayList;

public class ChoiceAdapter extends RecyclerView.Adapter<ChoiceAdapter.ChoiceHolder> {
    private LayoutInflater inflater;
    private final ArrayList<LoginCredentials> items;
    private int headerRes;
    private final KeyValueCallback choiceListener;
    private final int maxLength = 12;
    /**
     * When true, selecting every entry is reported as two empty strings instead of the full list.
     */
    private boolean multiSelect;

    public ChoiceAdapter(LayoutInflater inflater, ArrayList<LoginCredentials> items, KeyValueCallback choiceListener) {
        this.inflater = inflater;
        this.choiceListener = choiceListener;
        this.items = items;
    }

    // Position 0 is the header, so items are shifted by one
    private LoginCredentials getItem(int position) {
        return items.get(position - 1);
    }

    @Override
    public void onBindViewHolder(ChoiceAdapter.ChoiceHolder choiceHolder, int i) {
        switch (getItemViewType(i)) {
            case 0:
                if (headerRes != 0) {
                    choiceHolder.titleView.setText(headerRes);
                }
                break;
            case 1:
                // The row text is the entry's getPassword value; resource 0 clears the check image
                // for entries not remembered.
                choiceHolder.titleView.setText(getItem(i).getPassword());
                if (getItem(i).isRemembered()) {
                    choiceHolder.radioView.setImageResource(R.drawable.ic_choice_check);
                } else {
                    choiceHolder.radioView.setImageResource(0);
                }
                break;
        }
    }

    @Override
    public ChoiceHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }

        View view = null;
        switch (i) {
            case 0:
                view = inflater.inflate(R.layout.settings_date_title, viewGroup, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.settings_choice_item, viewGroup, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.view_bottom_divider, viewGroup, false);
                break;
        }

        return new ChoiceAdapter.ChoiceHolder(view);
    }

    /**
     * Example with a, b and c where only a is remembered: clicking b leaves a and b remembered and
     * reports "a,b" together with joinSelectedNames. If the toggle leaves nothing remembered, the
     * clicked entry is set again and nothing is reported.
     */
    private void onItemClicked(ChoiceHolder holder, View view) {
        boolean selectAll, selectNone;
        selectAll = true;
        selectNone = true;
        for (LoginCredentials itm : items) {
            if (getItem(holder.getAdapterPosition()).getUsername().equals(itm.getUsername())) {
                itm.setRemembered(!itm.isRemembered());
            }
            if (!itm.isRemembered()) {
                selectAll = false;
            }
            if (itm.isRemembered()) {
                selectNone = false;
            }
        }
        if (choiceListener != null) {
            // Without multiSelect a full selection falls through to the last branch and is
            // reported as the full list of usernames.
            if (selectAll && multiSelect) {
                choiceListener.onSelectionChanged("", "");
            } else if (selectNone) {
                // At least one entry has to stay selected
                for (LoginCredentials itm : items) {
                    if (getItem(holder.getAdapterPosition()).getUsername().equals(itm.getUsername())) {
                        itm.setRemembered(true);
                    }
                }
            } else {
                StringBuilder builder = new StringBuilder();
                for (LoginCredentials item : items) {
                    if (item.isRemembered()) {
                        if (builder.length() != 0) {
                            builder.append(",");
                        }
                        builder.append(item.getUsername());
                    }
                }

                choiceListener.onSelectionChanged(builder.toString(), AppUtils.joinSelectedNames(items));
            }
        }
        // Refreshes the header and every entry row, items.size() + 1 positions from 0; the divider
        // row is left as is.
        notifyItemRangeChanged(0, items.size() + 1);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public void onViewAttachedToWindow(ChoiceAdapter.ChoiceHolder choiceHolder) {
        super.onViewAttachedToWindow(choiceHolder);
        // Only entry rows get a listener, and it is removed on detach, so holders off screen keep
        // none.
        if (getItemViewType(choiceHolder.getAdapterPosition()) == 1) {
            choiceHolder.root.setOnClickListener(v -> onItemClicked(choiceHolder, v));
        }
    }

    @Override
    public void onViewDetachedFromWindow(ChoiceAdapter.ChoiceHolder choiceHolder) {
        super.onViewDetachedFromWindow(choiceHolder);
        if (choiceHolder.root != null && choiceHolder.root.hasOnClickListeners()) {
            choiceHolder.root.setOnClickListener(null);
        }
    }

    /**
     * A value of 0 leaves the header layout's own text; a change shows once the header row is
     * bound again.
     */
    public void setHeaderRes(int headerRes) {
        this.headerRes = headerRes;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        // One header and one divider surround the entries. Example: 3 entries give 5 rows, with
        // the divider at position 4.
        return items.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        if (position >= items.size() + 1) {
            return 2;
        }
        return 1;
    }

    static class ChoiceHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;
        ImageView radioView;

        ChoiceHolder(View view) {
            super(view);
            root = view;
            titleView = view.findViewById(R.id.title);
            radioView = view.findViewById(R.id.radioButton);
        }
    }
}
