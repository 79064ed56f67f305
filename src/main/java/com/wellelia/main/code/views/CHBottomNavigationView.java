/*
 * A horizontal bottom navigation bar built in code from chart nodes, with an optional trailing
 * "more" item. setItems turns the nodes into NavItems, using the node index as the id and 999 for
 * the extra item. It then rebuilds one vertical icon-and-title child per item. The constructor
 * fills the bar from the branding config's tabs unless default_pages_pull is false. Taps go
 * through onItemClick, which either reports a reselect or records the new id, recolors the
 * children and reports the selection through the IndexCallback. setSelected does the same from
 * code without the reselect check. updateItemColors pairs items with children by position.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellelia.roboforex.R;

import app.callback.IndexCallback;

import app.util.AppUtils;

import app.model.ChartNode;
import model.NavItem;

import app.core.BrandingLoader;

public class CHBottomNavigationView extends LinearLayout {

	private NavItem[] items;
	private IndexCallback actions;

	private boolean defaultPagesPull = true;
	private boolean showMore = true;

	/**
	 * -1 means nothing is selected; updateItemColors does nothing while it holds.
	 */
	private int selected = -1;

	public CHBottomNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	//View
	private void initViews(Context context, AttributeSet attrs) {

		setOrientation(HORIZONTAL);

		if (attrs != null && attrs.getAttributeCount() > 0) {
			// Both flags come from the app namespace and default to true; they are read before
			// setItems runs because setItems sizes its array from showMore.
			defaultPagesPull = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "default_pages_pull", true);
			showMore = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "show_more", true);
		}

		if (defaultPagesPull) {
			setItems(BrandingLoader.getBrandingConfig().getTabs());
		}
	}

	//Action
	private void onItemClick(NavItem item, View view) {
		// With no callback set, a tap does nothing at all, not even a recolor.
		if (actions != null) {
			// Tapping the item that is already selected only fires onReselected, with no recolor.
			if (selected == item.getId()) {
				actions.onReselected(item.getId());
			} else {
				selected = item.getId();
				updateItemColors();
				actions.onSelected(item.getId());
			}
		}
	}

	private void updateItemColors() {

		if (selected == -1) {
			return;
		}

		// Recoloring assumes child i was built for items[i], so it is skipped whenever the counts
		// differ.
		if (getChildCount() <= 0 || items == null || items.length != getChildCount()) {
			return;
		}

		int activeTextColor = ContextCompat.getColor(getContext(), R.color.colorBottomNavActiveIcon);
		int inactiveTextColor = ContextCompat.getColor(getContext(), R.color.colorBottomNavInactiveIcon);

		// SRC_ATOP paints the icon in one solid color while keeping its transparent areas.
		PorterDuffColorFilter activeFilter = new PorterDuffColorFilter(activeTextColor, PorterDuff.Mode.SRC_ATOP);
		PorterDuffColorFilter inactiveFilter = new PorterDuffColorFilter(inactiveTextColor, PorterDuff.Mode.SRC_ATOP);

		for (int i = 0; i < items.length; i++) {

			// These casts depend on addItem's layout: a LinearLayout with the icon at child 0 and
			// the title at child 1.
			LinearLayout itemView = (LinearLayout) getChildAt(i);
			ImageView icon = (ImageView) itemView.getChildAt(0);
			TextView title = (TextView) itemView.getChildAt(1);

			if (items[i].getId() == selected) {
				title.setTextColor(activeTextColor);
				icon.setColorFilter(activeFilter);
			} else {
				title.setTextColor(inactiveTextColor);
				icon.setColorFilter(inactiveFilter);
			}
		}
	}

	private void addItem(NavItem item) {

		// Anonymous subclass so each item view reports no overlapping rendering.
		LinearLayout itemLayout = new LinearLayout(getContext()) {
			@Override
			public boolean hasOverlappingRendering() {
				return false;
			}
		};
		itemLayout.setId(AppUtils.generateViewId());
		itemLayout.setOrientation(VERTICAL);
		itemLayout.setClickable(true);
		itemLayout.setFocusable(true);
		itemLayout.setBackgroundResource(R.drawable.bottom_navigation_item_bg);
		itemLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		itemLayout.setPadding(0, AppUtils.dpToPx(8f), 0, AppUtils.dpToPx(10f));

		itemLayout.setOnClickListener((v) -> onItemClick(item, v));

		ImageView icon = new ImageView(getContext());
		icon.setId(AppUtils.generateViewId());
		icon.setContentDescription(null);
		icon.setImageDrawable(AppUtils.loadDrawable(item.getIcon()));

		// Icons not listed below, such as the "more" icon, keep a 28 dp size and a 2 dp gap above
		// the title.
		float iconSize = 28;
		int top = 2;

		switch (item.getIcon()) {
			case R.drawable.ic_nav_amount:
			case R.drawable.ic_nav_analytics:
				iconSize = 16;
				top = 6;
				break;
			case R.drawable.ic_nav_tech:
				iconSize = 18;
				top = 4;
				break;
			case R.drawable.ic_gamepad:
			case R.drawable.ic_nav_exchange:
				iconSize = 22;
				top = 4;
				break;
			case R.drawable.ic_buy_sell:
			case R.drawable.ic_chat:
			case R.drawable.ic_customer_service:
			case R.drawable.ic_feature:
			case R.drawable.ic_help:
			case R.drawable.ic_nav_calendar:
			case R.drawable.ic_nav_fund:
			case R.drawable.ic_nav_holidays:
			case R.drawable.ic_nav_user:
			case R.drawable.ic_news:
			case R.drawable.ic_info:
				iconSize = 18;
				top = 4;
				break;
			case R.drawable.ic_nav_strategy:
			case R.drawable.ic_nav_signals:
			case R.drawable.ic_nav_market:
			case R.drawable.ic_nav_favorites:
			case R.drawable.ic_nav_dividend:
			case R.drawable.ic_nav_interest:
			case R.drawable.ic_nav_video:
			case R.drawable.ic_nav_video_courses:
				iconSize = 18;
				top = 6;
				break;
			default:
				break;
		}

		itemLayout.addView(icon, AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));

		TextView title = new TextView(getContext());
		title.setId(AppUtils.generateViewId());
		title.setText(item.getTitle());
		// The top value picked in the switch becomes the padding between the icon and the title.
		title.setPadding(AppUtils.dpToPx(6f), AppUtils.dpToPx(top), AppUtils.dpToPx(6f), 0);
		title.setLines(1);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		itemLayout.addView(title, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// A width of 0 with weight 1 splits the bar evenly; e.g. four items each get a quarter.
		addView(itemLayout, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	public int getSelected() {
		return selected;
	}

	//Setter

	public void setActions(IndexCallback actions) {
		this.actions = actions;
	}

	public void setItems(ChartNode[] nodes) {

		// Four or more nodes keep only the first three, plus "more" if enabled; e.g. six nodes
		// with showMore give ids 0, 1, 2, 999, and without it 0, 1, 2.
		if (nodes.length >= 4) {
			items = new NavItem[showMore ? 4 : 3];
			for (int i = 0; i < 3; i++) {
				items[i] = new NavItem(i, nodes[i].getIconRes(), nodes[i].getTitleRes());
			}
			if (showMore) {
				items[3] = new NavItem(999, R.drawable.ic_menu_more, R.string.more);
			}
		} else {
			if (nodes.length < 4) {
				// All nodes are kept and "more" goes after them; e.g. two nodes give ids 0, 1,
				// 999, and zero nodes with showMore give only "more".
				items = new NavItem[nodes.length + (showMore ? 1 : 0)];
				for (int i = 0; i < nodes.length; i++) {
					items[i] = new NavItem(i, nodes[i].getIconRes(), nodes[i].getTitleRes());
				}
				if (showMore) {
					items[nodes.length] = new NavItem(999, R.drawable.ic_menu_more, R.string.more);
				}
			}
		}

		// Children are rebuilt from scratch. The stored selection is kept but not reapplied here,
		// so new items keep their default colors until updateItemColors runs again.
		if (getChildCount() > 0) {
			removeAllViews();
		}

		if (items != null && items.length > 0) {
			for (NavItem item : items) {
				addItem(item);
			}
		}
	}

	public void setSelected(int selected) {
		// Unlike a tap, this calls onSelected even when the id is already selected, and it does
		// not check the id against the items.
		this.selected = selected;
		updateItemColors();

		if (actions != null) {
			actions.onSelected(selected);
		}
	}
}
