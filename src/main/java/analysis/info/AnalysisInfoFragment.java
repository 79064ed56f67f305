/*
 * Shows one market analysis item and lets the user retry, open images and open a chart link. The
 * presenter calls showAnalysis, which fills the date, title and pair, parses the HTML body into
 * LabelText blocks and builds a view tree on an io thread through an RxJava Single. The result is
 * attached on the main thread, with images queued through Picasso, while bindAnalysis fills two
 * tables of trade levels. A TabSwitcher holds three panes: content (0), loading (1) and error (2).
 * onCreateView must run first, because it sets rootView and viewState, which every other method
 * reads.
 */
package analysis.info;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import com.wellelia.main.code.views.AdjustableImageView;
import com.wellelia.roboforex.R;
import com.squareup.picasso.Picasso;

import analysis.info.contract.AnalysisInfoPresenter;
import analysis.info.contract.AnalysisInfoView;
import app.core.LayoutParamsFactory;
import app.core.MetaTraderLinks;
import app.core.PicassoImageTarget;
import app.model.AnalysisInfo;
import app.model.LabelText;
import presenter.PresenterWindowFragment;
import app.util.AppUtils;
import app.util.LogUtil;
import app.util.PrefsHelper;
import app.util.TabSwitcher;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class AnalysisInfoFragment extends PresenterWindowFragment<AnalysisInfoPresenter> implements AnalysisInfoView {

    /**
     * Container that receives the built content tree; loadContentBlocks empties it before each new
     * build.
     */
    private LinearLayout contentLayout;
    private View rootView;
    private TextView dateView;
    private TextView titleView;
    private TextView errorTitleView;
    private TextView timeView;

    private TextView subtitlePairView;

    /**
     * Pane selector: index 0 is the scroll view, 1 the loading bar, 2 the network error layout;
     * onDestroy sets it to null.
     */
    private TabSwitcher viewState;

    /**
     * Clearing first keeps a reload from stacking a second copy of the content; the tree is built
     * on Schedulers.io() and handed back on the main thread, and the subscription goes into
     * getDisposables().
     */
    private void loadContentBlocks(List<LabelText> contents) {
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        getDisposables().add(buildContentObservable(contents)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::addContent, this::onLoadError));
    }

    /**
     * Single.create runs nothing until subscription, so buildContentView runs on whatever
     * scheduler the caller set, which is io in loadContentBlocks.
     */
    private Single<RenderedContent> buildContentObservable(final List<LabelText> contents) {
        return Single.create((o) -> buildContentView(contents, o));
    }

    /**
     * Non-empty text is shown; an empty string hides the whole row box and, if given, its divider;
     * the first row of each table passes a null divider; text must be non-null, since equals is
     * called on it.
     */
    private void setTextOrHide(View box, View divider, TextView textView, String text) {
        if (!text.equals(""))
            textView.setText(text);
        else {
            box.setVisibility(View.GONE);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the main and alternative scenario tables from the fields of the analysis, one row per
     * field; the tables are only ever switched to VISIBLE here, and any exception stops binding at
     * that point without being logged.
     */
    private void bindAnalysis(AnalysisInfo a) {
        try {
            View firstTableDiv =  rootView.findViewById(R.id.firstTableDivider);
            FrameLayout firstTableTitle = rootView.findViewById(R.id.firstTableTitle);
            View firstTableTable = rootView.findViewById(R.id.firstTable);

            setTextOrHide(rootView.findViewById(R.id.recommendationBox), null, rootView.findViewById(R.id.recommendation), a.getRecommendation());
            setTextOrHide(rootView.findViewById(R.id.entryPointBox), rootView.findViewById(R.id.entryPointBoxDiv), rootView.findViewById(R.id.entryPoint), a.getEntryPoint());
            setTextOrHide(rootView.findViewById(R.id.takeProfitBox), rootView.findViewById(R.id.takeProfitBoxDiv), rootView.findViewById(R.id.takeProfit), a.getTakeProfit());
            setTextOrHide(rootView.findViewById(R.id.stopLossBox), rootView.findViewById(R.id.stopLossBoxDiv), rootView.findViewById(R.id.stopLoss), a.getStopLoss());
            setTextOrHide(rootView.findViewById(R.id.keyLevelsBox), rootView.findViewById(R.id.keyLevelsBoxDiv), rootView.findViewById(R.id.keyLevels), a.getKeyLevels());
            setTextOrHide(rootView.findViewById(R.id.pivotPointBox), rootView.findViewById(R.id.pivotPointBoxDiv), rootView.findViewById(R.id.pivotPoint), a.getPivotPoint());

            // A table is shown if at least one of its six fields is non-empty; for example, if
            // only the stop loss is non-empty, the table appears with just the stop loss row,
            // since the other five rows were hidden above.
            if (
                    !a.getRecommendation().equals("") ||
                            !a.getEntryPoint().equals("") ||
                            !a.getTakeProfit().equals("") ||
                            !a.getStopLoss().equals("") ||
                            !a.getKeyLevels().equals("") ||
                            !a.getPivotPoint().equals("")) {

                firstTableDiv.setVisibility(View.VISIBLE);
                firstTableTitle.setVisibility(View.VISIBLE);
                firstTableTable.setVisibility(View.VISIBLE);
            }


            View secondTableDiv = rootView.findViewById(R.id.secondTableDivider);
            FrameLayout secondTableTitle = rootView.findViewById(R.id.secondTableTitle);
            View secondTableTable = rootView.findViewById(R.id.secondTable);

            setTextOrHide(rootView.findViewById(R.id.altRecommendationBox), null, rootView.findViewById(R.id.altRecommendation), a.getAltRecommendation());
            setTextOrHide(rootView.findViewById(R.id.altEntryPointBox), rootView.findViewById(R.id.altEntryPointBoxDiv), rootView.findViewById(R.id.altEntryPoint), a.getAltEntryPoint());
            setTextOrHide(rootView.findViewById(R.id.altTakeProfitBox), rootView.findViewById(R.id.altTakeProfitBoxDiv), rootView.findViewById(R.id.altTakeProfit), a.getAltTakeProfit());
            setTextOrHide(rootView.findViewById(R.id.altStopLossBox), rootView.findViewById(R.id.altStopLossBoxDiv), rootView.findViewById(R.id.altStopLoss), a.getAltStopLoss());
            setTextOrHide(rootView.findViewById(R.id.altKeyLevelsBox), rootView.findViewById(R.id.altKeyLevelsBoxDiv), rootView.findViewById(R.id.altKeyLevels), a.getAltKeyLevels());
            setTextOrHide(rootView.findViewById(R.id.altPivotPointBox), rootView.findViewById(R.id.altPivotPointBoxDiv), rootView.findViewById(R.id.altPivotPoint), a.getAltPivotPoint());


            // Same rule for the alternative scenario: any one non-empty alt field is enough to
            // show the second table.
            if (
                    !a.getAltRecommendation().equals("") ||
                            !a.getAltEntryPoint().equals("") ||
                            !a.getAltTakeProfit().equals("") ||
                            !a.getAltStopLoss().equals("") ||
                            !a.getAltKeyLevels().equals("") ||
                            !a.getAltPivotPoint().equals("")) {

                secondTableDiv.setVisibility(View.VISIBLE);
                secondTableTitle.setVisibility(View.VISIBLE);
                secondTableTable.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Looks up the views that the other methods use and maps the three panes to the indices that
     * selectTab uses throughout the class.
     */
    private void initViews() {
        NestedScrollView vs = rootView.findViewById(R.id.scrollView);
        LinearLayout vl = rootView.findViewById(R.id.loadingBar);
        LinearLayout ve = rootView.findViewById(R.id.network_error_layout);
        contentLayout = rootView.findViewById(R.id.contentView);
        errorTitleView = rootView.findViewById(R.id.error_title);

        // The retry button on the error pane goes through reload, which shows the loading pane and
        // asks the presenter again.
        rootView.findViewById(R.id.reload_network_button).setOnClickListener((view) -> AnalysisInfoFragment.this.onRetryClicked(view));
        viewState = new TabSwitcher();
        viewState.addView(0, vs);
        viewState.addView(1, vl);
        viewState.addView(2, ve);

        timeView = rootView.findViewById(R.id.time);
        dateView = rootView.findViewById(R.id.date);
        titleView =  rootView.findViewById(R.id.title);
        subtitlePairView =  rootView.findViewById(R.id.subtitlePair);
    }

    /**
     * Runs from a runnable that addContent posts, so the content pane appears only after the new
     * tree is attached.
     */
    private void onContentReady(RenderedContent r) {
        viewState.selectTab(0);
        r.getContentView().post(null);
    }

    /**
     * For each recorded image view id, the matching AdjustableImageView is found in the new tree
     * and Picasso starts loading it, with the same placeholder and error drawable.
     */
    private void addContent(final RenderedContent r) {
        if (r.getImageUrls().size() > 0) {
            for (int i = 0; i < r.getImageUrls().size(); i++) {
                // keyAt(i) yields the view id that buildContentView stored, and that id is also
                // the key for the URL.
                int key = r.getImageUrls().keyAt(i);
                String url = r.getImageUrls().get(key);

                AdjustableImageView a = r.getContentView().findViewById(key);
                if ( a != null) {
                    PicassoImageTarget pit = new PicassoImageTarget();
                    Picasso.get().load(url)
                            .into(pit.into(a).setPlaceholderResource(R.drawable.cap_image_anal).setErrorResource(R.drawable.cap_image_anal));
                }

            }
        }

        // Posting before addView still works, because a view that is not attached keeps its posted
        // runnables and runs them once it is attached.
        r.getContentView().post(() -> {
            AnalysisInfoFragment.this.onContentReady(r);
        });

        contentLayout.addView(r.getContentView(), LayoutParamsFactory.linearLayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Receives any error from the Single, including exceptions thrown inside buildContentView,
     * logs it and shows the error pane with a generic message.
     */
    private void onLoadError(Throwable t) {
        LogUtil.logException(t);

        errorTitleView.setText(R.string.vote_condition_unknown);
        viewState.selectTab(2);
    }

    /**
     * The block's text holds the image URL, which is passed to the presenter to show the full
     * image.
     */
    private void onImageClick(LabelText a, View v) {
        getPresenter().showImage(a.getText());
    }

    /**
     * Runs on an io thread and creates views from getActivity(); each block's label picks its
     * view: "p" gives a paragraph, "li" a bullet row and "img" an image; any other label adds
     * nothing, but it still advances the counter.
     */
    private void buildContentView(List contents, SingleEmitter<RenderedContent> o) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setId(AppUtils.generateViewId());

        int counter = 0;
        // Text size in sp comes from the stored preference, 14 if none is set.
        int fontSize =  PrefsHelper.getInt("ARTICLES_FONT_SIZE", 14);
        SparseArray<String> imageUrls = new SparseArray<>();
        // Usable width in dp, screen width less 32; only the image branch uses it.
        int contentWith = AppUtils.getScreenWidthDp() - 32;


        for (Object o1 : contents) {
            LabelText a = (LabelText) o1;
            switch (a.getLabel()) {
                case "p": {
                    TextView p = new TextView(getActivity());
                    p.setId(AppUtils.generateViewId());
                    ViewGroup.LayoutParams mp = LayoutParamsFactory.linearLayoutParamsWithMargins(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0,
                            AppUtils.dpToPx(6),
                            0,
                            AppUtils.dpToPx(6)
                    );
                    p.setLayoutParams(mp);
                    p.setText(AppUtils.fromHtml(a.getText()));
                    p.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    p.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
                    // Adds 1 px of extra line spacing and multiplies line height by 1.15.
                    p.setLineSpacing(1, 1.15f);
                    root.addView(p);
                    break;
                }
                case "li":  {
                    LinearLayout li = new LinearLayout(getActivity());
                    li.setId(AppUtils.generateViewId());
                    li.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0,
                            AppUtils.dpToPx(3),
                            0,
                            AppUtils.dpToPx(7)
                    ));
                    li.setOrientation(LinearLayout.HORIZONTAL);

                    // The bullet is a 4×4 dp view whose 4 dp corner radius rounds it into a dot,
                    // pushed down 8 dp to line up with the first line of text.
                    View cir = new View(getActivity());
                    cir.setId(AppUtils.generateViewId());
                    cir.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(
                            AppUtils.dpToPx(4),
                            AppUtils.dpToPx(4),
                            AppUtils.dpToPx(2),
                            AppUtils.dpToPx(8),
                            0,
                            0));
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadius(AppUtils.dpToPx(4));
                    gd.setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    cir.setBackground(gd);

                    li.addView(cir);

                    TextView t =  new TextView(getActivity());
                    t.setId(AppUtils.generateViewId());
                    ViewGroup.LayoutParams mpp = LayoutParamsFactory.linearLayoutParamsWithMargins(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            AppUtils.dpToPx(8),
                            0,
                            0,
                            0
                    );
                    t.setLayoutParams(mpp);
                    t.setLineSpacing(1, 1.15f);
                    t.setText(AppUtils.fromHtml(a.getText()));
                    t.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryText));
                    t.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);

                    li.addView(t);
                    root.addView(li);
                    break;
                }
                case "img": {

                    final AdjustableImageView i = new AdjustableImageView(getActivity());
                    i.setId(AppUtils.generateViewId());
                    // The tag joins label and block index, so an image that is the third block
                    // gets "img2".
                    i.setTag(a.getLabel() + counter);
                    i.setClickable(true);
                    i.setFocusable(true);

                    // Image width is capped at 260 dp: a 360 dp screen gives contentWith 328 and
                    // thus 260 dp, while a 280 dp screen gives 248 dp.
                    ViewGroup.LayoutParams mi = LayoutParamsFactory.linearLayoutParamsWithMargins(
                            contentWith > 260 ?  AppUtils.dpToPx(260) : AppUtils.dpToPx(contentWith),
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            0,
                            AppUtils.dpToPx(12),
                            0,
                            AppUtils.dpToPx(12)
                    );

                    i.setLayoutParams(mi);
                    i.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorCapImageBg));
                    i.setAdjustViewBounds(true);
                    i.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    root.addView(i);
                    // Записываем идентификатор и URL изображения для загрузки позднее
                    imageUrls.put(i.getId(), a.getText());

                    // The lambda captures this block, so a click sends its own URL.
                    i.setOnClickListener((view) -> AnalysisInfoFragment.this.onImageClick(a, view));
                    break;
                }
            }

            counter++;
        }

        // Emits the finished tree together with the map from view id to URL; the images are
        // fetched later, in addContent.
        o.onSuccess(new RenderedContent(root, imageUrls));
    }

    private void onRetryClicked(final View v) {
        AnalysisInfoFragment.this.reload();
    }

    // ====================== VIEWS =======================

    @Override
    public void showAnalysis(AnalysisInfo a) {
        // Does nothing once the hosting activity is no longer alive.
        if (!isActivityAlive()) {
            return;
        }
        try {
            // Converts the stored timestamp from "yyyy-MM-dd HH:mm:ss" to a day, full month name,
            // year and time form.
            dateView.setText(AppUtils.formatDate("yyyy-MM-dd HH:mm:ss", "d MMMM yyyy, HH:mm", a.getDate()));
            titleView.setText(AppUtils.extractText(a.getTitle()));
            // The pair is set only when it is present and non-empty; otherwise the subtitle keeps
            // its layout text.
            if (a.getPair() != null && !a.getPair().equals("")) {
                subtitlePairView.setText(a.getPair());
            }

            // parseHtml yields the LabelText block list, which buildContentView casts item by
            // item.
            List tops = AppUtils.parseHtml(a.getContent());
            loadContentBlocks(tops);
        } catch (Exception e) {
            // A failure here shows the error pane and returns, so the scenario tables are not
            // bound.
            LogUtil.logException(e);
            errorTitleView.setText(R.string.vote_condition_unknown);
            viewState.selectTab(2);
            return;
        }

        // Binding happens at once, while the content tree may still be building on the io thread.
        bindAnalysis(a);
    }

    @Override
    public void showErrorMessage(int errorMessageId) {
        // The presenter passes a string resource id, shown on the error pane.
        errorTitleView.setText(errorMessageId);
        viewState.selectTab(2);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bottom layout is inflated into scenarioBlock; it holds the table views that
        // bindAnalysis looks up.
        rootView = inflater.inflate( R.layout.fragment_anal_info, container, false);
        ViewGroup layout = rootView.findViewById(R.id.scenarioBlock);
        inflater.inflate(R.layout.fragment_anal_info_bottom, layout);
        setHasOptionsMenu(true);
        // initViews must come before selectTab, because it creates viewState; the loading pane is
        // shown before the presenter starts loading.
        initViews();
        viewState.selectTab(1);
        getPresenter().load();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once this is null, code that calls selectTab must not run.
        viewState = null;
    }

    /**
     * Skipped when the activity is gone; otherwise shows the loading pane and asks the presenter
     * for the analysis again.
     */
    public void reload() {
        if (isActivityAlive()) {
            viewState.selectTab(1);
            getPresenter().requestAnalysis();
        }
    }

    /**
     * Carries the built tree from the io thread to the main thread, paired with the map from image
     * view id to URL.
     */
    private class RenderedContent {
        private final View contentView;
        private final SparseArray<String> imageUrls;

        RenderedContent(View contentView, SparseArray<String> imageUrls) {
            this.contentView = contentView;
            this.imageUrls = imageUrls;
        }

        View getContentView() {
            return contentView;
        }

        SparseArray<String> getImageUrls() {
            return imageUrls;
        }
    }


    @Override
    public void openLink(String symbol) {
        // An empty symbol is ignored; otherwise MetaTraderLinks opens a chart for the symbol with
        // the presenter's title.
        if (!symbol.equals("")) {
            MetaTraderLinks.openMetaTraderChart(getActivity(), getPresenter().getTitle(), symbol);
        }

    }
}
