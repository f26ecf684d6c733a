/*
 * Binds the gallery header views, switches which of them are visible for the current mode, and
 * forwards button taps to the IPhotoSelector that the page sets. The selector supplies the counts
 * and selected paths. Delete goes through a confirm dialog into startAction, which copies the
 * paths, shows a progress dialog and runs DataManager.deleteBatch on a new thread. Progress and
 * completion are posted back through a main-looper Handler, where the dialog closes, selection
 * mode ends and the optional ProgressListener is called.
 */
package com.renbenix.camera360.gallery.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.gallery.ActivityState;
import com.renbenix.camera360.gallery.AlbumSetPage;
import com.renbenix.camera360.gallery.RootActivity;
import com.renbenix.camera360.gallery.data.MediaObject;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.temps.GalleryUtil;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;

import java.util.ArrayList;

import mineRio.Android.Camera360.R;

/**
 * The gallery's top bar, plain Android views over the GL pages. Mode 2 shows the page title with
 * a select button, mode 8 adds a back button (an album opened from the list), mode 4 is photo
 * selection (counter, select all, delete) and mode 128 album selection (counter, select all,
 * hide). Deleting runs on a worker thread behind a progress dialog that can cancel it.
 */
public class AlbumActionBar implements View.OnClickListener {
    private static final String TAG = "AlbumActionBar";

    public static final int MODE_NORMAL = 2;
    public static final int MODE_SELECT = 4;
    public static final int MODE_SUB_ALBUM = 8;
    public static final int MODE_ALBUM_SET_SELECT = 128;

    /**
     * Told on the UI thread when an action has run over all its paths (or was cancelled).
     */
    public interface ProgressListener {
        public void onProgressComplete(int actionId);
    }

    private final RootActivity mActivity;
    private final Handler mHandler;
    private final View mNormalBar;
    private final View mSelectBar;
    private final View mBack;
    private final TextView mTitle;
    private final TextView mSelectButton;
    private final TextView mCounter;
    private final TextView mSelectAll;
    private final View mDelete;
    private final View mHide;
    private ActivityState mActivityState;
    private IPhotoSelector mSelector;
    private int mMode = MODE_NORMAL;
    private BSAlertDialog mConfirmDialog;
    private BSProgressDialog mProgressDialog;

    public AlbumActionBar(RootActivity activity) {
        mActivity = activity;
        // Handler on the main looper, so progress and completion coming from the delete thread
        // touch the views only on the UI thread.
        mHandler = new Handler(activity.getMainLooper());
        mNormalBar = activity.findViewById(R.id.album_action_bar_normal);
        mSelectBar = activity.findViewById(R.id.album_action_bar_select);
        mBack = activity.findViewById(R.id.album_header_back);
        mTitle = (TextView) activity.findViewById(R.id.album_header_title);
        mSelectButton = (TextView) activity.findViewById(R.id.album_header_select);
        mCounter = (TextView) activity.findViewById(R.id.album_select_counter);
        mSelectAll = (TextView) activity.findViewById(R.id.album_select_all);
        mDelete = activity.findViewById(R.id.album_select_delete);
        mHide = activity.findViewById(R.id.album_select_hide);
        mBack.setOnClickListener(this);
        mSelectButton.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mDelete.setOnClickListener(this);
        mHide.setOnClickListener(this);
        // The cancel button is wired here but not kept in a field; onClick recognises it by its
        // id.
        activity.findViewById(R.id.album_select_cancel).setOnClickListener(this);
    }

    public void setActvityState(ActivityState state) {
        mActivityState = state;
    }

    public void setPhotoSelector(IPhotoSelector selector) {
        mSelector = selector;
    }

    public int getActionBarMode() {
        return mMode;
    }

    /**
     * Both select modes show the select bar. Delete appears only in photo selection, hide only in
     * album selection, and back only in the sub-album mode. For example, mode 128 hides the normal
     * bar and back, and shows the select bar with hide but not delete.
     */
    public void setActionBarMode(int mode, boolean animate) {
        mMode = mode;
        boolean selecting = mode == MODE_SELECT || mode == MODE_ALBUM_SET_SELECT;
        mNormalBar.setVisibility(selecting ? View.GONE : View.VISIBLE);
        mSelectBar.setVisibility(selecting ? View.VISIBLE : View.GONE);
        mBack.setVisibility(mode == MODE_SUB_ALBUM ? View.VISIBLE : View.GONE);
        mDelete.setVisibility(mode == MODE_SELECT ? View.VISIBLE : View.GONE);
        mHide.setVisibility(mode == MODE_ALBUM_SET_SELECT ? View.VISIBLE : View.GONE);
        // The select button is hidden whenever the current page is a ToolsPage, whatever the mode.
        mSelectButton.setVisibility(mActivityState instanceof com.renbenix.camera360.gallery.ToolsPage
                ? View.GONE : View.VISIBLE);
        // Entering a select mode refreshes the counter and select-all label, so they match the
        // selector's current state.
        if (selecting) updateSelectCounterText();
    }

    /**
     * The page title. The count is not shown: the pages pass 1 while they load (to keep the
     * empty view hidden), so it is no photo count.
     */
    public void setHeaderTitle(String title, int count) {
        mTitle.setText(title);
    }

    public CharSequence getHeaderTitle() {
        return mTitle.getText();
    }

    /**
     * Selection is offered only when there is something to select.
     */
    public void updateAlbumSetSelection(boolean enabled) {
        mSelectButton.setEnabled(enabled);
    }

