package com.renbenix.album.views;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.album.selectors.PhotoSelector;

import mineRio.Android.Camera360.R;

/**
 * The top bar of the album screens, over the views of the activity's top bar container. Mode 0
 * browses the timeline (back, title, the download tasks and their count, select), mode 1 selects
 * (leave, "n selected", select all), mode 2 browses one photo (back, "i/n"). Its buttons go to
 * the listener of the mode.
 */
public class PGAlbumActionBar implements View.OnClickListener {

    /**
     * Hears the taps on the bar's buttons (by view id).
     */
    public interface OnActionModeListener extends View.OnClickListener {
    }

    public static final int MODE_BROWSE = 0;
    public static final int MODE_SELECTION = 1;
    public static final int MODE_FULL_IMAGE = 2;

    private static final int[] BROWSE_VIEWS = {R.id.natvi_back, R.id.iv_navi_cloud_task,
            R.id.tv_navi_cloud_task_count, R.id.navi_enter_selection};
    private static final int[] SELECTION_VIEWS = {R.id.header_bar_leave_selection, R.id.select_all};
    private static final int[] FULL_IMAGE_VIEWS = {R.id.natvi_back};

    private final Activity mActivity;
    private final ViewGroup mContainer;
    private final TextView mTitle;
    private OnActionModeListener mListener;
    private PhotoSelector mSelector;
    private int mMode = MODE_BROWSE;

    public PGAlbumActionBar(Activity activity, ViewGroup container) {
        mActivity = activity;
        mContainer = container;
        mTitle = container == null ? null : (TextView) container.findViewById(R.id.ab_action_bar_title);
        for (int id : new int[] {R.id.natvi_back, R.id.iv_navi_cloud_task, R.id.navi_enter_selection,
                R.id.header_bar_leave_selection, R.id.select_all}) {
            View view = find(id);
            if (view != null) view.setOnClickListener(this);
        }
    }

    private View find(int id) {
        return mContainer == null ? null : mContainer.findViewById(id);
    }

    public int getActionBarMode() {
        return mMode;
    }

    public void setOnActionMode(int mode, OnActionModeListener listener) {
        mMode = mode;
        mListener = listener;
        for (int[] ids : new int[][] {BROWSE_VIEWS, SELECTION_VIEWS, FULL_IMAGE_VIEWS}) {
            for (int id : ids) {
                View view = find(id);
                if (view != null) view.setVisibility(View.GONE);
            }
        }
        int[] shown = mode == MODE_SELECTION ? SELECTION_VIEWS : mode == MODE_FULL_IMAGE ? FULL_IMAGE_VIEWS : BROWSE_VIEWS;
        for (int id : shown) {
            View view = find(id);
            if (view != null) view.setVisibility(View.VISIBLE);
        }
        if (mode == MODE_SELECTION) {
            TextView selectAll = (TextView) find(R.id.select_all);
            if (selectAll != null) selectAll.setText(R.string.album_phoot_select_all);
        }
    }

    public void setSelectionManager(PhotoSelector selector) {
        mSelector = selector;
    }

    /**
     * Back in selection mode leaves the selection.
     */
    public void exitSelection() {
        if (mSelector != null) {
            mSelector.leaveSelectionMode();
        }
    }

    public void setTitle(String title) {
        if (mTitle != null) mTitle.setText(title);
    }

    public void setTitle(String title, int count) {
        setTitle(title);
    }

    public void setVisible(int visibility) {
        if (mContainer != null) mContainer.setVisibility(visibility);
    }

    public void setVisible(int visibility, boolean animate) {
        setVisible(visibility);
    }

    /**
     * The select button works only when the timeline has photos.
     */
    public void updateSelectBtn(boolean enabled) {
        View view = find(R.id.navi_enter_selection);
        if (view != null) view.setEnabled(enabled);
    }

    /**
     * The download tasks' count beside their button; failed ones are told apart.
     */
    public void updateCloudTask(int allCount, int failedCount) {
        TextView count = (TextView) find(R.id.tv_navi_cloud_task_count);
        if (count == null) return;
        if (allCount <= 0) {
            count.setText("");
        } else if (failedCount > 0) {
            count.setText(mActivity.getString(R.string.cloud_task_count_failed, allCount, failedCount));
        } else {
            count.setText(String.valueOf(allCount));
        }
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
