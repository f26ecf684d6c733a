/*
 * Menu item with an extra text value beside its icon and label, shown through either setValue and
 * hidden through hideValue.
 */
package com.renbenix.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public class MenuItemWithValueView extends MenuItemView {

	/**
	 * Null if the layout has no view with id value; the value methods then do nothing.
	 */
	private TextView mValueTv;

	/**
	 * Only a Context constructor is declared, so the layout inflater cannot create this view from
	 * XML.
	 */
	public MenuItemWithValueView(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResources(Context context) {
		return R.layout.menu_item_with_value;
	}

	@Override
	protected void init(final Context context) {
		super.init(context);
		mValueTv = (TextView) findViewById(R.id.value);
	}

	public void setValue(int value) {
		if (mValueTv != null) {
			// The number is shown as its decimal text, so 12 becomes "12".
			mValueTv.setText(String.valueOf(value));
			mValueTv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void setIcon(final int resId) {
		if (mIconImageView != null) {
			mIconImageView.setImageResource(resId);
		}
	}

	public void setIcon(final Drawable drawable) {
		if (mIconImageView != null) {
			mIconImageView.setImageDrawable(drawable);
		}
	}

	public void setValue(String str) {
		if (mValueTv != null) {
			mValueTv.setText(str);
			mValueTv.setVisibility(View.VISIBLE);
		}
	}

	public void hideValue() {
		if (mValueTv != null) {
			// INVISIBLE rather than GONE keeps the value's space in the layout, so the row does
			// not shift when the value hides.
			mValueTv.setVisibility(View.INVISIBLE);
		}
	}
}
