/*
 * Renders country settings as a title row, one row per Option and a closing divider, with list
 * index i at position i + 1. Options with page -1 are group headers; the rest are selectable rows
 * whose icon shows selection. Tapping a row selects every option with its page and, for pages 1 to
 * 8, passes a CountryCodes array to StringArrayCallback, an empty one for page 1. Page 9 calls the
 * reset ClickCallback on each tap and uses list icons instead of radio icons. The caller's Option
 * objects are changed in place.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.roboforex.R;

import app.callback.ClickCallback;
import app.callback.StringArrayCallback;
import app.lists.CountryCodes;
import app.model.Option;

import java.util.ArrayList;

public class SettingsListAdapter extends RecyclerView.Adapter<SettingsListAdapter.SettingsViewHolder> {
    private final ArrayList<Option> items;
    private final StringArrayCallback listener;
    private final ClickCallback resetListener;
    private LayoutInflater inflater;
    /**
     * Page of the selected option. The constructor takes the last option marked selected, or
     * leaves 0 when none is.
     */
    private int selectedCode = 0;

    public SettingsListAdapter(LayoutInflater inflater, ArrayList<Option> items, StringArrayCallback listener, ClickCallback resetListener) {
        this.inflater = inflater;
        this.listener = listener;
        this.resetListener = resetListener;
        this.items = items;

        for (Option m : items) {
            if (m.selected) {
                selectedCode = m.page;
            }
        }
    }

    // Position 0 is the title row, so items are shifted by one
    private Option getItem(int position) {
        return items.get(position - 1);
    }

    private void onItemClick(SettingsViewHolder holder, View v) {
        // The reset callback runs before the repeat check, so it fires even when page 9 is already
        // selected.
        if (getItem(holder.getAdapterPosition()).page == 9) {
            if (resetListener != null) {
                resetListener.onClick();
            }
        }

        // Tapping the selected page again stops here without a rebind.
        if (selectedCode == getItem(holder.getAdapterPosition()).page)
            return;

        selectedCode = getItem(holder.getAdapterPosition()).page;
        for (Option m : items) {
            m.selected = m.page == getItem(holder.getAdapterPosition()).page;
        }

        if (listener != null) {
            // Page 9 and any page outside 1 to 8 report nothing to listener.
            switch (getItem(holder.getAdapterPosition()).page) {
                case 1: listener.onSelected(new String[0]); break;
                case 2: listener.onSelected(CountryCodes.asiaCodes()); break;
                case 3: listener.onSelected(CountryCodes.europeCodes()); break;
                case 4: listener.onSelected(CountryCodes.africaCodes()); break;
                case 5: listener.onSelected(CountryCodes.oceaniaCodes()); break;
                case 6: listener.onSelected(CountryCodes.caribbeanCodes()); break;
                case 7: listener.onSelected(CountryCodes.southAmericaCodes()); break;
                case 8: listener.onSelected(CountryCodes.middleEastCodes()); break;
            }
        }

        // Rebinds the title and every option row so each icon shows the new selection; the divider
        // is left as is.
        notifyItemRangeChanged(0, items.size() + 1);
    }

    @Override
    public void onBindViewHolder(SettingsViewHolder holder, int position) {
        // Group headers show only their title. Option rows also show a non-empty subtitle and an
        // icon chosen by page and selected.
        switch (getItemViewType(position)) {
            case 0:
                holder.titleView.setText(R.string.countries_settings);
                break;
            case 1:
                holder.titleView.setText(getItem(position).title);
                break;
            case 2:
                holder.titleView.setText(getItem(position).title);

                if (getItem(position).subtitle != null && !getItem(position).subtitle.equals("")) {
                    holder.subtitleView.setVisibility(View.VISIBLE);
                    holder.subtitleView.setText(getItem(position).subtitle);
                } else {
                    holder.subtitleView.setVisibility(View.GONE);
                }

                if (getItem(position).page == 9) {
                    if (getItem(position).selected) {
                        holder.iconView.setImageResource(R.drawable.ic_list_active);
                    } else {
                        holder.iconView.setImageResource(R.drawable.ic_list_inactive);
                    }
                } else {
                    if (getItem(position).selected) {
                        holder.iconView.setImageResource(R.drawable.ic_radio_active);
                    } else {
                        holder.iconView.setImageResource(R.drawable.ic_radio_inactive);
                    }
                }
                break;
            case 3:
                break;
        }
    }

    @Override
    public SettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        View view = null;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.settings_date_title, parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.settings_list_group, parent, false);
                break;
            case 2:
                view = inflater.inflate(R.layout.settings_date_list_item, parent, false);
                break;
            case 3:
                view = inflater.inflate(R.layout.view_bottom_divider, parent, false);
                break;
        }

        return new SettingsViewHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(final SettingsViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Only option rows get a click handler; it reads the holder's position at tap time and is
        // cleared on detach.
        if (getItemViewType(holder.getAdapterPosition()) == 2)
            holder.itemView.setOnClickListener(v -> onItemClick(holder, v));
    }

    @Override
    public void onViewDetachedFromWindow(SettingsViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.itemView != null && holder.itemView.hasOnClickListeners())
            holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        // The title and divider add two rows; 4 options give 6.
        return items == null ? 0 : items.size() + 2;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    // 0 = title, 1 = group header, 2 = option, 3 = bottom divider
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }

        // The size check comes first, so getItem is never called for the divider position.
        if (items.size() + 1 > position && getItem(position).page == -1) {
            return 1;
        }

        if (position >= items.size() + 1) {
            return 3;
        }

        return 2;
    }

    static class SettingsViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        View itemView;

        SettingsViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            titleView = itemView.findViewById(R.id.title);
            subtitleView = itemView.findViewById(R.id.subTitle);
            iconView = itemView.findViewById(R.id.radioButton);
        }
    }
}
