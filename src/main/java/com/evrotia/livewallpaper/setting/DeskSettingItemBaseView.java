/*
 * Builds the row in code. The constructor puts android:text into a title that takes all spare
 * width, and subclasses add their controls after it, at the right end. The listener stays null
 * until it is set.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title from android:text, and the listener that hears the row's new value.
 */
public class DeskSettingItemBaseView extends LinearLayout {
	protected OnValueChangeListener mOnValueChangeListener;

	public DeskSettingItemBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		// The TypedArray must be recycled once the text has been read.
		TypedArray array = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		TextView title = new TextView(context);
		title.setText(array.getText(0));
		array.recycle();
		addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnValueChangeListener(OnValueChangeListener listener) {
		mOnValueChangeListener = listener;
	}
}
