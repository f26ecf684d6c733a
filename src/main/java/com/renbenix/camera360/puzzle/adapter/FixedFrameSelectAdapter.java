/*
 * Supplies the views for a horizontally scrolling frame picker: one blank slot first, then one
 * item per PuzzleFrame, with the selected frame showing its pressed icon and a check mark that
 * fades in. getCount adds the blank slots to the base count, and initView turns each adapter
 * position into a data index before getItem is used. A click reports the data index to the
 * listener, stores it as the selection and asks the base adapter to refresh, which rebuilds every
 * view with the new highlight.
 */
package com.renbenix.camera360.puzzle.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;

import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.puzzle.model.PuzzleFrame;
import com.renbenix.camera360.shop.adapter.BaseHoriScrollItemAdapter;
import com.renbenix.Camera360Lib.log.GLogger;

import mineRio.Android.Camera360.R;

public class FixedFrameSelectAdapter extends BaseHoriScrollItemAdapter<PuzzleFrame> {
    /**
     * Holds a data index, not an adapter position, so the blank slot is not counted; the first
     * frame starts selected.
     */
    private int mSelectedIndex = 0;
    /**
     * Number of blank slots in front of the frames; with 5 frames getCount returns 6, and adapter
     * position 3 shows frame 2.
     */
    private int mFrontIdleCount = 1;

    private OnFixedFrameItemClickListener mListener;

    public interface OnFixedFrameItemClickListener{
        public void onFixedFrameIItemClick(int index, View clickView);
    }

    @Override
    public int getCount() {
        return super.getCount() + mFrontIdleCount;
    }

    public void setOnFixedFrameItemClickListener(OnFixedFrameItemClickListener listener){
        mListener = listener;
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden icon's space, so the blank slot is as wide as a
     * real item.
     */
    private View getIdleView(Context context){
        View view = View.inflate(context, R.layout.puzzle_fixed_template_item, null);
        ImageLoaderView ilv_icon = (ImageLoaderView) view.findViewById(R.id.template_icon);
        ilv_icon.setVisibility(View.INVISIBLE);
        return view;
    }

    /**
     * position is already a data index here. A new view is inflated on every call, so nothing
     * carries over from an earlier view.
     */
    private View getView(Context context, final int position){
        View view = View.inflate(context, R.layout.puzzle_fixed_template_item, null);

        ImageLoaderView ilv_icon = (ImageLoaderView) view.findViewById(R.id.template_icon);
        ilv_icon.setVisibility(View.VISIBLE);

        ImageLoaderView ilv_selected = (ImageLoaderView) view.findViewById(R.id.fix_template_press_icon);

        PuzzleFrame item = getItem(position);
        ilv_icon.setDefaultImage(android.R.color.transparent);
        GLogger.i("FixedFrameSelectAdapter ", "mSelectedIndex = " + mSelectedIndex + " position = " + position);
        // The fade-in runs again every time the selected view is rebuilt, which includes each
        // refresh after a click.
        if (mSelectedIndex == position){
            ilv_icon.setImageUrl(item.getFrameIconPressedPath());

            ilv_selected.setVisibility(View.VISIBLE);
            ilv_selected.setImageResource(R.drawable.icon_selected);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            ilv_selected.startAnimation(animation);
        } else {
            ilv_selected.setVisibility(View.GONE);
            ilv_icon.setImageUrl(item.getFrameIconNormalPath());
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    // The listener runs before mSelectedIndex changes, so getSelectedItem still
                    // returns the old frame inside the callback.
                    mListener.onFixedFrameIItemClick(position, v);
                }
                // Selecting the frame that is already selected still refreshes the row and replays
                // the fade-in.
                mSelectedIndex = position;
                //进行重新刷新
                notifyDataSetChange();
            }
        });
        return view;
    }

    @Override
    public View initView(Context context, int position) {
        if (position < mFrontIdleCount){
            return getIdleView(context);
        } else {
            return getView(context, position - mFrontIdleCount);
        }
    }

    public PuzzleFrame getSelectedItem(){
        return getItem(mSelectedIndex);
    }
}
