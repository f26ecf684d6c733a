package com.renbenix.camera360.ui.animhoriscroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.renbenix.camera360.ui.dndpagergrid.renbenix.EditableView;

import mineRio.Android.Camera360.R;

/**
 * A horizontal strip of item views built by a BaseHoriScrollItemAdapter, child i of the linear
 * container showing adapter position i. Items are sized so that a set number fit on the screen
 * with half of the next one showing (setItemCountOnScreen(0) lets each item take its own width).
 * It can slide its items out from one point and back (expand/collapse), fade itself in and out,
 * centre an item, and has an edit mode in which removable items show their delete view.
 */
public class LinearHoriScrollView extends HorizontalScrollViewCompatible
        implements BaseHoriScrollItemAdapter.HoriDataSetObserver {

    /**
     * Told when an item deleted in edit mode has gone from the strip.
     */
    public interface DeleteListener {
        void onDeleteFinish();
    }

    /**
     * Told after every layout of the strip, when the item views have their places.
     */
    public interface OnLayoutCompeteListener {
        void onLayoutCompete();
    }

    private static final long ANIMATION_DURATION = 300;
    private static final float HALF_ITEM = 0.5f;

    private final LinearLayout mContainer;
    private BaseHoriScrollItemAdapter mAdapter;
    private int mItemCountOnScreen;
    private boolean mEditMode;
    private int mLastScrollX;
    private int mLastExpandPosition;
    private DeleteListener mDeleteListener;
    private OnLayoutCompeteListener mOnLayoutCompeteListener;

    public LinearHoriScrollView(Context context) {
        this(context, null);
    }

    public LinearHoriScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mItemCountOnScreen = getResources().getInteger(R.integer.effect_select_item_count_per_screen);
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mContainer, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private View buildItem(int position) {
        View view = mAdapter.initView(this, getContext(), position);
        int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mItemCountOnScreen > 0) {
            width = (int) (getResources().getDisplayMetrics().widthPixels / (mItemCountOnScreen + HALF_ITEM));
        }
        mContainer.addView(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        showDeleteView(position, view);
        return view;
    }

    public void deselectAll() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setSelected(false);
        }
    }

    /**
     * Null for an index outside the items.
     */
    public View getItemView(int index) {
        if (index < 0 || index >= mContainer.getChildCount()) {
            return null;
        }
        return mContainer.getChildAt(index);
    }

    public int getLastExpandPosition() {
        return mLastExpandPosition;
    }

    public int getLastScrollX() {
        return mLastScrollX;
    }

    public LinearLayout getLinearContainer() {
        return mContainer;
    }

    /**
     * Fades the strip out and leaves it INVISIBLE.
     */
    public void hide(boolean animation) {
        setVisibility(INVISIBLE);
        if (animation) {
            AlphaAnimation fade = new AlphaAnimation(1f, 0f);
            fade.setDuration(ANIMATION_DURATION);
            startAnimation(fade);
        }
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mOnLayoutCompeteListener != null) {
            mOnLayoutCompeteListener.onLayoutCompete();
        }
    }

    /**
     * Rebuilds every item view from the adapter.
     */
    @Override
    public void onInvalidated() {
        mContainer.removeAllViews();
        if (mAdapter == null) {
            return;
        }
        for (int i = 0; i < mAdapter.getCount(); i++) {
            buildItem(i);
        }
    }

    /**
     * The removed item fades out; then all items are rebuilt, so that every view and its
     * listeners carry their new positions, and the delete listener is told.
     */
    @Override
    public void onRemove(int position) {
        View view = getItemView(position);
        if (view == null) {
            onInvalidated();
            if (mDeleteListener != null) {
                mDeleteListener.onDeleteFinish();
            }
            return;
        }
        AlphaAnimation fade = new AlphaAnimation(1f, 0f);
        fade.setDuration(ANIMATION_DURATION);
        fade.setFillAfter(true);
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        onInvalidated();
                        if (mDeleteListener != null) {
                            mDeleteListener.onDeleteFinish();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fade);
    }

    public void scrollItemToCenter(int position) {
        View item = getItemView(position);
        if (item != null) {
            scrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    /**
     * A null adapter empties the strip.
     */
    public void setAdapter(BaseHoriScrollItemAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(this);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(this);
        }
        onInvalidated();
    }

    /**
     * count items fit on the screen beside half of the next one; 0 lets every item take its own
     * width. Applies to items built after the call.
     */
    public void setItemCountOnScreen(int count) {
        mItemCountOnScreen = count;
    }

    public void setOnDeleteListener(DeleteListener listener) {
        mDeleteListener = listener;
    }

    public void setOnLayoutCompeteListener(OnLayoutCompeteListener listener) {
        mOnLayoutCompeteListener = listener;
    }

    public void show(boolean animation) {
        setVisibility(VISIBLE);
        if (animation) {
            AlphaAnimation fade = new AlphaAnimation(0f, 1f);
            fade.setDuration(ANIMATION_DURATION);
            startAnimation(fade);
        }
    }

    private void showDeleteView(int position, View item) {
        if (item instanceof EditableView && ((EditableView) item).getDeleteView() != null) {
            boolean show = mEditMode && mAdapter.couldItemRemovable(position);
            ((EditableView) item).getDeleteView().setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void smoothScrollItemToCenter(int position) {
        View item = getItemView(position);
        if (item != null) {
            smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    /**
     * Scrolls only when the item is not wholly in view, just far enough to show it.
     */
    public void smoothScrollToIndex(int index) {
        View item = getItemView(index);
        if (item == null) {
            return;
        }
        int x = getScrollX();
        if (item.getLeft() < x) {
            smoothScrollTo(item.getLeft(), 0);
        } else if (item.getRight() > x + getWidth()) {
            smoothScrollTo(item.getRight() - getWidth(), 0);
        }
    }

    /**
     * Every item slides from its place to the point x (in the strip's visible coordinates) and
     * fades; then the strip is left INVISIBLE.
     */
    public void startCollapseAnim(int x) {
        int scrollX = getScrollX();
        int count = mContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = mContainer.getChildAt(i);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new TranslateAnimation(0, x - (child.getLeft() - scrollX), 0, 0));
            set.addAnimation(new AlphaAnimation(1f, 0f));
            set.setDuration(ANIMATION_DURATION);
            set.setFillAfter(true);
            if (i == count - 1) {
                set.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(INVISIBLE);
                        for (int j = 0; j < mContainer.getChildCount(); j++) {
                            mContainer.getChildAt(j).clearAnimation();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            child.startAnimation(set);
        }
        if (count == 0) {
            setVisibility(INVISIBLE);
        }
    }

    /**
     * Every item slides out from the point x (in the strip's visible coordinates) to its place.
     * x and the scroll position are kept for the collapse back.
     */
    public void startExpandAnim(int x) {
        mLastExpandPosition = x;
        mLastScrollX = getScrollX();
        setVisibility(VISIBLE);
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            AnimationSet set = new AnimationSet(true);
            set.addAnimation(new TranslateAnimation(x - (child.getLeft() - mLastScrollX), 0, 0, 0));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(ANIMATION_DURATION);
            child.startAnimation(set);
        }
    }

    /**
     * Removable items show their delete view until stopEditMode.
     */
    public void startEditMode() {
        mEditMode = true;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            showDeleteView(i, mContainer.getChildAt(i));
        }
    }

    public void stopEditMode() {
        mEditMode = false;
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            showDeleteView(i, mContainer.getChildAt(i));
        }
    }
}
