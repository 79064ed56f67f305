/*
 * Shows a list of quotes as picker rows, each with the quote's symbol as its title, its name as
 * its description and a radio mark on the row whose symbol equals the code given at construction.
 * Row clicks are wired when a row's view is attached and unwired when it is detached. A click
 * passes the Quote under the holder's current position to the ResultCallback. The mark depends
 * only on the constructor's code, so a click does not move it within this adapter.
 */
package app.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.main.code.views.AlertRadioView;
import com.wellelia.roboforex.R;

import app.callback.ResultCallback;

import app.model.Quote;

import java.util.List;

public class CurrencyAdapter extends RecyclerView.Adapter<CurrencyAdapter.CurrencyViewHolder> {

    private final List<Quote> currencies;
    private final ResultCallback listener;
    /**
     * Compared with each quote's symbol in onBindViewHolder, and a null code marks no row.
     */
    private final String selectedCode;

    private LayoutInflater inflater;

    public CurrencyAdapter(List<Quote> quotes, String selectedCode, ResultCallback listener) {
        this.listener = listener;
        this.selectedCode = selectedCode;
        this.currencies = quotes;
    }

    private Quote getCurrency(int position) {
        return currencies.get(position);
    }

    private void onCurrencyClick(CurrencyViewHolder holder, View v) {
        if (listener != null) {
            // The position is read at click time, so the Quote sent matches the row's current
            // place rather than the place it was bound at.
            listener.onResult(getCurrency(holder.getAdapterPosition()));
        }
    }

    @Override
    public void onBindViewHolder(CurrencyViewHolder holder, int position) {
        holder.titleView.setText(this.getCurrency(position).getSymbol());
        holder.descriptionView.setText(this.getCurrency(position).getName());

        holder.radio.setValue(this.getCurrency(position).getSymbol().equals(this.selectedCode));
    }

    @Override
    public CurrencyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // viewType is the layout resource id returned by getItemViewType, so it is inflated
        // directly.
        return new CurrencyViewHolder(inflater.inflate(viewType, parent, false));
    }

    @Override
    public void onViewAttachedToWindow(CurrencyViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // Set on each attach because the detach handler below clears it, so only rows on screen
        // respond to clicks.
        holder.rootView.setOnClickListener(v -> onCurrencyClick(holder, v));
    }

    @Override
    public void onViewDetachedFromWindow(CurrencyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        if (holder.rootView != null && holder.rootView.hasOnClickListeners()) {
            holder.rootView.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        if (this.currencies == null) {
            return 0;
        }
        return this.currencies.size();
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.currency_picker_list_item;
    }

    static class CurrencyViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView;
        TextView descriptionView;
        AlertRadioView radio;

        CurrencyViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.titleView = itemView.findViewById(R.id.title);
            this.descriptionView = itemView.findViewById(R.id.description);
            this.radio = itemView.findViewById(R.id.radio);
        }
    }
}
