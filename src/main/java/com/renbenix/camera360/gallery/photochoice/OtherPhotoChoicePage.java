/*
 * Shows the sub-albums of a media set as a grid of slots in a GL-rendered state, and opens a
 * picked album as a C360PhotoChoicePage. The bundle's "media-type" and "media-path-id" name the
 * set; initializeData turns them into a MediaSet, wraps it in an AlbumSetDataLoader and hands that
 * loader to the slot renderer, while touch events from the SlotView come back through the listener
 * set in initializeViews. A single tap is posted through mHandler with a delay and ends in
 * pickAlbum, which starts the child page and registers it with the hosting PhotoChoiceActivity.
 * onResume and onPause start and stop the loader, renderer, eye tracking and first sync together,
 * and eye movements shift the root pane's view matrix.
 */
package com.renbenix.camera360.gallery.photochoice;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.renbenix.album.EyePosition;
import com.renbenix.album.Future;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.gallery.ActivityState;
import com.renbenix.camera360.gallery.AlbumSetDataLoader;
import com.renbenix.camera360.gallery.LoadingListener;
import com.renbenix.camera360.gallery.UIConfig;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.ui.AlbumSetSlotRenderer;
import com.renbenix.camera360.gallery.ui.IPhotoSelector;
import com.renbenix.camera360.gallery.ui.SelectionManager;
import com.renbenix.camera360.gallery.ui.SlotView;
import com.renbenix.camera360.lib.umeng.UmengStatistics;

import mineRio.Android.Camera360.R;

public class OtherPhotoChoicePage extends ActivityState implements EyePosition.EyePositionListener, MediaSet.SyncListener, IPhotoSelector.SelectionListener {
    private static final String TAG = OtherPhotoChoicePage.class.getSimpleName();
    /**
     * Request code of the child album page; when that page returns, onStateResult plays the slot
     * view's rising animation.
     */
    private static final int REQUEST_DO_ANIMATION = 1;

    /**
     * Sent by onSingleTapUp with the tapped slot index in arg1.
     */
    private static final int MSG_PICK_ALBUM = 1;

    /**
     * Flags kept in mLoadingBits: a loader reload and the first sync can both be pending, e.g.
     * both set gives 3, and clearing the sync bit leaves 1.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    protected SelectionManager mSelectionManager;

    private MediaSet mMediaSet;
    private SlotView mSlotView;
    private SlotView.Spec mSlotViewSpec;
    private AlbumSetSlotRenderer mAlbumSetSlotRenderer;
    private AlbumSetDataLoader mAlbumSetDataLoader;

    private Path mMediaPath;
    private EyePosition mEyePosition;
    /**
     * Latest eye offsets, read by the root pane's render and written under its rendering lock in
     * onEyePositionChanged.
     */
    private float mX, mY, mZ;
    private boolean mIsActive = false;
    private Handler mHandler;
    /**
     * Pending sync started in onResume; onPause cancels it and sets it back to null.
     */
    private Future<Integer> mSyncTask = null;

    private int mLoadingBits = 0;
    /**
     * Becomes true only when a sync ends with success, so each onResume before that requests a
     * sync again.
     */
    private boolean mInitialSynced = false;


    /**
     * Root of this state's GL views; it lays out the slot view inside the spec's padding and
     * applies the eye position to everything it renders.
     */
    private final GLBaseView mRootPane = new GLBaseView() {
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            mEyePosition.resetPosition();

            int slotViewLeft = mSlotViewSpec.paddingLeft;
            // The header bar height is added under the top padding so slots start below the
            // header; e.g. paddingTop 8 and a header of 48 put the slot view's top at 56. Right
            // and bottom are taken from this pane's own width and height minus padding.
            int slotViewTop = mSlotViewSpec.paddingTop + mSlotViewSpec.header_bar_height;
            int slotViewRight = right - left - mSlotViewSpec.paddingRight;
            int slotViewBottom = bottom - top - mSlotViewSpec.paddingBottom;

            mSlotView.layout(slotViewLeft, slotViewTop, slotViewRight, slotViewBottom);
        }

        @Override
        public void render(GLESCanvas canvas) {
            // The save and restore pair keeps the eye matrix from leaking into drawing done after
            // this pane.
            canvas.save(2);
            // The view point is centered on the pane and shifted by the eye offsets, so zero
            // offsets look straight at its middle.
            PGAlbumUtils.setViewPointMatrix(mMatrix,
                    getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }

        @Override
        protected void renderBackground(GLESCanvas view) {
            view.clearBuffer();
        }
    };

