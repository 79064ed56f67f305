/*
 * Shows a list of LoginCredentials as tick rows, each with its password field as the title, a
 * check image when the entry is remembered, and a flag loaded from its username field. Tapping a
 * row flips the remembered flag on the list entry itself and then rebinds only that row. Row click
 * listeners are set when a row attaches to the window and cleared when it detaches.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.roboforex.R;

import app.model.LoginCredentials;
import app.util.AppUtils;

import java.util.ArrayList;

public class CountryPickerAdapter extends RecyclerView.Adapter<CountryPickerAdapter.CountryHolder> {

    private LayoutInflater inflater;
    /**
     * The caller's list instance is kept as passed in, so toggling remembered changes the caller's
     * objects directly.
     */
    private final ArrayList<LoginCredentials> items;

    public CountryPickerAdapter(ArrayList<LoginCredentials> items) {
        this.items = items;
    }

    private LoginCredentials getItem(int position) {
        return items.get(position);
    }

    /**
     * Reads the holder's position at tap time, not at bind time, so the toggle hits the entry the
     * row shows now.
     */
    private void onItemClick(CountryHolder holder, View view) {
        getItem(holder.getAdapterPosition()).setRemembered(!getItem(holder.getAdapterPosition()).isRemembered());
        notifyItemChanged(holder.getAdapterPosition());
    }

    @Override
    public void onBindViewHolder(CountryHolder holder, int position) {

        holder.titleView.setText(getItem(position).getPassword());
        if (getItem(position).isRemembered()) {
            holder.switchView.setImageResource(R.drawable.ic_choice_check);
        } else {
            // Resource 0 clears the image, so a recycled row that showed a check does not keep it.
            holder.switchView.setImageResource(0);
        }

        AppUtils.loadFlag(getItem(position).getUsername(), holder.flagView);

    }

    @Override
    public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // The view type is a layout resource id supplied by getItemViewType, so it is inflated as
        // is.
        View view = inflater.inflate(viewType, parent, false);


        return new CountryHolder(view);
    }

    @Override
    public void onViewAttachedToWindow(CountryHolder holder) {
        super.onViewAttachedToWindow(holder);

        // The click listener is set here and removed again in onViewDetachedFromWindow.
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));

    }

    @Override
    public void onViewDetachedFromWindow(CountryHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.itemView != null && holder.itemView.hasOnClickListeners()) {
            holder.itemView.setOnClickListener(null);
        }

    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single layout id serves as the view type for every row.
        return R.layout.settings_countries_picker_item;
    }

    static class CountryHolder extends RecyclerView.ViewHolder {

        View itemView;

        TextView titleView;

        TextView subtitleView;

        ImageView switchView;

        ImageView flagView;

        CountryHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            this.titleView = itemView.findViewById(R.id.title);

            this.subtitleView = itemView.findViewById(R.id.subTitle);

            this.switchView = itemView.findViewById(R.id.switchButton);

            this.flagView = itemView.findViewById(R.id.flag);
        }
    }
}
