package com.renbenix.camera360.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager for pages narrower than the pager. A plain ViewPager keeps the current page at its
 * left edge; once enableCenterLockOfChilds is called every page is shifted right by half of the
 * room the page leaves, so the current page sits in the middle with a part of each neighbour
 * showing on both sides.
 */
public class CenterLockViewPager extends ViewPager {

    public CenterLockViewPager(Context context) {
        super(context);
    }

    public CenterLockViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableCenterLockOfChilds() {
        setPageTransformer(false, new PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                PagerAdapter adapter = getAdapter();
                if (adapter == null) {
                    return;
                }
                float pageWidth = adapter.getPageWidth(getCurrentItem());
                int clientWidth = getWidth() - getPaddingLeft() - getPaddingRight();
                page.setTranslationX(clientWidth * (1 - pageWidth) / 2);
            }
        });
    }

    /**
     * Makes position the current page, which the centre lock then shows in the middle.
     */
    public void setCurrentItemInCenter(int position) {
        setCurrentItem(position, false);
    }
}
