package app.adapters;

import android.os.Parcelable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.f_2;

import app.model.Quote;
import app.util.AppUtils;
import app.util.LogUtil;

import currency.UpdateListener;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each quote with a note converted against the selected quote. Rows are keyed by symbol.
 */
public class CurrencyTableAdapter extends RecyclerView.g_2<CurrencyTableAdapter.CurrencyViewHolder>
{
    private List<Quote> currencies;

    private final ba.a_2 disposables;

    private LayoutInflater inflater;

    private final UpdateListener listener;

    private Quote selectedItem;

    private final StrongRecyclerView recyclerView;

    public CurrencyTableAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, UpdateListener listener, ba.a_2 disposables)
    {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.disposables = disposables;
    }

    @Override
    public int l()
    {
        if (currencies == null)
            return 0;
        return currencies.size();
    }

    @Override
    public int n(int position)
    {
        // The layout id doubles as the view type, so C inflates viewType directly.
        return R.layout.currency_table_list_item;
    }

    @Override
    public void A(final CurrencyViewHolder holder, final int pos)
    {
        holder.titleText.setText(getItem(pos).getSymbol());
        holder.descriptionText.setText(getItem(pos).getName());

        if (getItem(pos).getNote() != null)
            holder.valueText.setText(getItem(pos).getNote());

        // A null or empty note shows as a dash.
        if (getItem(pos).getNote() == null || getItem(pos).getNote().equals(""))
            holder.valueText.setText("-");
    }

    @Override
    public CurrencyViewHolder C(ViewGroup parent, int viewType)
    {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());

        View view = inflater.inflate(viewType, parent, false);

        return new CurrencyViewHolder(view);
    }

    static class CurrencyViewHolder extends RecyclerView.d0_2
    {
        View itemView;

        TextView titleText;
        TextView descriptionText;
        TextView valueText;

        CurrencyViewHolder(View itemView)
        {
            super(itemView);

            this.itemView = itemView;

            this.titleText = itemView.findViewById(R.id.title);
            this.descriptionText = itemView.findViewById(R.id.description);
            this.valueText = itemView.findViewById(R.id.value);
        }
    }

    /**
     * Rows match by symbol. Contents are equal only when both note and price are equal.
     */
    private class CurrencyDiffCallback extends f_2.b_2
    {
        private final List<Quote> newList;
        private final List<Quote> oldList;

        CurrencyDiffCallback(List<Quote> oldList, List<Quote> newList)
        {
            this.oldList = oldList;
            this.newList = newList;
        }

        @Override
        public int d()
        {
            return newList == null ? 0 : newList.size();
        }

        @Override
        public int e()
        {
            return oldList == null ? 0 : oldList.size();
        }

        @Override
        public boolean a(int oldItemPosition, int newItemPosition)
        {
            return oldList.get(oldItemPosition).getNote().equals(newList.get(newItemPosition).getNote()) && oldList.get(oldItemPosition).getPrice().equals(newList.get(newItemPosition).getPrice());
        }

        @Override
        public boolean b(int oldItemPosition, int newItemPosition)
        {
            return oldList.get(oldItemPosition).getSymbol().equals(newList.get(newItemPosition).getSymbol());
        }

        public List<Quote> getNewList()
        {
            return newList;
        }
    }

    private y9.m_2<CurrencyDiffCallback> calculateDiff(List list)
    {
        // The old list is currencies as it stands when the chain reaches this step.
        return y9.i_2.f(new CurrencyTableAdapter.CurrencyDiffCallback(currencies, list));
    }

    private y9.i_2<List<Quote>> buildDiffSource(List<Quote> s_items)
    {
        return y9.i_2.b(emitter -> fillAndEmit(s_items, emitter));
    }

    /**
     * Notes are written to the copy() results, not to the entries of s_items. selectedItem must be
     * set before a non-empty list arrives. A null or empty list emits an empty list.
     */
    private void fillAndEmit(List s_items, y9.j_2 emitter) {
        List<Quote> items = new ArrayList<>();

        if (s_items != null && s_items.size() > 0) {
            for (int i = 0; i < s_items.size(); i++) {
                items.add(((Quote) s_items.get(i)).copy());
            }
        }

        for (Quote i : items)
            i.setNote(AppUtils.convertAmount("1", selectedItem.getPrice(), i.getPrice()));

        emitter.a(items);
    }

    /**
     * Keeps the diff paired with the list it was computed from, so applyResult stores exactly that
     * list.
     */
    private static Pair computeDiff(CurrencyTableAdapter.CurrencyDiffCallback source)
    {
        f_2.c_2 result = f_2.a(source);
        return new Pair(result, source.getNewList());
    }

    private void applyResult(Pair res)
    {
        // Data is replaced before the updates are dispatched, so binds they trigger read the new
        // list.
        currencies = (List) res.second;

        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            // Scroll state is saved and restored around the update so the position stays put.
            Parcelable filsthte = recyclerView.getLayoutManager().d1();

            ((f_2.c_2) res.first).e(this);

            recyclerView.getLayoutManager().c1(filsthte);
        }

        if (listener != null)
            listener.onUpdated();
    }

    public void setItems(final List<Quote> s_items)
    {
        if (currencies == null)
            currencies = new ArrayList<>();

        // Order: copy and annotate, wrap in a diff callback, compute the diff, then apply. Errors
        // are only logged.
        this.disposables.a(buildDiffSource(s_items)
                .e(this::calculateDiff)
                .g(CurrencyTableAdapter::computeDiff)
                .l(oa.a_2.a())
                .h(aa.a_2.a())
                .j(this::applyResult, LogUtil::logError));
    }

    /**
     * Takes effect on the next setItems. Current rows keep their notes.
     */
    public void setSelectedItem(Quote item)
    {
        selectedItem = item;
    }

    private Quote getItem(int position)
    {
        return currencies.get(position);
    }
}
