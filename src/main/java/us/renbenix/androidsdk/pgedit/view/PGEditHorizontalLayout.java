/*
 * Builds a horizontally scrolling strip in which every item takes the same share of the screen
 * width, so five whole items and half of a sixth show at once. The scroll view holds a single
 * inner LinearLayout, and addChildView sizes each item, gives it its click listener, appends it to
 * that layout and can fade it in.
 */
package us.renbenix.androidsdk.pgedit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import us.renbenix.androidsdk.pgedit.PGEditConstants;

/**
 * The editor's first-level menu: a horizontal strip of menu items, ITEM_COUNT_ON_SCREEN of them
 * across the screen.
 */
public class PGEditHorizontalLayout extends HorizontalScrollView {

    /**
     * On a 1080-pixel-wide screen, for example, each item is round(1080 / 5.5) = 196 pixels wide.
     */
    private static final float ITEM_COUNT_ON_SCREEN = 5.5f;

    private final LinearLayout mContainer;

    public PGEditHorizontalLayout(Context context) {
        this(context, null);
    }

    public PGEditHorizontalLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        // A HorizontalScrollView takes one direct child, so all items go into this container; its
        // WRAP_CONTENT width lets it grow past the screen and be scrolled.
        addView(mContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Adds an item at the end; with animation it fades in.
     */
    public void addChildView(View child, OnClickListener listener, boolean animation) {
        // The width comes from the display, not from this view, so it is known before this view is
        // laid out.
        int width = Math.round(getResources().getDisplayMetrics().widthPixels / ITEM_COUNT_ON_SCREEN);
        child.setOnClickListener(listener);
        mContainer.addView(child, width, ViewGroup.LayoutParams.MATCH_PARENT);
        if (animation) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(PGEditConstants.EFFECT_ANIMATION_TIME);
            child.startAnimation(fadeIn);
        }
    }
}
