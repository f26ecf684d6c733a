package com.renbenix.camera360.ui;

import android.support.v4.view.PagerAdapter;

/**
 * Adapter of a CenterLockViewPager. Its getPageWidth (a share of the pager's width, below 1 for
 * pages that leave their neighbours in sight) is what the pager centres the current page by.
 */
public abstract class CenterLockViewPagerAdapter extends PagerAdapter {
}
