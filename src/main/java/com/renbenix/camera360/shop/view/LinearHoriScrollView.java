/*
 * Lays out adapter-built item views in one horizontal LinearLayout inside a scroll view and keeps
 * them in step with the adapter through the HoriDataSetObserver callbacks. Item width is fixed
 * from the screen width so that a set number of items plus half of one more fill the screen,
 * unless setNotLimitCount lets items wrap their content. onAdd and onRemove change single
 * children, while onInvalidated rebuilds all of them.
 */
package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renbenix.camera360.shop.adapter.BaseHoriScrollItemAdapter;
import com.renbenix.camera360.ui.animhoriscroll.HorizontalScrollViewCompatible;

import mineRio.Android.Camera360.R;

public class LinearHoriScrollView extends HorizontalScrollViewCompatible implements BaseHoriScrollItemAdapter.HoriDataSetObserver {

    private LinearLayout mContainer;
    private int mScreenWidth;
    private int childWidth;
    private BaseHoriScrollItemAdapter mAdapter;
    private Context mContext;
    private float mHalfCount = 0.5f;
    private int mShowCount;
    private boolean mNotLimitCount = false;


    public LinearHoriScrollView(Context context) {
        this(context, null);
    }

    public LinearHoriScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) {
            return;
        }
        mShowCount = getResources().getInteger(R.integer.effect_select_item_count_per_screen);
        mContext = context;
        mContainer = new LinearLayout(context);
        mContainer.setGravity(Gravity.CENTER_VERTICAL);
        // The value -1 is MATCH_PARENT for both width and height.
        addView(mContainer, -1, -1);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080 px screen and a count of 4 give 1080 / 4.5 = 240 px per item. This runs
        // only when the view is inflated from XML, so childWidth stays 0 otherwise.
        childWidth = (int) (mScreenWidth / (mShowCount + mHalfCount));
    }

    public void setAdapter(BaseHoriScrollItemAdapter adapter) {
        if (adapter != null) {
            mAdapter = adapter;
            // Registering before notifyDataSetChange lets this view receive that first
            // notification.
            mAdapter.registerDataSetObserver(this);
            mAdapter.notifyDataSetChange();
        } else {
            // Passing null detaches the adapter: all children are removed and the old adapter no
            // longer notifies this view.
            mContainer.removeAllViews();
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(this);
            }
            mAdapter = null;
        }
    }

    @Override
    public void onRemove(int position) {
        mContainer.removeViewAt(position);
    }

    @Override
    public void onAdd(int position) {
        // The new view is appended at the end; position only tells the adapter which item to
        // build. The value -2 is WRAP_CONTENT.
        if (mNotLimitCount){
            mContainer.addView(mAdapter.initView(mContext,position),-2,-2);
        }else {
            mContainer.addView(mAdapter.initView(mContext, position), childWidth, -2);
        }
    }

    public LinearLayout getLinearContainer() {
        return mContainer;
    }

    @Override
    public void onInvalidated() {
        resetViews();
    }

    /**
     * Requires a non-null adapter. Every child is rebuilt from index 0, using the same width rule
     * as onAdd.
     */
    private void resetViews() {
        mContainer.removeAllViews();
        for (int i = 0; i < mAdapter.getCount(); i++) {
            if (mNotLimitCount) {
                mContainer.addView(mAdapter.initView(this.getContext(), i), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams
                        .WRAP_CONTENT);
            } else {
                mContainer.addView(mAdapter.initView(this.getContext(), i), childWidth, WindowManager.LayoutParams
                        .WRAP_CONTENT);
            }
        }
    }

    /**
     * Scrolls only when the item's left edge lies outside the visible span. For example, with
     * scrollX 0 and a 1080 px screen, a left edge of 1200 scrolls to 1200, while 900 does not
     * scroll even if the item is cut off. Out-of-range indexes do nothing.
     */
    public void smoothScrollTo(int index) {
        View item = getItemView(index);
        if (item != null) {
            int x = this.getScrollX();
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            int left = item.getLeft();
            if (left < x){
                // The two-argument call goes to HorizontalScrollView's own smoothScrollTo, not to
                // this overload.
                this.smoothScrollTo(left,0);
            }else if (left > x+screenWidth){
                this.smoothScrollTo(left,0);
            }
        }
    }

    public void deselectAll() {
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            mContainer.getChildAt(i).setSelected(false);
        }
    }

    public View getItemView(int index) {
        // Valid indexes are 0 to childCount - 1; anything else returns null.
        if (index < 0 || index > mContainer.getChildCount() - 1) {
            return null;
        }
        return mContainer.getChildAt(index);
    }

    /**
     * The flag is read only when views are added or rebuilt, so existing children keep their
     * current width.
     */
    public void setNotLimitCount(boolean flag) {
        mNotLimitCount = flag;
    }
}