    /**
     * With no selector the counter shows 0 and select all is hidden. Math.max keeps a negative
     * count from being shown. Delete and hide are enabled only while at least one item is
     * selected.
     */
    public void updateSelectCounterText() {
        int count = mSelector == null ? 0 : mSelector.getSelectedCount();
        mCounter.setText(mActivity.getString(R.string.album_select_counter, Math.max(0, count)));
        boolean all = mSelector != null && mSelector.inSelectAllMode();
        mSelectAll.setText(mActivity.getString(all ? R.string.album_deselect_all : R.string.album_select_all));
        mSelectAll.setVisibility(mSelector != null && mSelector.isNeedShowSelectAllBtn()
                ? View.VISIBLE : View.GONE);
        mDelete.setEnabled(count > 0);
        mHide.setEnabled(count > 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back works even without a selector. Every other button needs one and does nothing while
        // it is null.
        if (id == R.id.album_header_back) {
            mActivity.onBackPressed();
        } else if (mSelector == null) {
            return;
        } else if (id == R.id.album_header_select) {
            mSelector.enterSelectionMode();
            updateSelectCounterText();
        } else if (id == R.id.album_select_cancel) {
            mSelector.leaveSelectionMode();
        } else if (id == R.id.album_select_all) {
            // Select all toggles: in select-all mode it clears the selection, otherwise it selects
            // everything. The label and counter are refreshed afterwards.
            if (mSelector.inSelectAllMode()) {
                mSelector.deSelectAll();
            } else {
                mSelector.selectAll();
            }
            updateSelectCounterText();
        } else if (id == R.id.album_select_delete) {
            confirmDelete();
        } else if (id == R.id.album_select_hide) {
            // Hide acts only when the current page is the album list page; on other pages the tap
            // does nothing.
            if (mActivityState instanceof AlbumSetPage) {
                ((AlbumSetPage) mActivityState).hideAlbums();
            }
        }
    }

    private void confirmDelete() {
        // A count of zero or less shows no dialog. The count is only used in the message; the
        // paths are read from the selector when the positive button is pressed.
        final int count = mSelector.getSelectedCount();
        if (count <= 0) return;
        mConfirmDialog = new BSAlertDialog.Builder(mActivity)
                .setMessage(mActivity.getString(R.string.album_delete_confirm, count))
                .setPositiveButton(R.string.album_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes no completion listener, so finishing only leaves selection mode;
                        // true marks the delete as asked for by the user.
                        startAction(R.id.album_select_delete, R.string.album_delete, null, true,
                                mSelector.getSelectedPaths());
                    }
                })
                .setNegativeButton(R.string.cancel_sync_photo, null).show();
    }

    /**
     * Deletes the paths from the selector's album behind a progress dialog; fromUser tells the
     * album the user asked for it (not a clean-up of missing files).
     */
    public void startAction(final int actionId, int titleId, final ProgressListener listener,
            boolean fromUser, ArrayList<Path> paths) {
        // Nothing happens, not even a dialog, when there are no paths, no selector, or no source
        // album to delete from.
        if (paths == null || paths.isEmpty() || mSelector == null
                || mSelector.getSourceMediaSet() == null) {
            return;
        }
        // The selector and album are captured now, so a later setPhotoSelector call changes
        // neither the album the worker deletes from nor the selector that leaves selection mode.
        final IPhotoSelector selector = mSelector;
        final MediaSet set = selector.getSourceMediaSet();
        // Copied to an array so the worker never reads the caller's list; the array's length is
        // passed to the progress dialog.
        final Path[] array = paths.toArray(new Path[paths.size()]);
        final boolean isFromUser = fromUser;
        mProgressDialog = GalleryUtil.showProcessPhotosDialog(mActivity,
                BSProgressDialog.STYLE_HORIZONTAL, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog button cancels through DataManager by the album's path. The
                        // worker still posts completion once deleteBatch returns.
                        mActivity.getDataManager().cancelDelete(set.getPath());
                    }
                }, null, null, null, array.length, 0, mActivity.getOrientation());
        mProgressDialog.setTitle(titleId);
        new Thread("album-delete") {
            @Override
            public void run() {
                // A RuntimeException from the delete is logged and swallowed, so completion is
                // still posted and the progress dialog is dismissed.
                try {
                    mActivity.getDataManager().deleteBatch(array, set.getPath(),
                            new MediaObject.SyncListener() {
                                @Override
                                public void onDelete(final int index) {
                                    // Called on the worker thread with the 1-based index of the
                                    // path just handled, for example 3 after the third of ten. The
                                    // update is posted to the UI thread, where the null check
                                    // skips updates arriving after completion cleared the dialog.
                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            if (mProgressDialog != null) mProgressDialog.setProgress(index);
                                        }
                                    });
                                }

                                @Override
                                public void onDeleteCancel() {
                                    GLogger.i(TAG, "delete cancelled");
                                }
                            }, isFromUser);
                } catch (RuntimeException e) {
                    GLogger.w(TAG, e);
                }
                // Runs on the UI thread after deleteBatch returns. It closes the dialog if it is
                // still showing, clears the field, leaves selection mode on the captured selector
                // and reports the action id.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                        selector.leaveSelectionMode();
                        if (listener != null) listener.onProgressComplete(actionId);
                    }
                });
            }
        }.start();
    }

    public void resume() {
    }

    /**
     * Only the confirm dialog is dismissed; a delete already running keeps its progress dialog and
     * worker thread.
     */
    public void pause() {
        if (mConfirmDialog != null && mConfirmDialog.isShowing()) {
            mConfirmDialog.dismiss();
        }
        mConfirmDialog = null;
    }
}
