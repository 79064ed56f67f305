/*
 * A list row with a title and a switch, whose on/off value lives in the checked field rather than
 * in the switch. A tap on the inflated mainView flips the field and pushes it to the switch.
 * setValue does the same from code, and getValue reads the field.
 */
package com.wellelia.main.code.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.wellelia.roboforex.R;

public class BaseSwitchListItemView extends LinearLayout {

	private TextView titleView;
	private SwitchCompat switchView;
	private boolean checked;

	public BaseSwitchListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	@Override
	public boolean hasOverlappingRendering() {
		return false;
	}

	private void initViews(Context context) {
		checked = false;

		// Inflates into this view, so the three ids looked up below must exist in that layout.
		inflate(context, R.layout.switch_listitem_view, this);
		titleView = findViewById(R.id.titleView);
		switchView = findViewById(R.id.switchView);

		findViewById(R.id.mainView).setOnClickListener(this::onItemClick);
		setCheck(checked);
	}

	private void onItemClick(View view) {
		// The assignment runs first, so the flipped value is what reaches the switch.
		setCheck(checked = !checked);
	}

	private void setCheck(boolean value) {
		// The guard skips the update when the layout has no switchView.
		if (switchView != null) {
			switchView.setChecked(value);
		}
	}

	public boolean getValue() {
		return checked;
	}

	public void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public void setValue(boolean value) {
		setCheck(checked = value);
	}
}
