/*
 * Menu item that inflates the menu_item_big layout in place of the base MenuItemView layout.
 */
package com.renbenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 菜单项，文本+图标（图标大图）
 *
 *
 */
public class MenuItemViewBig extends MenuItemView {

	public MenuItemViewBig(Context context) {
		super(context);
	}

	public MenuItemViewBig(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int getLayoutResources(Context context) {
		// With no R import, R resolves to com.renbenix.ui.widget.R.
		return R.layout.menu_item_big;
	}

	/**
	 * Empty override: calls on this view do nothing, whatever MenuItemView would do.
	 */
	@Override
	public void setScrollViewDrawable(int id) {
	}

}
