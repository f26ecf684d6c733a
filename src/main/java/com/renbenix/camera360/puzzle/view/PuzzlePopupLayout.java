/*
 * Inflates the popup content used to edit a single puzzle photo, which has a mirror button and a
 * rotate button. Button clicks are turned into ItemType values for one registered listener. The
 * layout is inflated once, in the constructor, and clicks are ignored while no listener is set.
 */
package com.renbenix.camera360.puzzle.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import mineRio.Android.Camera360.R;

/**
 * Description: 拼图单图片编辑点击弹出的view(目前只有旋转 翻转)
 */
public class PuzzlePopupLayout implements View.OnClickListener {
    private LayoutInflater mInflater;
    private View mRootView;

    private OnPuzzleItemClickListener mListener;

    public static enum ItemType {
        MIRROR, ROTATE
    }

    public interface OnPuzzleItemClickListener {
        public void onItemClick(ItemType type);
    }

    public PuzzlePopupLayout(Context context) {
        mInflater = LayoutInflater.from(context);
        initLayout();
    }

    public View getRootView() {
        return mRootView;
    }

    /**
     * The null check means repeated calls keep the existing view and do not add click listeners
     * twice.
     */
    public void initLayout() {
        if (mRootView == null) {
            mRootView = mInflater.inflate(R.layout.puzzle_popup_item, null);
            mRootView.findViewById(R.id.pz_pop_btn_mirror).setOnClickListener(this);
            mRootView.findViewById(R.id.pz_pop_btn_rotate).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener == null) {
            return;
        }
        // Only the two buttons registered in initLayout are mapped; any other id is ignored.
        switch (v.getId()) {
            case R.id.pz_pop_btn_mirror:
                mListener.onItemClick(ItemType.MIRROR);
                break;

            case R.id.pz_pop_btn_rotate:
                mListener.onItemClick(ItemType.ROTATE);
                break;
        }
    }

    public void setOnItemClickListener(OnPuzzleItemClickListener listener) {
        mListener = listener;
    }

}
