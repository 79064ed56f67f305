package app.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

import app.core.AdapterUpdateBridge;
import app.model.MarketShare;
import app.util.LogUtil;

import market.MarketListRefreshable;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import java.util.ArrayList;

/**
 * Lists market share rows under one header at adapter position 0. List item i sits at position i +
 * 1.
 */
public class MarketAdapter extends RecyclerView.g_2<RecyclerView.d0_2>
{
    private final ba.a_2 disposables;
    private final StrongRecyclerView recyclerView;
    private final MarketListRefreshable listener;

    /**
     * View type 1 is the market row. Position 0 gets type 2, which inflates the title layout.
     */
    private final int viewTypeTitle = 1;

    private ArrayList<MarketShare> items;

    private LayoutInflater inflater;

    public MarketAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, MarketListRefreshable listener, ba.a_2 disposables)
    {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    @Override
    public int l()
    {
        if (items == null)
            return 0;
        // One extra slot for the header, so 3 items give 4 positions. A null list gives 0, so the
        // header is not shown either.
        return items.size() + 1;
    }

    private MarketShare getItem(int position)
    {
        // Maps adapter position to list index, so position 1 reads index 0. Position 0 is the
        // header and has no item.
        return items.get((position - 1));
    }

    @Override
    public long m(int position)
    {
        return getItem(position -1).hashCode();
    }

    private void applyDiff(ArrayList items, f_2.c_2 result)
    {
        // Sizes are compared before items is replaced. A null list counts as 0.
        boolean countChanged = (this.items == null ? 0 : this.items.size()) != (items == null ? 0 : items.size());

        // The new list is stored even with no layout manager, in which case no change events are
        // sent.
        this.items = items;

        if (recyclerView != null && recyclerView.getLayoutManager() != null)
        {
            // Scroll state is saved before the updates are dispatched and restored after, so
            // inserted or moved rows don't shift the visible position.
            Parcelable filsthte = recyclerView.getLayoutManager().d1();

            result.d(new AdapterUpdateBridge(this)
            {
                // shift by one for the title row at position 0
                @Override
                public int offsetPosition(int position)
                {
                    return position + 1;
                }
            });

            recyclerView.getLayoutManager().c1(filsthte);
        }

        // The listener hears only about size changes, not about updates that change content alone.
        if (countChanged)
            listener.onItemCountChanged();
    }

    @Override
    public RecyclerView.d0_2 C(ViewGroup parent, int viewType)
    {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        if (viewType == viewTypeTitle)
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
    public void A(RecyclerView.d0_2 holder, int pos)
    {
        // Only market rows are bound. The header has nothing to fill.
        if (holder instanceof MarketViewHolder && n(pos) == viewTypeTitle)
        {
            MarketViewHolder h = (MarketViewHolder) holder;

            h.pairText.setText(getItem(pos).getPair());
            h.buyPercentText.setText(h.itemView.getResources().getString(R.string.percent, getItem(pos).getBuyPercent()));
            h.sellPercentText.setText(h.itemView.getResources().getString(R.string.percent, getItem(pos).getSellPercent()));

            LinearLayout.LayoutParams buyLayoutParams = (LinearLayout.LayoutParams) h.buyBar.getLayoutParams();
            // Weights are the raw percentages, so 70 and 30 split the weighted space 70:30 between
            // the two bars.
            buyLayoutParams.weight = getItem(pos).getBuyPercent();
            h.buyBar.setLayoutParams(buyLayoutParams);

            LinearLayout.LayoutParams sellLayoutParams = (LinearLayout.LayoutParams) h.sellBar.getLayoutParams();
            sellLayoutParams.weight = getItem(pos).getSellPercent();
            h.sellBar.setLayoutParams(sellLayoutParams);
        }
    }

    /**
     * Rows are matched by pair name, and only the buy percent is compared. A null list counts as
     * empty.
     */
    private class MarketDiffCallback extends f_2.b_2
    {
        private final ArrayList<MarketShare> newItems;
        private final ArrayList<MarketShare> oldItems;

        MarketDiffCallback(ArrayList<MarketShare> oldItems, ArrayList<MarketShare> newItems)
        {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public int d()
        {
            return newItems == null ? 0 : newItems.size();
        }

        @Override
        public int e()
        {
            return oldItems == null ? 0 : oldItems.size();
        }

        @Override
        public boolean a(int oldItemPosition, int newItemPosition)
        {
            return oldItems.get(oldItemPosition).getBuyPercent() == newItems.get(newItemPosition).getBuyPercent();
        }

        @Override
        public boolean b(int oldItemPosition, int newItemPosition)
        {
            return oldItems.get(oldItemPosition).getPair().equals(newItems.get(newItemPosition).getPair());
        }
    }

    static class TitleViewHolder extends RecyclerView.d0_2
    {
        TitleViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    static class MarketViewHolder extends RecyclerView.d0_2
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

    public void setItems(final ArrayList<MarketShare> s_items)
    {
        // An empty old list makes the first call diff against nothing, so every row arrives as an
        // insertion.
        if (items == null)
            items = new ArrayList<>();

        // The diff result goes to applyDiff with the same list it was built from, and errors are
        // only logged. The subscription is added to disposables.
        disposables.a(y9.c_2.d(new MarketDiffCallback(items, s_items))
            .e(f_2::a)
            .k(oa.a_2.a())
            .f(aa.a_2.a())
            .h(result -> applyDiff(s_items, result), LogUtil::logError));
    }

    @Override
    public int n(int position)
    {
        // Position 0 is the header type. Every other position is a market row.
        if (position == 0)
            return 2;
        return 1;
    }
}
