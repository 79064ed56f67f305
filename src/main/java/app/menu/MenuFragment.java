/*
 * Builds the navigation menu screen. onCreateView inflates the layout, starts the asynchronous
 * build, then tells the presenter the view is ready. The build runs on the io scheduler: it makes
 * one vertical layout holding the tab nodes after the first three, plus one section per non-empty
 * settings group. Each section has a divider, a title and rows whose icon and text are looked up
 * by resource name. The finished layout is delivered on the main thread and put into the wrapper
 * view. Row clicks are passed to the presenter.
 */
package app.menu;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.wellelia.main.code.views.MediumTextView;
import com.wellelia.main.code.views.AsyncTextView;
import com.wellelia.roboforex.R;

import presenter.PresenterWindowFragment;

import app.util.LogUtil;
import app.util.AppUtils;

import app.model.SymbolInfo;
import app.model.SymbolsResponse;

import app.core.LayoutParamsFactory;

import app.menu.contract.MenuActions;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;

import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.core.BrandingLoader;
import app.model.ChartNode;

public class MenuFragment extends PresenterWindowFragment<MenuActions>
{

	private View contentView;


	@Override
	public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle)
	{
		// contentView must be set before loadMenuItems, which looks up the wrapper view inside it.
		contentView = layoutInflater.inflate(R.layout.fragment_navigation_more, viewGroup, false);

		setHasOptionsMenu(true);

		loadMenuItems();

		getPresenter().onViewReady();

		return contentView;
	}


	/**
	 * Builds one clickable row: a 25dp tinted icon, then text set through setTextInBg, with the
	 * listener on the whole row.
	 */
	private View createMenuItemView(int imageId, int itemId, final View.OnClickListener onClickListener)
	{

		LinearLayout linearLayout = new LinearLayout(requireContext())
		{

			// Tells the renderer the row has no overlapping content, so it can skip offscreen
			// compositing when alpha is applied.
			@Override
			public boolean hasOverlappingRendering()
			{
				return false;
			}
		};

		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setId(AppUtils.generateViewId());
		linearLayout.setLayoutParams(LayoutParamsFactory.linearLayoutParams(MATCH_PARENT, WRAP_CONTENT));
		linearLayout.setPadding(AppUtils.dpToPx(20), AppUtils.dpToPx(18), AppUtils.dpToPx(16), AppUtils.dpToPx(18));
		linearLayout.setBackgroundResource(R.drawable.menu_list_ripple);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setClickable(true);
		linearLayout.setFocusable(true);
		linearLayout.setOnClickListener(onClickListener);


		ImageView imageView = new ImageView(requireContext());
		imageView.setId(AppUtils.generateViewId());
		imageView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithGravity(AppUtils.dpToPx(25), AppUtils.dpToPx(25), Gravity.CENTER, 0, 0, 0, 0));
		imageView.setContentDescription(null);
		AppUtils.setDrawableCached(imageView, imageId);
		AppUtils.tintImage(imageView, ContextCompat.getColor(requireContext(), R.color.colorNavIcon));
		linearLayout.addView(imageView);


		AsyncTextView textView = new AsyncTextView(requireContext());
		textView.setId(AppUtils.generateViewId());
		textView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(WRAP_CONTENT, WRAP_CONTENT, AppUtils.dpToPx(20), 0, 0, 0));
		textView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNavText));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
		textView.setTextInBg(getString(itemId));
		linearLayout.addView(textView);


		return linearLayout;
	}


	private void loadMenuItems()
	{
		LinearLayout linearLayout = contentView.findViewById(R.id.menuContentWrapperView);

		// The subscription goes into the fragment's disposables. Errors from the build are logged,
		// and the result is added to the wrapper on the main thread.
		getDisposables().add(createMenuItemsObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(view -> appendMenuView(linearLayout, view), LogUtil::logException));
	}


	private Observable<View> createMenuItemsObservable()
	{
		// buildMenu emits a single view; no onComplete is called in it.
		return Observable.create(this::buildMenu);
	}


	private void onMenuItemClick(ChartNode chartNode, View view)
	{
		getPresenter().onMenuItemClicked(chartNode);
	}


	private void buildMenu(ObservableEmitter<View> observableEmitter)
	{

		LinearLayout menuLayout = new LinearLayout(requireContext());

		menuLayout.setId(AppUtils.generateViewId());
		menuLayout.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(MATCH_PARENT, WRAP_CONTENT, 0, AppUtils.dpToPx(12), 0, AppUtils.dpToPx(12)));
		menuLayout.setOrientation(LinearLayout.VERTICAL);


		ChartNode[] nodes = BrandingLoader.getBrandingConfig().getTabs();

		// The first three nodes are not part of this menu
		if(nodes.length > 3)
		{
			// Indices 0 to 2 are skipped, so for five nodes only nodes[3] and nodes[4] become
			// rows.
			for(int i = 0; i < nodes.length; i++) if(i > 2)
			{
				ChartNode chartNode = nodes[i];

				menuLayout.addView(createMenuItemView(chartNode.getIconRes(), chartNode.getTitleRes(), v -> onMenuItemClick(chartNode, v)));
			}
		}


		for(SymbolsResponse symbolsResponse : BrandingLoader.getBrandingConfig().getSettingsGroups())
		{

			// A group with no symbols gets no divider, title or rows at all.
			if(!(symbolsResponse.getSymbols().length == 0))
			{

				View divider = new View(requireContext());
				divider.setId(AppUtils.generateViewId());
				divider.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(MATCH_PARENT, AppUtils.dpToPx(1), 0, AppUtils.dpToPx(12), 0, 0));
				AppUtils.setBackgroundColorCached(divider, ContextCompat.getColor(requireContext(), R.color.colorNavMenuDivider));
				menuLayout.addView(divider);


				MediumTextView titleView = new MediumTextView(requireContext());
				titleView.setId(AppUtils.generateViewId());
				titleView.setLayoutParams(LayoutParamsFactory.linearLayoutParamsWithMargins(WRAP_CONTENT, WRAP_CONTENT, AppUtils.dpToPx(20), AppUtils.dpToPx(20), 0, AppUtils.dpToPx(20)));
				titleView.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorNavGroupTitle));
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0F);
				// The group's status value is used as a string resource ID for the section title.
				titleView.setTextInBg(getString(symbolsResponse.getStatus()));
				menuLayout.addView(titleView);


				for(int i = 0; i < symbolsResponse.getSymbols().length; i++)
				{
					SymbolInfo symbolInfo = symbolsResponse.getSymbols()[i];

					// Icon and text resources are looked up by name: the description names a
					// drawable and the key names a string. getIdentifier yields 0 when no resource
					// has that name.
					menuLayout.addView(createMenuItemView(getResources().getIdentifier(symbolInfo.getDescription(), "drawable", requireContext().getPackageName()), getResources().getIdentifier(symbolInfo.getKey(), "string", requireContext().getPackageName()), view -> onSubItemClick(symbolInfo, view)));
				}
			}
		}


		observableEmitter.onNext(menuLayout);
	}


	private void onSubItemClick(SymbolInfo symbolInfo, View view)
	{
		getPresenter().onSubMenuItemClicked(symbolInfo);
	}


	private static void appendMenuView(LinearLayout linearLayout, View view)
	{
		// When the wrapper has two children, the one at index 1 is removed so the new menu takes
		// its place. With any other count, the new view is simply appended.
		if(linearLayout.getChildCount() == 2) linearLayout.removeViewAt(1);

		linearLayout.addView(view);
	}
}
