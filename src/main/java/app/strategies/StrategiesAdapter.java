/*
 * Binds Lesson rows and forwards taps to a LessonClickListener. Its private list is filled from
 * the presenter's pages, and each change is announced to match the page: a full reset for a new
 * first page, a range insert for later pages.
 */
package app.strategies;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wellelia.roboforex.R;

import app.model.Lesson;
import app.strategies.contract.LessonClickListener;
import app.util.AppUtils;

import java.util.ArrayList;

/**
 * One row per strategy: title, first timeframe and date. setItems replaces the list with a first
 * page, appendItems adds the next one.
 */
public class StrategiesAdapter extends RecyclerView.Adapter<StrategiesAdapter.LessonHolder> {

    /**
     * setItems and appendItems copy elements into this list, so later changes to the caller's list
     * do not reach the adapter.
     */
    private final ArrayList<Lesson> items = new ArrayList<>();
    /**
     * Not final: when it is null, the first onCreateViewHolder takes an inflater from the parent's
     * context.
     */
    private LayoutInflater inflater;
    private final LessonClickListener listener;

    public StrategiesAdapter(LayoutInflater inflater, LessonClickListener listener) {
        this.inflater = inflater;
        this.listener = listener;
    }

    public void setItems(ArrayList<Lesson> lessons) {
        items.clear();
        items.addAll(lessons);
        notifyDataSetChanged();
    }

    public void appendItems(ArrayList<Lesson> lessons) {
        // The old size becomes the first inserted position. With 20 rows and 5 new ones the call
        // is notifyItemRangeInserted(20, 5), and an empty page inserts nothing.
        int start = items.size();
        items.addAll(lessons);
        notifyItemRangeInserted(start, lessons.size());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public LessonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        return new LessonHolder(inflater.inflate(R.layout.strategies_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LessonHolder holder, int position) {
        Lesson lesson = items.get(position);
        holder.titleView.setText(AppUtils.htmlToText(lesson.getTitle()));
        // Only the first timeframe is shown, as on the strategy screen.
        String[] timeframes = lesson.getTimeframes();
        // A null or empty array sets the text to empty, so a recycled row does not keep the
        // previous row's timeframe.
        holder.timeframeView.setText(timeframes != null && timeframes.length > 0 ? timeframes[0] : "");
        holder.dateView.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", lesson.getCreatedAt()));
        // The listener is set again on every bind, so a recycled row opens the lesson it shows
        // now.
        holder.itemView.setOnClickListener(v -> listener.openLesson(lesson));
    }

    static class LessonHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView timeframeView;
        final TextView dateView;

        LessonHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            timeframeView = itemView.findViewById(R.id.timeframe);
            dateView = itemView.findViewById(R.id.date);
        }
    }
}
