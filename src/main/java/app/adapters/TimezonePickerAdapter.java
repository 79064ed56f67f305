/*
 * Shows a single-choice list of time zones from two parallel arrays, with the name as the main
 * text and the value as the second line. selectedPosition is the only selection state. A tap moves
 * it, rebinds the old and new rows and passes the new position to SeparatorDecoration.
 * getSelectedOffset turns selectedPosition into offset text through TimezoneFormatter. The
 * selected row is drawn with the accent background and white text.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.MainApp;
import com.wellelia.roboforex.R;

import app.lists.TimezoneFormatter;
import app.util.SeparatorDecoration;

public class TimezonePickerAdapter extends RecyclerView.Adapter<TimezonePickerAdapter.TimezoneViewHolder> {
    private final String[] names;
    /**
     * Indexed by the same positions as names. The count comes from names alone, so values needs at
     * least as many entries.
     */
    private final String[] values;
    private final SeparatorDecoration listener;
    /**
     * Fixed at construction: the primary text color, or white in night mode.
     */
    private final int textColor;
    private LayoutInflater inflater;
    private int selectedPosition;

    public TimezonePickerAdapter(Context context, String[] names, String[] values, int selectedPosition, SeparatorDecoration listener) {
        this.names = names;
        this.values = values;
        this.selectedPosition = selectedPosition;
        this.listener = listener;

        textColor = !MainApp.isNightMode() ? ContextCompat.getColor(context, R.color.colorPrimaryText) : Color.WHITE;
    }

    private String getValue(int position) {
        return values[position];
    }

    private String getName(int position) {
        return names[position];
    }

    /**
     * The selected UTC offset in minutes as text, from the selected index alone.
     */
    public String getSelectedOffset() {
        return TimezoneFormatter.format(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private void onItemClick(TimezoneViewHolder holder, View view) {
        // Tapping the selected row does nothing.
        if (holder.getAdapterPosition() == selectedPosition)
            return;

        int oldPosition = selectedPosition;
        selectedPosition = holder.getAdapterPosition();

        // Both positions go to notifyItemChanged because each row's look depends on selectedPosition.
        notifyItemChanged(oldPosition);
        notifyItemChanged(selectedPosition);

        if (listener != null)
            listener.setExcludedPosition(selectedPosition);
    }

    @Override
    public void onBindViewHolder(TimezoneViewHolder holder, int position) {
        holder.valueView.setText(getName(position));
        holder.countriesView.setText(getValue(position));
        // Both branches set the background and colors because holders are recycled; a holder that
        // last showed the selected row would otherwise keep white text. Binding the selected row
        // also reports its position to the decoration, so it learns the initial selection before
        // any tap.
        if (position == selectedPosition) {
            holder.itemView.setBackgroundResource(R.drawable.accent_list_ripple);
            holder.valueView.setTextColor(Color.WHITE);
            holder.countriesView.setTextColor(Color.WHITE);
            if (listener != null)
                listener.setExcludedPosition(position);
        }
        else {
            holder.itemView.setBackgroundResource(R.drawable.dialog_list_ripple);
            holder.valueView.setTextColor(textColor);
            holder.countriesView.setTextColor(textColor);
        }
    }

    @Override
    public TimezoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // The view type is the layout resource itself
        View itemView = inflater.inflate(viewType, parent, false);

        return new TimezoneViewHolder(itemView);
    }

    @Override
    public void onViewAttachedToWindow(final TimezoneViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The handler reads the holder's position at tap time and is removed when the row leaves
        // the window.
        holder.itemView.setOnClickListener(view -> TimezonePickerAdapter.this.onItemClick(holder, view));
    }

    @Override
    public void onViewDetachedFromWindow(TimezoneViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder.itemView != null && holder.itemView.hasOnClickListeners())
            holder.itemView.setOnClickListener(null);
    }

    @Override
    public int getItemCount() {
        return names == null ? 0 : names.length;
    }

    @Override
    public int getItemViewType(int position) {
        // With a single layout, the view type is that layout id, which onCreateViewHolder inflates
        // directly.
        return R.layout.timezone_picker_item;
    }

    static class TimezoneViewHolder extends RecyclerView.ViewHolder {
        TextView valueView;
        TextView countriesView;
        View itemView;

        TimezoneViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            valueView = itemView.findViewById(R.id.timezoneValue);
            countriesView = itemView.findViewById(R.id.timezoneCountries);
        }
    }
}
