package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

/**
 * A settings row with a check box: a click on the row toggles the box and hands the new Boolean
 * to the listener.
 */
public class DeskSettingItemCheckBoxView extends DeskSettingItemBaseView implements View.OnClickListener {
	private CheckBox mCheckBox;

	public DeskSettingItemCheckBoxView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCheckBox = new CheckBox(context);
		// The row takes the clicks, so the box only shows the value.
		mCheckBox.setClickable(false);
		addView(mCheckBox);
		setOnClickListener(this);
	}

	public void setChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}

	@Override
	public void onClick(View v) {
		boolean value = !mCheckBox.isChecked();
		mCheckBox.setChecked(value);
		if (mOnValueChangeListener != null) {
			mOnValueChangeListener.onValueChange(this, value);
		}
	}
}
