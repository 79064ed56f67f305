/*
 * Shows a market list whose first row is a title, followed by one row per share. Each share row
 * holds a name, buy and sell percentages, and two bars weighted by those values. setItems computes
 * a DiffUtil diff between the shown list and the new one on the computation scheduler. applyDiff
 * then installs the new list on the main thread, shifting every diff position by one to account
 * for the title row. When the number of shares changes, applyDiff asks the listener to update its
 * item decoration.
 */
package app.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import app.core.AdapterUpdateBridge;
import app.model.MarketShare;
import app.util.LogUtil;

import app.contract.MarketListRefreshable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import java.util.ArrayList;

public class MarketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private final CompositeDisposable disposables;
    private final StrongRecyclerView recyclerView;
    private final MarketListRefreshable listener;

    /**
     * View type for share rows; getItemViewType returns 2 for the title row.
     */
    private final int viewTypeMarket = 1;

    /**
     * Null until the first setItems, and while it is null not even the title row is shown.
     */
    private ArrayList<MarketShare> items;

    private LayoutInflater inflater;

    public MarketAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, MarketListRefreshable listener, CompositeDisposable disposables)
    {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    @Override
    public int getItemCount()
    {
        if (items == null)
            return 0;
        // One extra row for the title, e.g. 3 shares give 4 rows.
        return items.size() + 1;
    }

    private MarketShare getItem(int position)
    {
        // Adapter positions start at the title, so position 1 is share 0; only share rows may call
        // this.
        return items.get((position - 1));
    }

    @Override
    public long getItemId(int position)
    {
        // The id comes from the share's hashCode at that adapter position.
        return getItem(position).hashCode();
    }

    private void applyDiff(ArrayList<MarketShare> items, DiffUtil.DiffResult result)
    {
        // Sizes are compared before the swap, e.g. 3 to 5 shares is true while 3 to 3 is false
        // even if names differ.
        boolean countChanged = (this.items == null ? 0 : this.items.size()) != (items == null ? 0 : items.size());

        // Swapped before dispatch so any rebinds read the new shares.
        this.items = items;

        if (recyclerView != null && recyclerView.getLayoutManager() != null)
        {
            Parcelable listState = recyclerView.getLayoutManager().onSaveInstanceState();

            // Diff positions index the share list; mapPosition turns share index 0 into adapter
            // row 1, and so on.
            result.dispatchUpdatesTo(new AdapterUpdateBridge(this)
            {
                // shift by one for the title row at position 0
                @Override
                public int mapPosition(int position)
                {
                    return position + 1;
                }
            });

            // Restoring the saved state keeps the scroll position the updates would otherwise
            // shift.
            recyclerView.getLayoutManager().onRestoreInstanceState(listState);
        }

        if (countChanged)
            listener.updateItemDecoration();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        // Every other type, here only the title's 2, gets the title layout.
        if (viewType == viewTypeMarket)
        {
            View view = inflater.inflate(R.layout.market_list_item, parent, false);

            return new MarketViewHolder(view);
        }
        else
        {
            View view = inflater.inflate(R.layout.market_title_item, parent, false);

            return new TitleViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos)
    {
        // The title row passes neither check and binds nothing.
        if (holder instanceof MarketViewHolder && getItemViewType(pos) == viewTypeMarket)
        {
            MarketViewHolder h = (MarketViewHolder) holder;

            h.pairText.setText(getItem(pos).getName());
            h.buyPercentText.setText(h.itemView.getResources().getString(R.string.percent, getItem(pos).getPercent()));
            h.sellPercentText.setText(h.itemView.getResources().getString(R.string.percent, getItem(pos).getRemaining()));

            LinearLayout.LayoutParams buyLayoutParams = (LinearLayout.LayoutParams) h.buyBar.getLayoutParams();
            // The buy weight is the percent and the sell weight is the remaining value, so the two
            // bars share their LinearLayout parent in that ratio.
            buyLayoutParams.weight = getItem(pos).getPercent();
            h.buyBar.setLayoutParams(buyLayoutParams);

            LinearLayout.LayoutParams sellLayoutParams = (LinearLayout.LayoutParams) h.sellBar.getLayoutParams();
            sellLayoutParams.weight = getItem(pos).getRemaining();
            h.sellBar.setLayoutParams(sellLayoutParams);
        }
    }

    /**
     * Shares match by name; contents count as equal when getPercent is equal, compared with ==.
     */
    private class MarketDiffCallback extends DiffUtil.Callback
    {
        private final ArrayList<MarketShare> newItems;
        private final ArrayList<MarketShare> oldItems;

        MarketDiffCallback(ArrayList<MarketShare> oldItems, ArrayList<MarketShare> newItems)
        {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int getNewListSize()
        {
            return newItems == null ? 0 : newItems.size();
        }

        @Override
        public int getOldListSize()
        {
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
        {
            return oldItems.get(oldItemPosition).getPercent() == newItems.get(newItemPosition).getPercent();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
        {
            return oldItems.get(oldItemPosition).getName().equals(newItems.get(newItemPosition).getName());
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder
    {
        TitleViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    static class MarketViewHolder extends RecyclerView.ViewHolder
    {
        View itemView;

        TextView pairText;
        View buyBar;
        View sellBar;
        TextView buyPercentText;
        TextView sellPercentText;

        MarketViewHolder(View itemView)
        {
            super(itemView);

             this.itemView   = itemView;

            this.pairText = itemView.findViewById(R.id.pair);

            this.buyBar = itemView.findViewById(R.id.buyPercents);
            this.sellBar = itemView.findViewById(R.id.sellPercents);

            this.buyPercentText = itemView.findViewById(R.id.buyPercentsText);
            this.sellPercentText = itemView.findViewById(R.id.sellPercentsText);
        }
    }

    public void setItems(final ArrayList<MarketShare> newItems)
    {
        if (items == null)
            items = new ArrayList<>();

        // The callback captures the current items on the calling thread, and only the diff
        // calculation runs on the computation scheduler.
        disposables.add(Single.just(new MarketDiffCallback(items, newItems))
            .map(DiffUtil::calculateDiff)
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(result -> applyDiff(newItems, result), LogUtil::logException));
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only position 0 is the title.
        if (position == 0)
            return 2;
        return 1;
    }
}
