/*
 * Lists free-puzzle background cloths, one view per item, with no blank slot, so adapter positions
 * and data indexes are the same. The selected item gets a check mark that fades in. Both the
 * selected and the unselected views load the thumbnail path. A click notifies the listener, saves
 * the position and refreshes the row.
 */
package com.renbenix.camera360.puzzle.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;

import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.puzzle.model.FreePuzzleBgBitmapItem;
import com.renbenix.camera360.shop.adapter.BaseHoriScrollItemAdapter;

import mineRio.Android.Camera360.R;

/**
 * 自由拼图背景布的选择Adapter
 *
 */
public class FreeBgBitmapSelectAdapter extends BaseHoriScrollItemAdapter<FreePuzzleBgBitmapItem> {

    private int mSelectedIndex = 0; //当前选中的项

    private OnFreeBgItemClickListener mListener;

    public interface OnFreeBgItemClickListener {
        public void onFreeBgItemClick(int index, View clickView);
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    public FreePuzzleBgBitmapItem getSelectedItem() {
        return getItem(mSelectedIndex);
    }

    /**
     * Only stores the index. Nothing is redrawn until the next refresh, and the value is not
     * range-checked here.
     */
    public void setSelectedIndex(int position) {
        mSelectedIndex = position;
    }

    public void setFreePuzzleBgItemClickListener(OnFreeBgItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public View initView(Context context, final int position) {
        View view = View.inflate(context, R.layout.puzzle_free_bg_item, null);

        ImageLoaderView ilv_icon = (ImageLoaderView) view.findViewById(R.id.template_icon);
        ImageLoaderView ilv_selected = (ImageLoaderView) view.findViewById(R.id.template_press_icon);
        FreePuzzleBgBitmapItem item = getItem(position);
        ilv_icon.setDefaultImage(android.R.color.transparent);
        // Selection changes only the check mark; the icon URL is the thumbnail path in both
        // branches.
        if (mSelectedIndex == position) {
            ilv_selected.setVisibility(View.VISIBLE);
            ilv_selected.setImageResource(R.drawable.icon_selected);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            ilv_selected.startAnimation(animation);
            ilv_icon.setImageUrl(item.getFreePuzzleBgMinBitmapPath());
        } else {
            ilv_selected.setVisibility(View.GONE);
            ilv_icon.setImageUrl(item.getFreePuzzleBgMinBitmapPath());
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The listener runs before mSelectedIndex is updated, so getSelectedIndex
                    // still returns the previous choice during the callback.
                    mListener.onFreeBgItemClick(position, v);
                }
                // Storing the position and then refreshing moves the check mark to the clicked
                // item and plays its fade-in.
                mSelectedIndex = position;
                //进行重新刷新
                notifyDataSetChange();
            }
        });
        return view;
    }
}
