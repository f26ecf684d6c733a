/*
 * Large-icon menu item that differs from MenuItemViewBig only by inflating the
 * menu_item_big_with_padding layout.
 */
package com.renbenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带内边距的大图标菜单项
 *
 *
 */
public class MenuItemViewBigWithPadding extends MenuItemViewBig {

	public MenuItemViewBigWithPadding(Context context) {
		super(context);
	}

	public MenuItemViewBigWithPadding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResources(Context context) {
		return R.layout.menu_item_big_with_padding;
	}

	/**
	 * Kept empty, so scroll view drawable requests are ignored here too.
	 */
	@Override
	public void setScrollViewDrawable(int id) {

	}

}
