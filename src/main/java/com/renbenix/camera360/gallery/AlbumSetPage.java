/*
 * Shows a grid of albums from one media set in a GL pane, whose view point shifts with the eye
 * position. onCreate must build the views before the data, because initializeData hands the loader
 * to the slot renderer and the media set to the selection manager. SlotView touches come back
 * through the page's listener; a single tap either toggles selection or, after a short delay,
 * opens AlbumPage for that album's bucket. onResume and onPause start and stop the loader,
 * renderer, eye sensor and sync. mLoadingBits records whether a reload or a sync is still pending.
 */
package com.renbenix.camera360.gallery;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.renbenix.album.EyePosition;
import com.renbenix.album.Future;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;
import com.renbenix.camera360.gallery.ui.AlbumSetSlotRenderer;
import com.renbenix.camera360.gallery.ui.IPhotoSelector;
import com.renbenix.camera360.gallery.ui.SelectionManager;
import com.renbenix.camera360.gallery.ui.SlotView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;

import java.util.ArrayList;

import mineRio.Android.Camera360.R;

public class AlbumSetPage extends ActivityState implements EyePosition.EyePositionListener, MediaSet.SyncListener,
        IPhotoSelector.SelectionListener {
    /**
     * Flag bits kept in mLoadingBits: the reload bit is set while the data loader works, the sync
     * bit while requestSync is pending. The literals 1 and 2 passed to setLoadingBit and
     * clearLoadingBit match these flags.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;
    /**
     * Key under which the tapped slot's screen center is passed to AlbumPage; pickAlbum writes the
     * same string literal.
     */
    public static final String KEY_SET_CENTER = "set-center";

    private static final int MSG_PICK_ALBUM = 1;
    /**
     * Request code given to startStateForResult; onStateResult matches it to start the rising
     * animation when AlbumPage returns.
     */
    private static final int REQUEST_DO_ANIMATION = 1;
    private static final String TAG = "AlbumSetPage";
    private AlbumSetDataLoader mAlbumSetDataLoader;

    private AlbumSetSlotRenderer mAlbumSetSlotRenderer;
    private EyePosition mEyePosition;
    private Handler mHandler;
    private boolean mInitialSynced;
    private boolean mIsActive = false;
    private int mLoadingBits;
    private Path mMediaPath;
    private MediaSet mMediaSet;
    private final GLBaseView mRootPane;
    protected IPhotoSelector mSelectionManager;
    private SlotView mSlotView;
    private SlotView.Spec mSlotViewSpec;
    /**
     * Pending sync returned by requestSync; onPause cancels it and sets it back to null.
     */
    private Future<Integer> mSyncTask = null;
    /**
     * Eye offset written by onEyePositionChanged under the render lock and read by render to move
     * the view point.
     */
    private float mX;
    private float mY;
    private float mZ;

    public AlbumSetPage() {
        mLoadingBits = 0;
        mInitialSynced = false;
        mRootPane = new GLBaseView() {
            private final float[] mMatrix = new float[16];

            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                mEyePosition.resetPosition();

                // The slot view is inset by the spec padding, and its top also by the header bar
                // height. With width 1080, paddingLeft 10, paddingRight 10, paddingTop 0 and
                // header 120, it spans x 10 to 1070 and starts at y 120.
                int slotViewLeft = 0 + mSlotViewSpec.paddingLeft;
                int slotViewTop = 0 + mSlotViewSpec.paddingTop + mSlotViewSpec.header_bar_height;
                int slotViewRight = right - left - mSlotViewSpec.paddingRight;
                int slotViewBottom = bottom - top - mSlotViewSpec.paddingBottom;
                mSlotView.layout(slotViewLeft, slotViewTop, slotViewRight, slotViewBottom);
            }

            public void render(GLESCanvas canvas) {
                // The saved canvas state is restored after the children render, so the view-point
                // matrix applies only to this pane's content.
                canvas.save(2);

                // The view point is the pane center plus the eye offset; at rest on a 1080x1920
                // pane it is (540, 960).
                PGAlbumUtils.setViewPointMatrix(mMatrix, getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);

                canvas.multiplyMatrix(mMatrix, 0);

                super.render(canvas);
                canvas.restore();
            }

            @Override
            protected void renderBackground(GLESCanvas canvas) {
                canvas.clearBuffer();
            }
        };
    }

    /**
     * Removes only the given bits; for example, bits 3 with i = 2 gives 3 & ~2 = 1, leaving the
     * reload bit set.
     */
    private void clearLoadingBit(int i) {
        mLoadingBits &= ~i;
    }

    /**
     * Converts a slot rectangle from slot-view content coordinates to root-pane coordinates: the
     * slot view's offset plus the rectangle midpoint minus the scroll. For example, offset.top
     * 120, rect top 300 and bottom 500, and scrollY 200 give 120 + 400 - 200 = 320.
     */
    private void getSlotCenter(int index, int[] center) {
        Rect offset = new Rect();
        mRootPane.getBoundsOf(mSlotView, offset);
        Rect r = mSlotView.getSlotRect(index);
        int scrollX = this.mSlotView.getScrollX();
        int scrollY = this.mSlotView.getScrollY();
        center[0] = offset.left + (r.left + r.right) / 2 - scrollX;
        center[1] = offset.top + (r.top + r.bottom) / 2 - scrollY;
    }

    private void hideTips() {
        mActivity.getTopTip().setVisibility(View.GONE);
    }

    /**
     * Needs initializeViews to have run first, since it uses mSelectionManager and
     * mAlbumSetSlotRenderer.
     */
    private void initializeData(Bundle bundle) {
        // Reads the same "media-type" and "media-path-id" keys that pickAlbum writes for the child
        // page.
        mMediaPath = new Path(bundle.getInt("media-type"), bundle.getString("media-path-id"));
        mMediaSet = mActivity.getDataManager().getMediaSet(mMediaPath, "");
        mSelectionManager.setSourceMediaSet(mMediaSet);
        mAlbumSetDataLoader = new AlbumSetDataLoader(this.mActivity, this.mMediaSet);
        mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        mAlbumSetSlotRenderer.setModel(mAlbumSetDataLoader);
        hideTips();
    }

    private void initializeViews() {
        UIConfig.AlbumSetPage albumSetPage = UIConfig.AlbumSetPage.get(this.mActivity);
        this.mSlotViewSpec = albumSetPage.slotViewSpec;
        // This page is the selection listener, so mode and count changes reach
        // onSelectionModeChange and onSelectionChange.
        this.mSelectionManager = new SelectionManager(this.mActivity, true);
        this.mSelectionManager.setSelectionListener(this);
        this.mSlotView = new SlotView(this.mActivity, this.mSlotViewSpec, SlotView.TYPE_ALBUM_SET);
        this.mAlbumSetSlotRenderer = new AlbumSetSlotRenderer(this.mActivity, this.mSlotView,
                this.mSelectionManager, albumSetPage.labelSpec);
        this.mSlotView.setSlotRenderer(this.mAlbumSetSlotRenderer);
        // Forwards slot touch callbacks to the page's own handlers.
        this.mSlotView.setListener(new SlotView.SimpleListener() {
            public void onDown(int index) {
                AlbumSetPage.this.onDown(index);
            }

            public void onLongTap(int index) {
                AlbumSetPage.this.onLongTap(index);
            }

            public void onSingleTapUp(int index) {
                AlbumSetPage.this.onSingleTapUp(index);
            }

            public void onUp(boolean isCanceled) {
                AlbumSetPage.this.onUp(isCanceled);
            }
        });
        this.mRootPane.addComponent(this.mSlotView);
    }

    private void onDown(int index) {
        this.mAlbumSetSlotRenderer.setPressedIndex(index);
    }

    /**
     * A cancelled touch clears the pressed highlight with -1; otherwise the renderer shows the
     * release.
     */
    private void onUp(boolean isCanceled) {
        if (isCanceled) {
            this.mAlbumSetSlotRenderer.setPressedIndex(-1);
        } else {
            this.mAlbumSetSlotRenderer.setPressedUp();
        }
    }

    /**
     * Does nothing while the page is inactive or when the slot's bucket id is 0, so no page opens
     * for such slots.
     */
    private void pickAlbum(int slotIndex) {
        if (mIsActive) {
            int albumId = mAlbumSetDataLoader.getBucketId(slotIndex);

            if (albumId != 0) {
                Bundle data = new Bundle();
                data.putInt("media-type", DataManager.MEDIA_TYPE_SYSTEM_ALBUM);
                data.putString("media-path-id", String.valueOf(albumId));
                data.putString("media-name", mAlbumSetDataLoader.getMediaSet(slotIndex).getName());

                // The slot center lets AlbumPage start its transition from the tapped slot's
                // position on screen.
                int[] center = new int[2];
                getSlotCenter(slotIndex, center);
                data.putIntArray("set-center", center);
                mActivity.getStateManager().startStateForResult(AlbumPage.class, REQUEST_DO_ANIMATION, data);
            }
        }
    }

    private void setLoadingBit(int i) {
        mLoadingBits = i | mLoadingBits;
    }

    /**
     * A null selection does nothing; otherwise the selected paths are hidden, a content change is
     * signalled, selection mode ends and a toast confirms it.
     */
    public void hideAlbums() {
        ArrayList<Path> paths = mSelectionManager.getSelected(false);
        if (paths != null) {
            mMediaSet.hidePhotoList(paths);
            mMediaSet.notifyContentChanged();
            mSelectionManager.leaveSelectionMode();
            Toast.makeText(mActivity, R.string.hide_album_success_tips, Toast.LENGTH_SHORT).show();
        }
    }

    public void invalidate() {
        this.mRootPane.invalidate();
    }

    /**
     * Back first leaves selection mode and only leaves the page when not selecting.
     */
    public void onBackPressed() {
        if (this.mSelectionManager.inSelectionMode()) {
            this.mSelectionManager.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    public void onCreate(Bundle data, Bundle storedState) {
        initializeViews();
        initializeData(data);

        mEyePosition = new EyePosition(mActivity.getAndroidContext(), this);
        // The handler is tied to the GL root and expects only MSG_PICK_ALBUM; any other what value
        // throws an AssertionError.
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_ALBUM:
                        pickAlbum(message.arg1);
                        return;
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
        // The progress bar stays on until MyLoadingListener.onLoadingFinished turns it off.
        mActivity.setProgressBar(true);
        mActivity.getTopActionBar().setHeaderTitle(mActivity.getString(R.string.other_album_navi), 0);
    }

    public void onEyePositionChanged(float x, float y, float z) {
        // The three coordinates change under the render lock, so render never sees a partly
        // updated offset.
        this.mRootPane.lockRendering();
        this.mX = x;
        this.mY = y;
        this.mZ = z;
        this.mRootPane.unlockRendering();
        this.mRootPane.invalidate();
    }

    public void onLongTap(int index) {
        MediaSet set = this.mAlbumSetDataLoader.getMediaSet(index);
        if (set != null) {
            // In selection mode a long tap does nothing; single taps do the toggling then.
            if (!this.mSelectionManager.inSelectionMode()) {
                this.mSelectionManager.toggle(set.getPath());
                this.mSlotView.invalidate();
            }
        }
    }

    /**
     * Cancelling the sync clears the sync bit; mInitialSynced stays false, so the next onResume
     * requests a sync again.
     */
    public void onPause() {
        super.onPause();
        this.mIsActive = false;
        this.mAlbumSetDataLoader.pause();
        this.mAlbumSetSlotRenderer.pause();
        this.mEyePosition.pause();
        if (this.mSyncTask != null) {
            this.mSyncTask.cancel();
            this.mSyncTask = null;
            clearLoadingBit(2);
        }
    }

    public void onResume() {
        super.onResume();

        AlbumActionBar actionBar = mActivity.getTopActionBar();
        actionBar.setActvityState(this);
        actionBar.setPhotoSelector(mSelectionManager);
        // The action bar mode follows the selection manager's current state, since selection can
        // outlive a pause.
        if (mSelectionManager.inSelectionMode()) {
            mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_ALBUM_SET_SELECT, false);
        } else {
            mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_NORMAL, false);
        }

        this.mIsActive = true;
        ((GalleryActivity) this.mActivity).showToolsTabView(false);
        setContentPane(mRootPane);

        setContentPaneBackground(Utils.intColorToFloatARGBArray(
                mActivity.getResources().getColor(R.color.album_thumnail_background_color)));

        // Sets the reload bit before resuming the loader. A sync is requested only until one has
        // succeeded.
        setLoadingBit(1);
        this.mAlbumSetDataLoader.resume();
        this.mAlbumSetSlotRenderer.resume();
        this.mEyePosition.resume();
        if (!this.mInitialSynced) {
            setLoadingBit(2);
            this.mSyncTask = this.mMediaSet.requestSync(this);
        }
    }

    public void onSelectionChange() {
        mActivity.getTopActionBar().updateSelectCounterText();
    }

    /**
     * ENTER and LEAVE switch the action bar between selection and normal modes; SELECT_ALL only
     * refreshes the counter. Every case redraws the pane.
     */
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case SelectionManager.ENTER_SELECTION_MODE:
                mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_ALBUM_SET_SELECT, false);
                mRootPane.invalidate();
                break;
            case SelectionManager.LEAVE_SELECTION_MODE:
                if (mMediaPath.getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                    mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_NORMAL, false);
                } else
                    mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_NORMAL, false);
                mRootPane.invalidate();
                break;
            case SelectionManager.SELECT_ALL_MODE:
                mActivity.getTopActionBar().updateSelectCounterText();
                mRootPane.invalidate();
                break;
        }
    }

    /**
     * Outside selection mode the slot shows press and release, then MSG_PICK_ALBUM runs pickAlbum
     * 180 ms later through mHandler. In selection mode the slot's path is toggled instead, if it
     * has a media set.
     */
    public void onSingleTapUp(int slotIndex) {
        if (mIsActive) {
            if (!mSelectionManager.inSelectionMode()) {
                mAlbumSetSlotRenderer.setPressedIndex(slotIndex);
                mAlbumSetSlotRenderer.setPressedUp();
                mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PICK_ALBUM, slotIndex, 0), 180L);
            } else {
                MediaSet set = mAlbumSetDataLoader.getMediaSet(slotIndex);
                if (set != null) {
                    mSelectionManager.toggle(set.getPath());
                    mSlotView.invalidate();
                }
            }
        }
    }

    /**
     * The result code and intent are ignored; only the request code decides whether the slot view
     * animates.
     */
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DO_ANIMATION:
                this.mSlotView.startRisingAnimation();
                return;
            default:
                return;
        }
    }

    /**
     * Errors are logged with the set name masked. The state change then runs on the UI thread
     * under the GL render-thread lock, so it doesn't race with rendering.
     */
    public void onSyncDone(MediaSet set, final int resultCode) {
        if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
            PGLog.d(TAG, new StringBuilder().append("onSyncDone: ").append(Utils.maskDebugInfo(set.getName()))
                    .append(" result=").append(resultCode).toString());
        }

        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                GLController rootPane = mActivity.getGLRoot();
                rootPane.lockRenderThread();
                try {
                    // Only success marks the initial sync done; any result clears the sync bit,
                    // and an error is only logged.
                    if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                        mInitialSynced = true;
                    }
                    clearLoadingBit(2);

                    if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
                        if (mIsActive) {
                            PGLog.w(TAG, "failed to load album set");
                            return;
                        }
                    }
                } finally {
                    rootPane.unlockRenderThread();
                }
            }
        });
    }

    /**
     * Follows the data loader's progress: it sets the reload bit when loading starts and clears it
     * when loading ends.
     */
    private class MyLoadingListener implements LoadingListener {
        int mMediaItemCount = 0;

        MyLoadingListener() {
        }

        public void onLoadingFinished() {
            mActivity.setProgressBar(false);
            boolean isEmpty;
            // The set's counts are read under DataManager.LOCK; the sub-set count goes to
            // statistics and the item count decides emptiness.
            synchronized (DataManager.LOCK) {
                UmengStatistics.Gallery.galleryOtherGallerySum(mMediaSet.getSubMediaSetCount());

                mMediaItemCount = mMediaSet.getMediaItemCount();
            }

            // Zero or negative item counts mean empty: selection in the action bar is disabled and
            // the empty-album view is shown.
            if (mMediaItemCount <= 0) {
                isEmpty = true;
            } else {
                isEmpty = false;
            }

            mActivity.getTopActionBar().updateAlbumSetSelection(!isEmpty);
            mActivity.setEmptyAlbumView(isEmpty);
            clearLoadingBit(1);
        }

        public void onLoadingStarted() {
            // Restores the header title and marks a reload as pending each time loading restarts.
            mActivity.getTopActionBar().setHeaderTitle(mActivity.getResources().getString(R.string.other_album_navi), 1);
            setLoadingBit(1);
        }
    }
}
