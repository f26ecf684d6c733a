/*
 * Builds the row of fixed-template choices: a blank slot comes first, then one item per
 * FixedPuzzleTemplate, and the selected template shows its pressed icon with a check mark that
 * fades in. initView subtracts the number of blank slots from each adapter position, so the
 * selection index and the indexes passed to getItem are data indexes. A click passes the old and
 * new data indexes to the listener before saving the new selection and refreshing the row.
 */
package com.renbenix.camera360.puzzle.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AlphaAnimation;

import com.renbenix.camera360.lib.ui.ImageLoaderView;
import com.renbenix.camera360.puzzle.model.FixedPuzzleTemplate;
import com.renbenix.camera360.shop.adapter.BaseHoriScrollItemAdapter;

import mineRio.Android.Camera360.R;

public class FixedTemplateSelectAdapter extends BaseHoriScrollItemAdapter<FixedPuzzleTemplate> {
    /**
     * Stored as a data index; 0 is the first template, not the blank slot.
     */
    private int mSelectedIndex = 0;
    /**
     * For example, with 3 templates getCount is 4, and adapter position 1 maps to template 0.
     */
    private int mFrontIdleCount = 1;

    private OnFixedTemplateItemClickListener mListener;

    public interface OnFixedTemplateItemClickListener {
        public void onFixedTemplateIItemClick(int preIndex, int newIndex, View clickView);
    }

    @Override
    public int getCount() {
        return super.getCount() + mFrontIdleCount;
    }

    public void setOnFixedTemplateItemClickListener(OnFixedTemplateItemClickListener listener) {
        mListener = listener;
    }

    /**
     * The icon is hidden but keeps its space, so the blank slot lines up with the real items.
     */
    private View getIdleView(Context context) {
        View view = View.inflate(context, R.layout.puzzle_fixed_template_item, null);
        ImageLoaderView ilv_icon = (ImageLoaderView) view.findViewById(R.id.template_icon);
        ilv_icon.setVisibility(View.INVISIBLE);
        return view;
    }

    private View getView(Context context, final int position) {
        View view = View.inflate(context, R.layout.puzzle_fixed_template_item, null);

        ImageLoaderView ilv_icon = (ImageLoaderView) view.findViewById(R.id.template_icon);

        ImageLoaderView ilv_selected = (ImageLoaderView) view.findViewById(R.id.fix_template_press_icon);

        FixedPuzzleTemplate item = getItem(position);
        ilv_icon.setVisibility(View.VISIBLE);
        ilv_icon.setDefaultImage(android.R.color.transparent);
        // Only the view whose data index matches the selection gets the pressed icon and the check
        // mark. Every other view gets the normal icon with the mark removed from layout.
        if (mSelectedIndex == position) {
            ilv_icon.setImageUrl(item.getTemplateIconPressedPath());

            ilv_selected.setVisibility(View.VISIBLE);
            ilv_selected.setImageResource(R.drawable.icon_selected);
            AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(300);
            ilv_selected.startAnimation(animation);
        } else {
            ilv_icon.setImageUrl(item.getTemplateIconNormalPath());

            ilv_selected.setVisibility(View.GONE);
        }

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // mSelectedIndex has not been updated yet, so it still holds the previous
                    // choice; when the same item is clicked, both arguments are equal.
                    mListener.onFixedTemplateIItemClick(mSelectedIndex, position, v);
                }
                // The refresh rebuilds every view, so the highlight moves to the item that was
                // just clicked.
                mSelectedIndex = position;
                //进行重新刷新
                notifyDataSetChange();
            }
        });
        return view;
    }

    @Override
    public View initView(Context context, int position) {
        if (position < mFrontIdleCount) {
            return getIdleView(context);
        } else {
            return getView(context, position - mFrontIdleCount);
        }
    }

    public FixedPuzzleTemplate getSelectedItem() {
        return getItem(mSelectedIndex);
    }
}