    @Override
    public void onCreate(Bundle data, Bundle restoreState) {
        // initializeViews has to run first, because initializeData uses the selection manager and
        // slot renderer it creates.
        initializeViews();
        initializeData(data);
        mEyePosition = new EyePosition(mActivity.getAndroidContext(), this);
        // Handles the delayed tap message; any other message code throws.
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_ALBUM: {
                        pickAlbum(message.arg1);
                        break;
                    }
                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
    }

    @Override
    public void invalidate() {
        mRootPane.invalidate();
    }

    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        // Holding the rendering lock keeps render() from reading a mix of old and new coordinates.
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsActive = true;
        setContentPane(mRootPane);
        setContentPaneBackground(Utils.intColorToFloatARGBArray(
                mActivity.getResources().getColor(R.color.album_thumnail_background_color)));
        // A reload is marked pending before the loader resumes; the loading listener clears the
        // bit when loading finishes.
        setLoadingBit(BIT_LOADING_RELOAD);
        mAlbumSetDataLoader.resume();
        mAlbumSetSlotRenderer.resume();
        mEyePosition.resume();
        // Only the first successful sync is awaited; later resumes skip it.
        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsActive = false;

        mAlbumSetDataLoader.pause();
        mAlbumSetSlotRenderer.pause();
        mEyePosition.pause();
        // Cancelling leaves mInitialSynced false, so the next onResume requests the sync again.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
    }

    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_DO_ANIMATION: {
                mSlotView.startRisingAnimation();
                break;
            }
        }
    }

    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case SelectionManager.SELECT_ALL_MODE: {
                mRootPane.invalidate();
                break;
            }
        }
    }

    @Override
    public void onSelectionChange() {

    }

    private void onDown(int index) {
        mAlbumSetSlotRenderer.setPressedIndex(index);
    }

    private void onUp(boolean followedByLongPress) {
        if (followedByLongPress) {
            // Avoid showing press-up animations for long-press.
            mAlbumSetSlotRenderer.setPressedIndex(-1);
        } else {
            // Otherwise the renderer shows the normal press-up state for the pressed slot.
            mAlbumSetSlotRenderer.setPressedUp();
        }
    }

    public void onSingleTapUp(int slotIndex) {
        // Taps that arrive while the page is paused are ignored.
        if (!mIsActive) return;

        // Outside selection mode a tap opens the album; in selection mode it toggles the album's
        // path instead, skipping slots whose set is not loaded yet.
        if (!mSelectionManager.inSelectionMode()) {
            mAlbumSetSlotRenderer.setPressedIndex(slotIndex);
            mAlbumSetSlotRenderer.setPressedUp();
            // Delay opening the album so the press-up state is rendered first
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_PICK_ALBUM, slotIndex, 0),
                    180L);
        } else {
            MediaSet mediaSet = mAlbumSetDataLoader.getMediaSet(slotIndex);
            if (mediaSet != null) {
                mSelectionManager.toggle(mediaSet.getPath());
                mSlotView.invalidate();
            }
        }
    }

    public void onLongTap(int slotIndex) {
        // A long tap on a loaded slot toggles that album into the selection only while selection
        // mode is off; a null set or an active selection mode leaves everything as it was.
        MediaSet set = mAlbumSetDataLoader.getMediaSet(slotIndex);
        if (set == null) return;
        if (mSelectionManager.inSelectionMode()) return;
        mSelectionManager.toggle(set.getPath());
        mSlotView.invalidate();
    }

    /**
     * Follows the data loader so that the reload flag and the empty-album view match what was
     * loaded.
     */
    private class MyLoadingListener implements LoadingListener {
        int mediaItemCount = 0;

        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        @Override
        public void onLoadingFinished() {
            // Both counts are read under DataManager.LOCK so they come from one state of the set;
            // the sub-set count goes to statistics.
            synchronized (DataManager.LOCK) {
                UmengStatistics.Gallery.galleryOtherGallerySum(mMediaSet.getSubMediaSetCount());
                mediaItemCount = mMediaSet.getMediaItemCount();
            }
            // With zero or fewer media items the activity shows its empty-album view.
            mActivity.setEmptyAlbumView((mediaItemCount <= 0) ? true : false);
            clearLoadingBit(BIT_LOADING_RELOAD);
        }
    }

    private void pickAlbum(int slotIndex) {
        // The delayed message can arrive after onPause, so the active flag is checked again here.
        if (!mIsActive) return;

        int bucketId = mAlbumSetDataLoader.getBucketId(slotIndex);

        // A bucket id of 0 stops here without starting a page.
        if (bucketId == 0)
            return;

        // The child page gets one system album by its bucket id and name, the slot's on-screen
        // center for its animation, and the activity's start action.
        Bundle data = new Bundle();
        data.putInt("media-type", DataManager.MEDIA_TYPE_SYSTEM_ALBUM);
        data.putString("media-path-id", String.valueOf(bucketId));
        data.putString("media-name", mAlbumSetDataLoader.getMediaSet(slotIndex).getName());
        int[] center = new int[2];
        getSlotCenter(slotIndex, center);
        data.putIntArray("set-center", center);
        data.putString(C360PhotoChoicePage.KEY_START_ACTION, mActivity.getIntent().getAction());
        // registerTopC360Page reads the top state, so it must follow the start of the child page;
        // this lets the child's picks reach the activity's bar.
        mActivity.getStateManager().startStateForResult(C360PhotoChoicePage.class, REQUEST_DO_ANIMATION, data);
        ((PhotoChoiceActivity) mActivity).registerTopC360Page();
    }

    /**
     * Writes the slot's center in root-pane coordinates into center[0] and center[1]. The slot
     * rect is in the slot view's scrolled content space, so the view's offset in the pane is added
     * and the scroll subtracted: offset.left 10, slot left 100 and right 300, and scrollX 50 give
     * x = 10 + 200 - 50 = 160.
     */
    private void getSlotCenter(int slotIndex, int center[]) {
        Rect offset = new Rect();
        mRootPane.getBoundsOf(mSlotView, offset);
        Rect r = mSlotView.getSlotRect(slotIndex);
        int scrollX = mSlotView.getScrollX();
        int scrollY = mSlotView.getScrollY();
        center[0] = offset.left + (r.left + r.right) / 2 - scrollX;
        center[1] = offset.top + (r.top + r.bottom) / 2 - scrollY;
    }

    private void initializeViews() {
        UIConfig.AlbumSetPage config = UIConfig.AlbumSetPage.get(mActivity);
        mSlotViewSpec = config.slotViewSpec;
        mSelectionManager = new SelectionManager(mActivity, true);
        mSelectionManager.setSelectionListener(this);
        mSlotView = new SlotView(mActivity, mSlotViewSpec, SlotView.TYPE_ALBUM_SET);
        mAlbumSetSlotRenderer = new AlbumSetSlotRenderer(
                mActivity, mSlotView, mSelectionManager, config.labelSpec);
        mSlotView.setSlotRenderer(mAlbumSetSlotRenderer);
        // Forwards the slot view's gestures to this page's handlers.
        mSlotView.setListener(new SlotView.SimpleListener() {
            public void onDown(int position) {
                OtherPhotoChoicePage.this.onDown(position);
            }

            public void onUp(boolean followedByLongTap) {
                OtherPhotoChoicePage.this.onUp(followedByLongTap);
            }

            public void onSingleTapUp(int slotIndex) {
                OtherPhotoChoicePage.this.onSingleTapUp(slotIndex);
            }

            public void onLongTap(int slotIndex) {
                OtherPhotoChoicePage.this.onLongTap(slotIndex);
            }
        });
        // The slot view is placed by the root pane's onLayout.
        mRootPane.addComponent(mSlotView);
    }

    private void initializeData(Bundle data) {
        // The set is looked up from the bundle's type and id; making it the selection source and
        // the renderer's model ties selection, loading and drawing to the same set.
        mMediaPath = new Path(data.getInt("media-type"), data.getString("media-path-id"));
        mMediaSet = mActivity.getDataManager().getMediaSet(mMediaPath, "");

        mSelectionManager.setSourceMediaSet(mMediaSet);
        mAlbumSetDataLoader = new AlbumSetDataLoader(mActivity, mMediaSet);
        mAlbumSetDataLoader.setLoadingListener(new MyLoadingListener());
        mAlbumSetSlotRenderer.setModel(mAlbumSetDataLoader);
    }

    private void setLoadingBit(int loadTaskBit) {
        // Bits are OR-ed in and cleared with AND NOT, so setting a bit twice is harmless and the
        // other bit is kept.
        mLoadingBits |= loadTaskBit;
    }

    private void clearLoadingBit(int loadTaskBit) {
        mLoadingBits &= ~loadTaskBit;
    }

    @Override
    public void onSyncDone(MediaSet mediaSet, final int resultCode) {
        if (resultCode == MediaSet.SYNC_RESULT_ERROR)
            PGLog.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName())
                    + " result=" + resultCode);
        // The update runs on the UI thread while holding the GL render-thread lock. The sync bit
        // is cleared for any result, but only success marks the initial sync as done.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GLController rootPane = mActivity.getGLRoot();
                rootPane.lockRenderThread();
                try {
                    if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                        mInitialSynced = true;
                    }
                    clearLoadingBit(BIT_LOADING_SYNC);
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR) {
                        if (mIsActive) {
                            PGLog.w(TAG, "failed to load album set");
                        }
                    }
                } finally {
                    rootPane.unlockRenderThread();
                }
            }
        });
    }
}
