/*
 * Shows one strategy article. The fragment asks its presenter to load, then switches between a
 * content panel, a loading panel and an error panel. On success it fills in a title and a
 * timeframe, and builds a body from parsed HTML elements. An RxJava Single turns the LabelText
 * list into one vertical LinearLayout of paragraphs, bullet items and images. The finished block
 * arrives on the main thread, where Picasso loads its images and the block is added to the content
 * layout. The panel indices 0, 1 and 2 set in bindViews are shared by every method that changes
 * state, so bindViews must run before any of them.
 */
package app.strategies;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.wellelia.main.code.views.AdjustableImageView;
import com.wellelia.roboforex.R;
import com.squareup.picasso.Picasso;

import app.util.AppUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.TabSwitcher;

import app.model.Article;
import app.model.LabelText;

import app.core.LayoutParamsFactory;
import app.core.PicassoImageTarget;

import presenter.PresenterWindowFragment;

import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.strategies.contract.StrategiesInfoPresenterApi;
import app.strategies.contract.StrategiesInfoView;

import java.util.List;

public class StrategiesInfoFragment extends PresenterWindowFragment<StrategiesInfoPresenterApi> implements StrategiesInfoView {

    private View rootView;

    /**
     * Index 0 is the scroll view holding content, 1 the loading bar and 2 the network error
     * layout.
     */
    private TabSwitcher stateSwitcher;
    private LinearLayout contentLayout;

    private TextView titleView;
    private TextView timeframeView;
    private TextView errorTitleView;

