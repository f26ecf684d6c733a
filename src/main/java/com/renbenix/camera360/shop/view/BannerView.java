package com.renbenix.camera360.shop.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.renbenix.camera360.base.BaseCycleArrayAdapter;

/**
 * A banner: a ScrollGallery of the adapter's pages with a BannerIndicator of the real pages over
 * its bottom edge. It passes item clicks and selections on like an AdapterView, can advance by
 * itself (setAutoScroll) and reports long presses. A cycling adapter (getCount() larger than
 * getRealCount()) starts in the middle of its range, so the user can move both ways.
 */
public class BannerView extends FrameLayout {

    private ScrollGallery mGallery;
    private BannerIndicator mIndicator;
    private BaseCycleArrayAdapter<?> mAdapter;
    private AdapterView.OnItemSelectedListener mOnItemSelectedListener;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateIndicator();
        }

        @Override
        public void onInvalidated() {
            updateIndicator();
        }
    };

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGallery = new ScrollGallery(context);
        mGallery.setSpacing(0);
        addView(mGallery, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mIndicator = new BannerIndicator(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.bottomMargin = Math.round(6 * getResources().getDisplayMetrics().density);
        addView(mIndicator, params);

        mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mIndicator.setCurrentItem(realPosition(position));
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onItemSelected(parent, view, position, id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                if (mOnItemSelectedListener != null) {
                    mOnItemSelectedListener.onNothingSelected(parent);
                }
            }
        });
    }

    public void setAdapter(BaseCycleArrayAdapter<?> adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mGallery.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        updateIndicator();
    }

    /**
     * Shows one mark per real page (none for a single page) and, for a cycling adapter still at its
     * start, moves to the middle of its range on the first page.
     */
    public void updateIndicator() {
        int real = mAdapter == null ? 0 : mAdapter.getRealCount();
        mIndicator.setCount(real);
        mIndicator.setVisibility(real > 1 ? View.VISIBLE : View.GONE);
        if (real > 0 && mAdapter.getCount() > real && mGallery.getSelectedItemPosition() < real) {
            int middle = mAdapter.getCount() / 2;
            mGallery.setSelection(middle - middle % real);
        }
        mIndicator.setCurrentItem(realPosition(mGallery.getSelectedItemPosition()));
        mIndicator.requestLayout();
    }

    private int realPosition(int position) {
        int real = mAdapter == null ? 0 : mAdapter.getRealCount();
        return real > 0 && position >= 0 ? position % real : 0;
    }

    public int getCurrentItem() {
        return mGallery.getSelectedItemPosition();
    }

    public ScrollGallery getGallery() {
        return mGallery;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mGallery.setOnItemClickListener(listener);
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        mOnItemSelectedListener = listener;
    }

    public void setOnLongPressListener(ScrollGallery.onLongPressListener listener) {
        mGallery.setOnLongPressListener(listener);
    }

    public void setAutoScroll(boolean autoScroll) {
        mGallery.setAutoScroll(autoScroll);
    }
}
