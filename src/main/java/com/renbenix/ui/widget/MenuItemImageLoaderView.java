/*
 * Image loader view whose width is derived from the height it is given, so menu item images keep
 * one fixed aspect.
 */
package com.renbenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.renbenix.camera360.lib.ui.ImageLoaderView;

/**
 * 菜单项的网络图片专用ImageLoaderView
 *
 */
public class MenuItemImageLoaderView extends ImageLoaderView{

    public MenuItemImageLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Padding is taken off before the exact height spec is built, so the height passed on is
        // the inner height.
        int filterHeight = height - getPaddingTop() - getPaddingBottom();
        int heightSpec = MeasureSpec.makeMeasureSpec(filterHeight, MeasureSpec.EXACTLY);

        //宽比高按 4.05:3 适配
        filterHeight=filterHeight*3;
        float weight=(float)filterHeight/4.05f;

        int widthSpec = MeasureSpec.makeMeasureSpec((int)weight, MeasureSpec.EXACTLY);
        super.onMeasure(widthSpec, heightSpec);

    }
}