    /**
     * Clears earlier blocks first, so a reload replaces the body instead of appending a second
     * copy. The subscription is kept in getDisposables(), and any error raised while building goes
     * to showLoadError.
     */
    private void renderContent(List<LabelText> elements) {
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        getDisposables().add(createBlockObservable(elements)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addBlock, this::showLoadError));
    }

    /**
     * Defers buildBlocks until subscription. buildBlocks calls onSuccess only at its end, so an
     * exception thrown before that is delivered to the error handler instead.
     */
    private Single<ContentBlock> createBlockObservable(final List<LabelText> elements) {
        return Single.create(emitter -> buildBlocks(elements, emitter));
    }

    private void bindViews() {
        NestedScrollView scrollView = rootView.findViewById(R.id.scrollView);
        LinearLayout loadingBar = rootView.findViewById(R.id.loadingBar);
        LinearLayout networkErrorLayout = rootView.findViewById(R.id.network_error_layout);
        contentLayout = rootView.findViewById(R.id.contentView);
        errorTitleView = rootView.findViewById(R.id.error_title);

        Button reloadNetworkButton = rootView.findViewById(R.id.reload_network_button);
        reloadNetworkButton.setOnClickListener(this::onReloadClick);

        stateSwitcher = new TabSwitcher();
        stateSwitcher.addView(0, scrollView);
        stateSwitcher.addView(1, loadingBar);
        stateSwitcher.addView(2, networkErrorLayout);

        titleView = rootView.findViewById(R.id.title);
        timeframeView = rootView.findViewById(R.id.timeframe);
    }

    /**
     * Selects the content panel for a block whose view has been added to the layout.
     */
    private void showContentState(ContentBlock contentBlock) {
        stateSwitcher.selectTab(0);
        contentBlock.getView().post(null);
    }

    /**
     * The images SparseArray maps view id to URL for every img element. Each id is looked up
     * inside the block view and, when found, Picasso loads the URL into it, with the same drawable
     * used as placeholder and on failure.
     */
    private void addBlock(ContentBlock contentBlock) {
        if (contentBlock.getImages().size() > 0) {
            for (int i = 0; i < contentBlock.getImages().size(); i++) {
                int id = contentBlock.getImages().keyAt(i);
                String url = contentBlock.getImages().get(id);
                AdjustableImageView imageView = contentBlock.getView().findViewById(id);
                if (imageView != null) {
                    Picasso.get().load(url).into(new PicassoImageTarget()
                            .into(imageView)
                            .setPlaceholderResource(R.drawable.cap_image_anal)
                            .setErrorResource(R.drawable.cap_image_anal));
                }
            }
        }

        // Posted rather than called directly, so the switch to the content panel runs after the
        // addView below has completed on the main thread.
        contentBlock.getView().post(() -> showContentState(contentBlock));
        contentLayout.addView(contentBlock.getView(), LayoutParamsFactory.linearLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Logs the failure and shows the generic message on the error panel.
     */
    private void showLoadError(Throwable throwable) {
        LogUtil.logException(throwable);
        errorTitleView.setText(R.string.vote_condition_unknown);
        stateSwitcher.selectTab(2);
    }

    /**
     * The element text of an img entry is its URL, which is passed to the presenter.
     */
    private void onImageClick(LabelText element, View view) {
        getPresenter().showImage(element.getText());
    }

    /**
     * Every element goes into one block. Labels other than p, li and img add nothing, but they
     * still advance i.
     */
    private void buildBlocks(List<LabelText> elements, SingleEmitter<ContentBlock> emitter) {
        LinearLayout blockView = new LinearLayout(getActivity());
        blockView.setOrientation(LinearLayout.VERTICAL);
        blockView.setId(AppUtils.generateViewId());

        // Text size in sp read from preferences, 14 when unset. It applies to paragraphs and list
        // items alike.
        int currentTextSize = PrefsHelper.getInt("ARTICLES_FONT_SIZE", 14);
        // Available width in dp after subtracting 32. For example, a 360 dp screen leaves 328.
        int screenWidthDp = AppUtils.getScreenWidthDp() - 32;

        SparseArray<String> images = new SparseArray<>();
        int i = 0;
        for (LabelText contentElement : elements) {
            switch (contentElement.getLabel()) {
                case "p":
                    TextView paragraphView = new TextView(getActivity());
                    paragraphView.setId(AppUtils.generateViewId());
                    paragraphView.setText(AppUtils.fromHtml(contentElement.getText()));
                    paragraphView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, AppUtils.dpToPx(6), 0, AppUtils.dpToPx(6)));
                    paragraphView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    paragraphView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize);
                    paragraphView.setLineSpacing(1f, 1.15f);
                    blockView.addView(paragraphView);
                    break;
                case "li":
                    // A list item is a horizontal row: first a 4x4 dp dot with a 4 dp corner
                    // radius, placed 2 dp from the left and 8 dp from the top, then the text with
                    // an 8 dp left margin.
                    LinearLayout itemView = new LinearLayout(getActivity());
                    itemView.setId(AppUtils.generateViewId());
                    itemView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, AppUtils.dpToPx(3), 0, AppUtils.dpToPx(7)));
                    itemView.setOrientation(LinearLayout.HORIZONTAL);
                    View bulletView = new View(getActivity());
                    bulletView.setId(AppUtils.generateViewId());
                    bulletView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(AppUtils.dpToPx(4), AppUtils.dpToPx(4),
                            AppUtils.dpToPx(2), AppUtils.dpToPx(8), 0, 0));
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(AppUtils.dpToPx(4));
                    shape.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    bulletView.setBackground(shape);
                    itemView.addView(bulletView);
                    TextView elementView = new TextView(getActivity());
                    elementView.setId(AppUtils.generateViewId());
                    elementView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                            AppUtils.dpToPx(8), 0, 0, 0));
                    elementView.setLineSpacing(1f, 1.15f);
                    elementView.setText(AppUtils.fromHtml(contentElement.getText()));
                    elementView.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    elementView.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentTextSize);
                    itemView.addView(elementView);
                    blockView.addView(itemView);
                    break;
                case "img":
                    AdjustableImageView imageView = new AdjustableImageView(getActivity());
                    imageView.setId(AppUtils.generateViewId());
                    // The tag joins the label with the element's position in the full list. For
                    // example, an image that is the third element gets "img2".
                    imageView.setTag(contentElement.getLabel() + i);
                    imageView.setClickable(true);
                    imageView.setFocusable(true);
                    // Width is capped at 260 dp. With 328 dp available the image is 260 dp wide; a
                    // 280 dp screen leaves 248, which is used as is.
                    int width = screenWidthDp > 260 ? AppUtils.dpToPx(260) : AppUtils.dpToPx(screenWidthDp);
                    imageView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(width, ViewGroup.LayoutParams.WRAP_CONTENT,
                            0, AppUtils.dpToPx(12), 0, AppUtils.dpToPx(12)));
                    imageView.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCapImageBg));
                    imageView.setAdjustViewBounds(true);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    blockView.addView(imageView);
                    // Records the generated id with its URL so that addBlock can find this view
                    // again after the block is delivered.
                    images.put(imageView.getId(), contentElement.getText());
                    imageView.setOnClickListener((view) -> onImageClick(contentElement, view));
                    break;
            }
            i++;
        }

        // Emits the whole block once, after every element has been handled. An empty list still
        // emits an empty block.
        emitter.onSuccess(new ContentBlock(blockView, images));
    }

    /**
     * Shows the loading panel and asks the presenter to fetch again. The result comes back through
     * showStrategiesInfo or showError.
     */
    private void onReloadClick(View reloadBtn) {
        stateSwitcher.selectTab(1);
        getPresenter().openStrategy();
    }

    @Override
    public void showStrategiesInfo(Article info) {
        // Leaves the views untouched when isActivityAlive() reports false.
        if (!isActivityAlive()) {
            return;
        }

        try {
            titleView.setText(AppUtils.htmlToText(info.getTitle()));
            // Only the first tag is shown as the timeframe. With no tags, the view keeps its
            // previous text.
            if (info.getTags() != null && info.getTags().length > 0) {
                timeframeView.setText(AppUtils.htmlToText(info.getTags()[0]));
            }
            // An exception from text conversion, parsing or starting the render shows the error
            // panel and returns before the content panel is selected.
            renderContent(AppUtils.parseHtml(info.getSummary()));
        } catch (Exception ex) {
            ex.printStackTrace();
            errorTitleView.setText(R.string.vote_condition_unknown);
            stateSwitcher.selectTab(2);
            return;
        }

        stateSwitcher.selectTab(0);
    }

    @Override
    public void showError(int resId) {
        errorTitleView.setText(resId);
        stateSwitcher.selectTab(2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_strategies_info, container, false);
        setHasOptionsMenu(true);
        bindViews();

        // The loading panel stays visible until the presenter calls back with content or an error.
        stateSwitcher.selectTab(1);
        getPresenter().load();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stateSwitcher = null;
    }

    /**
     * Pairs a built view with its image id-to-URL map, so both are carried together from
     * buildBlocks to addBlock.
     */
    private class ContentBlock {

        private final View view;
        private final SparseArray<String> images;

        ContentBlock(final View view, final SparseArray<String> images) {
            this.view = view;
            this.images = images;
        }

        View getView() {
            return view;
        }

        SparseArray<String> getImages() {
            return images;
        }
    }
}
