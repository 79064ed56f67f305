/*
 * Shows a paged list of video Profile entries with a trailing progress row until the list is
 * marked ended. loadFirst diffs the current items against a full new list on the computation
 * scheduler, and applyDiff installs that list on the main thread. loadMore builds the current
 * items plus the new page and sends the combined list through loadFirst. Thumbnails are fetched
 * with Picasso at a size class picked once from the screen width. A click on a row's play area
 * hands its Profile to VideoListener.
 */
package app.adapters;

import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.wellelia.main.code.views.StrongRecyclerView;
import com.wellelia.roboforex.R;
import com.squareup.picasso.Picasso;

import app.callback.FilterListCallback;
import app.util.AppUtils;
import app.util.LogUtil;
import app.model.Profile;
import app.core.AdapterUpdateBridge;
import app.core.PicassoImageTarget;
import app.contract.VideoListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class VideoAnalysisAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements FilterListCallback {
    /**
     * Null until the first diff is applied and replaced only in applyDiff.
     */
    private List<Profile> items;
    private final VideoListener listener;
    private final CompositeDisposable disposables;
    private LayoutInflater inflater;
    private final StrongRecyclerView recyclerView;
    private boolean endReached = false;
    /**
     * Size class placed into each thumbnail address; set once in the constructor.
     */
    private String thumbQuality = "mqdefault";

    public VideoAnalysisAdapter(LayoutInflater inflater, StrongRecyclerView recyclerView, VideoListener videoListener, CompositeDisposable disposables) {
        this.inflater = inflater;
        this.recyclerView = recyclerView;
        this.listener = videoListener;
        this.disposables = disposables;
        // Pick the thumbnail size that fits the screen width
        int screenWidthDp = AppUtils.dpToPx(AppUtils.getScreenWidthDp());
        // The width from getScreenWidthDp passes through dpToPx before these thresholds. Example:
        // a value of 700 picks sddefault, and values below 320 keep mqdefault.
        if (screenWidthDp >= 1100) {
            thumbQuality = "maxresdefault";
        } else if (screenWidthDp >= 600) {
            thumbQuality = "sddefault";
        } else if (screenWidthDp >= 480) {
            thumbQuality = "hqdefault";
        } else if (screenWidthDp >= 320) {
            thumbQuality = "mqdefault";
        }
    }

    private Profile getItem(int position) {
        return items.get(position);
    }

    /**
     * Emits a new list, so items stays unchanged until applyDiff installs the combined one.
     */
    private Single<ArrayList<Profile>> appendAsync(List<Profile> list) {
        return Single.create(emitter -> emitAppended(list, emitter));
    }

    /**
     * Rows are the same video when their ids match. Contents match when title, thumbnail URL,
     * start date and end date all match, otherwise the row is rebound.
     */
    private static class VideoDiffCallback extends DiffUtil.Callback {
        private final List<Profile> newItems, oldItems;

        VideoDiffCallback(List<Profile> oldItems, List<Profile> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getTitle().equals(newItems.get(newItemPosition).getTitle())
                    && oldItems.get(oldItemPosition).getThumbUrl().equals(newItems.get(newItemPosition).getThumbUrl())
                    && oldItems.get(oldItemPosition).getStartDate().equals(newItems.get(newItemPosition).getStartDate())
                    && oldItems.get(oldItemPosition).getEndDate().equals(newItems.get(newItemPosition).getEndDate());
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            return oldItems.get(oldItemPosition).getId().equals(newItems.get(newItemPosition).getId());
        }

        @Override
        public int getNewListSize() {
            // A null list counts as empty, so a first load turns every row into an insertion.
            return newItems != null ? newItems.size() : 0;
        }

        @Override
        public int getOldListSize() {
            return oldItems != null ? oldItems.size() : 0;
        }
    }

    // Swaps in the new list and dispatches the diff while keeping the scroll position
    private void applyDiff(ArrayList<Profile> items
            , DiffUtil.DiffResult diffResult) {
        // items is set before dispatching, so the adapter calls made by the diff see the new rows.
        // The layout state saved before and restored after keeps the scroll position.
        this.items = items;
        if (recyclerView != null && recyclerView.getLayoutManager() != null) {
            Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
            diffResult.dispatchUpdatesTo(new AdapterUpdateBridge(this));
            recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
        }
        if (listener != null) {
            // onListUpdated runs after every apply, whether or not any row changed.
            listener.onListUpdated();
        }
    }

    private void emitAppended(List<Profile> list, SingleEmitter<ArrayList<Profile>> emitter) {
        // Copying relies on items already set by an earlier loadFirst, since the copy constructor
        // needs a list.
        ArrayList<Profile> result = new ArrayList<>(items);
        result.addAll(list);
        emitter.onSuccess(result);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The progress row, type 2, is not bound.
        if (!(holder instanceof VideoAnalysisAdapter.VideoHolder) || getItemViewType(i) != 1) {
            return;
        }

        VideoAnalysisAdapter.VideoHolder videoHolder = (VideoAnalysisAdapter.VideoHolder) holder;
        videoHolder.titleView.setText(AppUtils.htmlToText(getItem(i).getTitle()));
        videoHolder.pairsView.setText(AppUtils.htmlToText(getItem(i).getPairs()));
        // Start and end dates go through AppUtils.formatDate with the two patterns and are shown
        // joined by a dash with spaces on both sides.
        String start = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", getItem(i).getStartDate());
        String end = AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMM yyyy", getItem(i).getEndDate());
        videoHolder.dateView.setText(start + "   \u2014   " + end);
        // The thumbnail URL only gates the load; the image address is built from the video id and
        // thumbQuality. Rows without a URL show the placeholder.
        if (getItem(i).getThumbUrl() != null && !getItem(i).getThumbUrl().equals("")) {
            PicassoImageTarget into = new PicassoImageTarget()
                    .into(videoHolder.thumbView)
                    .setPlaceholderResource(R.drawable.cap_video_anal)
                    .setErrorResource(R.drawable.cap_video_anal);
            String url = "https://img.youtube.com/vi/" + getItem(i).getVideoId() + "/" + thumbQuality + ".jpg";
            // The image is resized to 320 by 180 dp in pixels and center-cropped. The target shows
            // the placeholder while loading and on error.
            Picasso.get()
                    .load(url)
                    .resize(AppUtils.dpToPx(320.0F), AppUtils.dpToPx(180.0F))
                    .centerCrop()
                    .into(into);
        } else {
            videoHolder.thumbView.setImageResource(R.drawable.cap_video_anal);
        }
        // The click listener is rebound each time, so a reused holder passes the Profile it now
        // shows.
        videoHolder.bind(getItem(i), listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.getContext());
        }
        // Only view type 2 gives the progress row; every other type gives a video row.
        return viewType != 2 ? new VideoAnalysisAdapter.VideoHolder(inflater.inflate(R.layout.video_anal_list_item, viewGroup, false)) :
                new VideoAnalysisAdapter.VideoProgressHolder(inflater.inflate(R.layout.list_progressbar, viewGroup, false));
    }

    @Override
    public void loadFirst(ArrayList<Profile> list) {
        // The callback is built on the calling thread, so its old side is items at call time. The
        // given list then replaces items as is, with no merge step.
        disposables.add(Observable.just(new VideoDiffCallback(items, list))
                .map(DiffUtil::calculateDiff)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(diffResult -> applyDiff(list, diffResult), LogUtil::logException));
    }

    @Override
    public boolean isEndReached() {
        return endReached;
    }

    @Override
    public void loadMore(ArrayList<Profile> list) {
        // An empty or null page ends the list instead of appending.
        if (list == null || list.size() == 0) {
            setEndReached(true);
            return;
        }
        // The combined list reaches loadFirst on the computation thread without observeOn, since
        // loadFirst does its own scheduling and applies on the main thread. Errors on this path
        // are printed rather than logged.
        disposables.add(appendAsync(list)
                .subscribeOn(Schedulers.computation())
                .subscribe(this::loadFirst
                        , Throwable::printStackTrace));
    }

    @Override
    public void setEndReached(boolean loadingEnded) {
        // Notifies only on the change to ended with rows present, which removes the progress row
        // at position items.size().
        if (!endReached && loadingEnded && items != null && items.size() > 0) {
            notifyItemRemoved(items.size());
        }
        endReached = loadingEnded;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        // Example: 15 videos while still loading give 16 rows.
        return items.size() + (endReached ? 0 : 1);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).hashCode();
    }

    @Override
    public int getItemViewType(int position) {
        // Position items.size() is the progress row only while loading; every other position is a
        // video.
        if (!endReached && position == items.size()) {
            return 2;
        }
        return 1;
    }

    static class VideoHolder extends RecyclerView.ViewHolder {
        View root;
        FrameLayout playContainer;
        TextView titleView, pairsView, dateView;
        ImageView thumbView, playIcon;
        ProgressBar progressBar;

        VideoHolder(View view) {
            super(view);
            root = view;
            playContainer = view.findViewById(R.id.playVideoView);
            titleView = view.findViewById(R.id.titleView);
            pairsView = view.findViewById(R.id.pairsView);
            dateView = view.findViewById(R.id.dateValueView);
            thumbView = view.findViewById(R.id.imageView);
            playIcon = view.findViewById(R.id.playImageView);
            progressBar = view.findViewById(R.id.progressBar1);
        }

        void bind(Profile profile, VideoListener listener) {
            // Only the play container reacts to clicks, and it passes the whole Profile.
            playContainer.setOnClickListener(v -> onPlayClick(listener, profile, v));
        }

        private static void onPlayClick(VideoListener listener, Profile profile, View v) {
            if (listener != null) {
                listener.onPlayClicked(profile);
            }
        }
    }

    static class VideoProgressHolder extends RecyclerView.ViewHolder {
        VideoProgressHolder(View view) {
            super(view);
        }
    }
}
