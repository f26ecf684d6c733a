/*
 * Shows one media set as a scrollable grid of thumbnails drawn with OpenGL, and lets the user open
 * a photo, select photos and tags, and resync missing files. onCreate builds the views, the data
 * loader and a handler for messages. It also starts a FileObserver. onResume attaches the root
 * pane, resumes loading and requests one sync until a sync succeeds. Taps arrive from SlotView
 * callbacks and are routed either to the PhotoSelector (selection mode) or, through delayed
 * handler messages, to PhotoPage. Loader, sync and file-observer callbacks update shared fields
 * (count, loading bits, mState) that later resumes and redraws read.
 */
package com.renbenix.camera360.gallery;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.album.Future;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.activities.PGAlbumActivity;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.gallery.data.C360Album;
import com.renbenix.camera360.gallery.data.DataManager;
import com.renbenix.camera360.gallery.data.MediaItem;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;
import com.renbenix.camera360.gallery.ui.AlbumSlotRenderer;
import com.renbenix.camera360.gallery.ui.IPhotoSelector;
import com.renbenix.camera360.gallery.ui.PhotoFallbackEffect;
import com.renbenix.camera360.gallery.ui.PhotoFallbackEffect.PositionProvider;
import com.renbenix.camera360.gallery.ui.PhotoSelector;
import com.renbenix.camera360.gallery.ui.SlotView;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.PageUtils;
import com.renbenix.camera360.login.StartLoginPageAdapter;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.save.processer.PhotoProcesserUtils;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;

import java.util.ArrayList;

import mineRio.Android.Camera360.R;

public class AlbumPage extends
        ActivityState
        implements MediaSet.SyncListener,
        IPhotoSelector.SelectionListener {

    private static final String TAG = AlbumPage.class.getSimpleName();

    /**
     * Key for the launching bundle's media path.
     */
    public static final String KEY_MEDIA_PATH = "media-path";
    public static final String KEY_PARENT_MEDIA_PATH = "parent-media-path";
    /**
     * Key for an int array in the launching bundle; onCreate reads its first two entries as the
     * absolute point the scattering animation starts from.
     */
    public static final String KEY_SET_CENTER = "set-center";
    /**
     * Key under which a PhotoFallbackEffect is looked up in the activity's transition store on
     * resume.
     */
    public static final String KEY_RESUME_ANIMATION = "resume_animation";

    //1 day in mill sec
    private static final long TIME_DAY = 1000 * 60 * 60 * 24l;
    /**
     * Media count at or above which the count tip may be shown in showTopTip.
     */
    private static final int TIP_SHOW_MEDIA_COUNT = 300;

    /**
     * Eye distance in meters; onCreate converts it to pixels for the viewpoint matrix.
     */
    private static final float USER_DISTANCE_METER = 0.3f;

    /**
     * Separate bits of mLoadingBits, so reload and sync can be pending at the same time (both set
     * gives 3).
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;
    /**
     * Handler message codes handled in onCreate's handler; any other code raises AssertionError
     * there.
     */
    private static final int MSG_PICK_PHOTO = 1;
    private static final int MSG_SYNC_PHOTO = 2;

    private static final int MSG_CHECK_PHOTO = 3;

    /**
     * Request code passed when starting PhotoPage; onStateResult reads the returned index under
     * it.
     */
    private static final int REQUEST_PHOTO = 2;

    private boolean mIsActive = false;
    private AlbumSlotRenderer mAlbumSlotRenderer;

    private SlotView mSlotView;
    private AlbumDataLoader mAlbumDataLoader;
    protected PhotoSelector mPhotoSelector;

    private SlotView.Spec mSlotViewSpec;
    private Handler mHandler;

    /**
     * Bit set of pending loads, built from the BIT_LOADING_* constants.
     */
    private int mLoadingBits = 0;
    /**
     * Becomes true only after a sync reports success; until then every onResume starts a new sync.
     */
    private boolean mInitialSynced = false;
    private Future<Integer> mSyncTask = null;
    private MediaSet mMediaSet;
    private int mMediaCount;
    private Path mMediaPath = null;
    private String mMediaSetName = "";
    private BSProgressDialog mSyncProgressDlg;
    private int mFocusIndex = 0;
    /**
     * Set in onCreate from USER_DISTANCE_METER and used negated as the camera depth in onLayout.
     */
    private float mUserDistance; // in pixel
    /**
     * Non-null only while a resume animation runs; render clears it once draw reports no more
     * frames.
     */
    private PhotoFallbackEffect mResumeEffect;
    private static final int REQUEST_DO_ANIMATION = 3;
    private C360PhotoObserver mFileObserver;
    /**
     * Set to ResetUI by the file observer while the page is inactive; onResume then leaves
     * selection mode and sets it back to Normal.
     */
    private State mState = State.Normal;
    /**
     * Reference position is refreshed on every layout so the absolute center given at open time is
     * measured against the current top.
     */
    private RelativePosition mOpenCenter = new RelativePosition();

    private final GLBaseView mRootPane = new GLBaseView() {

        private final float[] mMatrix = new float[16];

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            // Slot view sits inside the spec padding and below the header bar, so the header
            // height is added to the top edge only.
            mOpenCenter.setReferencePosition(0, top);
            mSlotView.layout(left + mSlotViewSpec.paddingLeft,
                    top + mSlotViewSpec.paddingTop + mSlotViewSpec.header_bar_height,
                    right - mSlotViewSpec.paddingRight,
                    bottom - mSlotViewSpec.paddingBottom);
            // Viewpoint matrix is centered on the pane, e.g. a 1080x1920 pane gives center (540,
            // 960) at depth -mUserDistance.
            PGAlbumUtils.setViewPointMatrix(mMatrix,
                    (right - left) / 2, (bottom - top) / 2, -mUserDistance);
        }

        @Override
        protected void renderBackground(GLESCanvas canvas) {
            canvas.clearBuffer();
        }

        @Override
        public void render(GLESCanvas canvas) {
            // Everything drawn until restore, children and the resume effect alike, uses the
            // viewpoint matrix.
            canvas.save(2);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            // While the effect runs, invalidate requests the next frame; after its last frame the
            // field is cleared so no more frames are asked for.
            if (mResumeEffect != null) {
                boolean more = mResumeEffect.draw(canvas);
                if (!more) {
                    mResumeEffect = null;
                }
                invalidate();
            }
            canvas.restore();
        }
    };

    /**
     * Builds the selector, slot view and renderer and links them; must run before initializeData,
     * which hands the renderer its model and the selector its source set.
     */
    private void initializeViews() {
        mPhotoSelector = new PhotoSelector(
                mActivity, true);

        mPhotoSelector.setSelectionListener(this);
        UIConfig.AlbumPage cfg = UIConfig.AlbumPage.get(mActivity);
        mSlotViewSpec = UIConfig.AlbumPage.get(mActivity).slotViewSpec;
        mSlotView = new SlotView(mActivity, mSlotViewSpec, SlotView.TYPE_ALBUM);
        mAlbumSlotRenderer = new AlbumSlotRenderer(
                mActivity, mSlotView, mPhotoSelector, cfg.sortTagSpec);
        mSlotView.setSlotRenderer(mAlbumSlotRenderer);
        mRootPane.addComponent(mSlotView);
        // Each SlotView gesture is forwarded to the page method of the same name.
        mSlotView.setListener(new SlotView.SimpleListener() {
            @Override
            public void onDown(int index) {
                AlbumPage.this.onDown(index);
            }

            @Override
            public void onUp(boolean followedByLongPress) {
                AlbumPage.this.onUp(followedByLongPress);
            }

            @Override
            public void onSingleTapUp(int slotIndex) {
                AlbumPage.this.onSingleTapUp(slotIndex);
            }

            @Override
            public void onSingleTagTapUp(int slotIndex) {
                AlbumPage.this.onSingleTagTapUp(slotIndex);
            }

            @Override
            public void onLongTap(int slotIndex) {
                AlbumPage.this.onLongTap(slotIndex);
            }
        });
    }

    private void onDown(int index) {
        mAlbumSlotRenderer.setPressedIndex(index);
    }

    /**
     * In selection mode a tap on a sort tag flips its checked flag and passes the new value to the
     * selector, which toggles the tag's group.
     */
    private void onSingleTagTapUp(final int slotIndex) {
        if (mIsActive) {

            if (mPhotoSelector.inSelectionMode()) {
                MediaSet.SortTag tag = mSlotView.getSortTags().get(slotIndex);
                tag.checked = !tag.checked;
                mPhotoSelector.toggleTag(slotIndex, tag.checked);
                mSlotView.invalidate();
            }

        }

    }

    /**
     * Handles a tap on a thumbnail once the page is active; taps on slots whose item is not loaded
     * yet are ignored.
     */
    private void onSingleTapUp(final int slotIndex) {
        if (mIsActive) {

            MediaItem item = mAlbumDataLoader.get(slotIndex);
            if (item == null) return;

            boolean mIsExit = item.existOnStorage();

            final String imagePath = item.getPath().getPathId();
            // When the path id is null the item counts as available, since no processing path can
            // be looked up.
            boolean showDialog = imagePath != null;
            boolean mPhotoAvailable = showDialog ?
                    PhotoProcesserUtils.getAvilidPath(SandBox.ProjectFileType.share, imagePath).equals(imagePath) : true;

            PGLog.i(TAG, slotIndex + "-------图片是否存在：" + mIsExit + ":是否不在制图过程中:" + mPhotoAvailable + ":路径:" + item.getPath().getPathId());

            // In selection mode only items that exist on storage and are not being processed can
            // be toggled; others show a toast and stay unchanged.
            if (mPhotoSelector.inSelectionMode()) {
                if (!mPhotoAvailable) {
                    mActivity.showToastShort(mActivity.getResources().getString(R.string.album_photo_in_making));
                    return;
                }

                if (!mIsExit) {
                    mActivity.showToastShort(mActivity.getResources().getString(R.string.album_photo_not_exist));
                    return;
                }

                mPhotoSelector.toggleSlot(slotIndex);
                mSlotView.invalidate();
            } else {
                // Outside selection mode a missing but available file asks whether to check for
                // files that need syncing.
                if (!mIsExit && mPhotoAvailable) {
                    BSAlertDialog alertDialog = new BSAlertDialog.Builder(mActivity)
                            .setMessage(R.string.plus_sandbox_tips_file_not_exit)
                            .setPositiveButton(R.string.pic_save_path_custom_ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Progress message goes first so the dialog is up before the
                                    // scan; the scan then runs off the UI thread and its result
                                    // message dismisses the dialog.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            mHandler.obtainMessage(MSG_CHECK_PHOTO).sendToTarget();
                                            ArrayList<Path> items = mMediaSet.getMediaItemNeedSync();
                                            mHandler.obtainMessage(MSG_SYNC_PHOTO, items).sendToTarget();
                                        }
                                    }.start();

                                }
                            })
                            .setNegativeButton(R.string.pic_save_path_custom_cancle, null).show();

                    alertDialog.setOrientation(mActivity.getOrientation(), false);
                    alertDialog.setCancelable(false);
                } else {
                    // Press-up animation plays before opening; the 180 ms delay gives it time to
                    // show before pickPhotoToBrowse runs.
                    mAlbumSlotRenderer.setPressedIndex(slotIndex);
                    mAlbumSlotRenderer.setPressedUp();
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_PICK_PHOTO, slotIndex, 0), 180);
                }
            }
        }
    }

    private void onUp(boolean followedByLongPress) {
        // Clearing the pressed index with -1 skips the press-up animation that setPressedUp would
        // play.
        if (followedByLongPress) {
            // Avoid showing press-up animations for long-press.
            mAlbumSlotRenderer.setPressedIndex(-1);
        } else {
            mAlbumSlotRenderer.setPressedUp();
        }
    }

    /**
     * ORs the bit in, so setting an already set bit changes nothing.
     */
    private void setLoadingBit(int loadTaskBit) {
        mLoadingBits |= loadTaskBit;
    }

    /**
     * Clears only the given bit, e.g. bits 3 with BIT_LOADING_SYNC leaves 1.
     */
    private void clearLoadingBit(int loadTaskBit) {
        mLoadingBits &= ~loadTaskBit;

    }

    /**
     * Runs from the delayed MSG_PICK_PHOTO, so it checks again that the page is active and the
     * slot still has an item.
     */
    private void pickPhotoToBrowse(int slotIndex) {
        if (!mIsActive) return;

        if (mAlbumDataLoader.get(slotIndex) == null) return;

        Bundle data = new Bundle();
        data.putInt("index-hint", slotIndex);
        data.putInt("media-type", mMediaSet.getPath().getType());
        data.putString("media-path-id", mMediaSet.getPath().getPathId());

        // Slot rect is in content coordinates; subtracting the scroll gives screen position, e.g.
        // top 1200 with scrollY 900 becomes 300.
        Rect offset = mSlotView.getSlotRect(slotIndex);
        data.putParcelable("open-animation-rect",
                new Rect(offset.left, offset.top - mSlotView.getScrollY(), offset.right,
                        offset.bottom - mSlotView.getScrollY()));

        mActivity.getStateManager().startStateForResult(
                PhotoPage.class, REQUEST_PHOTO, data);
    }

    /**
     * Rebuilds the media path from the bundle's type and id, resolves the set through the
     * DataManager, and wires the loader to the selector, the loading listener and the renderer.
     */
    private void initializeData(Bundle data) {
        mMediaPath = new Path(data.getInt("media-type"), data.getString("media-path-id"));
        mMediaSetName = data.getString("media-name");
        mMediaSet = mActivity.getDataManager().getMediaSet(mMediaPath, mMediaSetName);
        mPhotoSelector.setSourceMediaSet(mMediaSet);
        mAlbumDataLoader = new AlbumDataLoader(mActivity, mMediaSet);
        mAlbumDataLoader.setLoadingListener(new MyLoadingListener());
        mAlbumSlotRenderer.setModel(mAlbumDataLoader);
    }

    @Override
    public void invalidate() {
        mRootPane.invalidate();
    }

    /**
     * First back press only leaves selection mode; a later one leaves the page.
     */
    @Override
    protected void onBackPressed() {
        if (mPhotoSelector.inSelectionMode()) {
            mPhotoSelector.leaveSelectionMode();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Configuration changes are ignored here.
     */
    @Override
    protected void onConfigurationChanged(Configuration config) {
    }

    @Override
    protected void onCreate(Bundle data, Bundle storedState) {
        mUserDistance = Util.meterToPixel(USER_DISTANCE_METER);
        UmengStatistics.Personal.personalRegisterLayShow(6);
        initializeViews();
        initializeData(data);

        // Scattering animation runs only on a fresh open whose bundle carries a center point, not
        // when state is being restored.
        if (storedState == null && data != null) {
            int centerXY[] = data.getIntArray(KEY_SET_CENTER);
            if (centerXY != null) {
                mOpenCenter.setAbsolutePosition(centerXY[0], centerXY[1]);
                mSlotView.startScatteringAnimation(mOpenCenter);
            }
        }
        // Messages are handled on the handler's thread; the sync and check messages come from the
        // worker thread started in onSingleTapUp.
        mHandler = new SynchronizedHandler(mActivity.getGLRoot()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_PHOTO: {
                        pickPhotoToBrowse(message.arg1);
                        break;
                    }
                    // Dismisses the progress dialog from MSG_CHECK_PHOTO, then shows a dialog with
                    // the number of paths needing sync.
                    case MSG_SYNC_PHOTO: {
                        if (!isFinishing() && mSyncProgressDlg != null && mSyncProgressDlg.isShowing()) {
                            mSyncProgressDlg.dismiss();
                        }

                        // List comes from getMediaItemNeedSync on the worker thread.
                        final ArrayList<Path> items = (ArrayList<Path>) message.obj;
                        BSAlertDialog alertDialog = new BSAlertDialog.Builder(mActivity)
                                .setMessage(Html.fromHtml(mActivity.getResources().getString(R.string.message_for_sync_photo_tip, items.size())))
                                .setPositiveButton(R.string.syn_photo, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.getTopActionBar().startAction(
                                                -1, R.string.album_delete, null, false, items);
                                    }
                                })
                                .setNegativeButton(R.string.cancel_sync_photo, null).show();
                        alertDialog.setOrientation(mActivity.getOrientation(), false);
                        alertDialog.setCancelable(false);
                        break;
                    }
                    case MSG_CHECK_PHOTO: {
                        mSyncProgressDlg = mActivity.showProgressCancel(R.string.sandbox_loading);
                        mSyncProgressDlg.setCancelable(false);
                        break;
                    }

                    default:
                        throw new AssertionError(message.what);
                }
            }
        };
        // Watches only delete events in the system photo directory.
        mFileObserver = new C360PhotoObserver(GAdapter.getSystemPhotoPath(), FileObserver.DELETE);
        mFileObserver.startWatching();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mAlbumDataLoader != null) {
            mAlbumDataLoader.setLoadingListener(null);
        }
        if (mFileObserver != null) {
            mFileObserver.stopWatching();
        }
    }

    public void onLongTap(int slotIndex) {
        final MediaItem item = mAlbumDataLoader.get(slotIndex);
        if (item == null) return;

        boolean mIsExit = item.existOnStorage();
        boolean mPhotoAvailable = PhotoProcesserUtils.getAvilidPath(SandBox.ProjectFileType.share, item.getPath().getPathId()).equals(item.getPath().getPathId());

        if (!mPhotoSelector.inSelectionMode()) {

            if (mIsExit && mPhotoAvailable) {
                mPhotoSelector.toggleSlot(slotIndex);
                mSlotView.invalidate();
                return;
            }

            mPhotoSelector.enterSelectionMode();
            mActivity.getTopActionBar().updateSelectCounterText();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActive = false;
        mAlbumSlotRenderer.setSlotFilter(null);
        mAlbumDataLoader.pause();
        mAlbumSlotRenderer.pause();
        mActivity.getTopActionBar().setPhotoSelector(null);
        // An unfinished sync is cancelled and its bit cleared; because mInitialSynced stays false,
        // the next onResume requests a sync again.
        if (mSyncTask != null) {
            mSyncTask.cancel();
            mSyncTask = null;
            clearLoadingBit(BIT_LOADING_SYNC);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        GLogger.i(TAG, "onResume");

        mIsActive = true;
        // Effect, if any, is handed over through the transition store and drawn by the root pane's
        // render until it finishes.
        mResumeEffect = (PhotoFallbackEffect) mActivity.getTransitionStore().get(
                KEY_RESUME_ANIMATION);
        if (mResumeEffect != null) {
            mResumeEffect.setPositionProvider(mPositionProvider);
            mResumeEffect.start();
        }
        AlbumActionBar actionBar = mActivity.getTopActionBar();
        actionBar.setActvityState(this);
        actionBar.setPhotoSelector(mPhotoSelector);

        // Selection mode wins; otherwise the main album type gets the normal bar and any other
        // type the sub-album bar.
        int barMode;
        if (mPhotoSelector.inSelectionMode()) {
            barMode = AlbumActionBar.MODE_SELECT;
        } else {
            if (mMediaPath.getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                barMode = AlbumActionBar.MODE_NORMAL;
            } else {
                barMode = AlbumActionBar.MODE_SUB_ALBUM;
            }
        }

        actionBar.setActionBarMode(barMode, false);
        ((GalleryActivity) mActivity).showToolsTabView(false);

        setContentPane(mRootPane);
        setContentPaneBackground(Utils.intColorToFloatARGBArray(mActivity.getResources().getColor(R.color.album_thumnail_background_color)));
        // Reload bit is set before resume so it stays set until the loader's onLoadingFinished
        // clears it.
        setLoadingBit(BIT_LOADING_RELOAD);
        mAlbumDataLoader.resume();

        mAlbumSlotRenderer.resume();

        if (!mInitialSynced) {
            setLoadingBit(BIT_LOADING_SYNC);
            mSyncTask = mMediaSet.requestSync(this);
        }

        // Applies a reset requested by the file observer while paused, so selection does not refer
        // to deleted files.
        if (mState == State.ResetUI) {
            if (mPhotoSelector.inSelectionMode())
                mPhotoSelector.leaveSelectionMode();
            mState = State.Normal;
        }
        // Count is refreshed here because showTopTip reads it through updateCloudAlbumTips.
        mMediaCount = mMediaSet.getMediaItemCount();
        updateCloudAlbumTips();
    }

    @Override
    public void onSelectionChange() {
        mActivity.getTopActionBar().updateSelectCounterText();
    }

    /**
     * Keeps the action bar in step with the selector; leaving selection mode picks the bar mode by
     * media type as onResume does.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case PhotoSelector.ENTER_SELECTION_MODE: {

                mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_SELECT, false);
                mRootPane.invalidate();
                break;
            }
            case PhotoSelector.SELECT_ALL_MODE: {
                mActivity.getTopActionBar().updateSelectCounterText();
                mRootPane.invalidate();
                break;
            }
            case PhotoSelector.LEAVE_SELECTION_MODE: {
                if (mMediaPath.getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                    mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_NORMAL, false);
                } else {
                    mActivity.getTopActionBar().setActionBarMode(AlbumActionBar.MODE_SUB_ALBUM, false);
                }
                mRootPane.invalidate();
                break;
            }

        }
    }

    /**
     * Dispatches results by request code; unknown codes are ignored.
     */
    @Override
    protected void onStateResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_PHOTO: {
                if (data != null) {
                    // Returned index defaults to 0, so a result without the extra scrolls to the
                    // first slot.
                    mFocusIndex = data.getIntExtra("return-index-hint", 0);
                    mSlotView.makeSlotVisible(mFocusIndex);
                }
                break;
            }
            case REQUEST_DO_ANIMATION: {
                mSlotView.startRisingAnimation();
                break;
            }
            // Request code passed to the login page in showTopTip; on RESULT_OK the album activity
            // is started.
            case 7070: {
                if (Activity.RESULT_OK == resultCode) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, PGAlbumActivity.class);
                    mActivity.startActivity(intent);
                }
                break;
            }
        }
    }

    /**
     * Keeps the title, empty view and reload bit in step with the AlbumDataLoader.
     */
    private class MyLoadingListener implements LoadingListener {
        public void onLoadingStarted() {
            // Passing 1 keeps the empty-album view hidden while loading, since updateTitle shows
            // it only for counts of 0 or less.
            updateTitle(1);
            setLoadingBit(BIT_LOADING_RELOAD);
        }

        public void onLoadingFinished() {
            // Count is read under DataManager.LOCK, the same lock object other data code can take.
            synchronized (DataManager.LOCK) {
                mMediaCount = mMediaSet.getMediaItemCount();
            }

            if (mMediaSet.getPath().getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                UmengStatistics.Gallery.galleryMyGallerySum(mMediaCount);
            }

            clearLoadingBit(BIT_LOADING_RELOAD);
            // Sub-albums with no items close the page; the main album stays open and shows its
            // empty view via updateTitle.
            if (mMediaCount <= 0 && mMediaSet.getPath().getType() != DataManager.MEDIA_TYPE_C360_ALBUM) {
                mActivity.getStateManager().finishState(AlbumPage.this);
            } else {
                updateTitle(mMediaCount);
            }
        }

    }

    /**
     * Sub-albums show their own name and the main album a fixed string; a count of 0 or less shows
     * the empty view and disables the album-set selection.
     */
    private void updateTitle(int count) {

        if (mMediaPath.getType() != DataManager.MEDIA_TYPE_C360_ALBUM) {
            mActivity.getTopActionBar().setHeaderTitle(mMediaSetName, count);
        } else {
            Resources res = mActivity.getResources();
            mActivity.getTopActionBar().setHeaderTitle(res.getString(R.string.c360_album_navi), count);
        }
        boolean enabled = count <= 0 ? true : false;
        mActivity.setEmptyAlbumView(enabled);

        AlbumActionBar actionBar = mActivity.getTopActionBar();
        actionBar.updateAlbumSetSelection(!enabled);
        invalidate();
    }

    /**
     * May be called off the UI thread, so the work is posted to it and done with the render thread
     * locked while loading state is changed.
     */
    @Override
    public void onSyncDone(final MediaSet mediaSet, final int resultCode) {

        PGLog.d(TAG, "onSyncDone: " + Utils.maskDebugInfo(mediaSet.getName()) + " result=" + resultCode);
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                GLController root = mActivity.getGLRoot();
                root.lockRenderThread();
                try {
                    if (resultCode == MediaSet.SYNC_RESULT_SUCCESS) {
                        mInitialSynced = true;
                    }
                    clearLoadingBit(BIT_LOADING_SYNC);
                    // Error toast appears only when the page is active and nothing is loaded, so
                    // an error does not hide already shown thumbnails.
                    if (resultCode == MediaSet.SYNC_RESULT_ERROR && mIsActive
                            && mAlbumDataLoader.size() == 0) {
                        new RotateTextToast(mActivity, R.string.sync_album_error,
                                mActivity.getOrientation()).show();
                    }
                } finally {
                    root.unlockRenderThread();
                }
            }
        });

    }

    /**
     * Gives the resume effect a fixed 200x200 target around the slot view center, e.g. width 1080
     * with padding 0 gives left 440 and right 640.
     */
    private PositionProvider mPositionProvider = new PositionProvider() {
        @Override
        public Rect getPosition(int index) {
            int left = mSlotViewSpec.paddingLeft + mSlotView.getWidth() / 2;
            int top = mSlotViewSpec.paddingTop + mSlotView.getHeight() / 2;
            return new Rect(left - 100, top - 100, left + 100, top + 100);
        }

        // Looks only in the visible range [start, end); returns -1 when the path is not visible or
        // its item is not loaded.
        @Override
        public int getItemIndex(Path path) {
            int start = mSlotView.getVisibleSlotStart();
            int end = mSlotView.getVisibleSlotEnd();
            for (int i = start; i < end; i++) {
                MediaItem item = mAlbumDataLoader.get(i);
                if (item != null && item.getPath().equals(path)) {
                    return i;
                }
            }
            return -1;
        }
    };


    /**
     * FileObserver calls onEvent on its own thread, with the path relative to the watched
     * directory.
     */
    public class C360PhotoObserver extends FileObserver {

        public C360PhotoObserver(String path, int mask) {
            super(path, mask);
        }

        @Override
        public void onEvent(int event, String path) {
            switch (event) {
                case FileObserver.DELETE: {
                    // Deletes are applied only while the page is inactive; the main album drops
                    // the path, and a page left in selection mode is marked for reset on resume.
                    if (!mIsActive) {
                        if (mMediaSet.getPath().getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
                            mMediaSet.deleteByPath(path);
                        }
                        if (mPhotoSelector.inSelectionMode()) {
                            mState = State.ResetUI;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Picks at most one tip for the main album, in this order: capture tip, count tip, intro tip.
     * It returns false for any other set or when the count is 0.
     */
    private boolean showTopTip() {
        final PGCameraPreferences pref = PGCameraPreferences.get();
        if (!(mMediaSet instanceof C360Album)) {
            return false;
        }
        boolean isShown = false;
        int type = -1;
        C360Album album = (C360Album) mMediaSet;

        if (mMediaCount > 0) {
            // Capture tip repeats no more than once a day, and only when the album has captures;
            // showing it records the time.
            long tm = System.currentTimeMillis() - pref.getAblumTopCaptureTipshown();
            if (tm > TIME_DAY) {
                boolean hasCapture = album.hasCaptures();
                PGLog.i(TAG, "---------hasCapture:" + hasCapture);
                if (hasCapture) {
                    type = R.string.album_tip_info_3;
                    pref.setAblumTopCaptureTipshown(System.currentTimeMillis());
                    UmengStatistics.Gallery.galleryShowTips(type);
                    isShown = true;
                }

            }
            if (!isShown) {
                // Count tip needs a day since it was last shown and at least TIP_SHOW_MEDIA_COUNT
                // items, e.g. 300 or more.
                tm = System.currentTimeMillis() - pref.getAblumTopCountTipshown();
                if (tm > TIME_DAY && mMediaCount >= TIP_SHOW_MEDIA_COUNT) {
                    type = R.string.album_tip_info_2;
                    pref.setAblumTopCountTipshown(System.currentTimeMillis());
                    UmengStatistics.Gallery.galleryShowTips(type);
                    isShown = true;
                }
            }
            // Intro tip records no time, so it keeps showing until one of the click handlers below
            // sets the shown flag.
            if (!isShown && !pref.isAblumTopTipshown()) {
                type = R.string.album_tip_info_1;
                UmengStatistics.Gallery.galleryShowTips(type);
                isShown = true;
            }

        }

        // Type stays -1 unless a tip was chosen, so the tip views are left unchanged when nothing
        // is shown.
        if (isShown && type > 0) {
            final int tipsTypeRes = type;
            //先设置
            ((TextView) mActivity.getTopTip().findViewById(R.id.top_tip_info)).setText(type);

            mActivity.getTopTip().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengStatistics.Gallery.galleryClickTips(tipsTypeRes);
                    PageUtils.setPage(PageUtils.PagerName.GALLERY_TIPS.name());
                    pref.setAblumTopTipshown(true);

                    // Request code 7070 is handled in onStateResult when the login page returns.
                    StartLoginPageAdapter.launchLoginPageAdapte(mActivity, 7070, -999);

                    mActivity.getTopTip().setVisibility(View.GONE);
                }
            });

            ((ImageView) mActivity.getTopTip().findViewById(R.id.top_tip_cancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengStatistics.Gallery.galleryClickTips(tipsTypeRes);
                    pref.setAblumTopTipshown(true);
                    mActivity.getTopTip().setVisibility(View.GONE);
                }
            });

        }

        return isShown;
    }

    /**
     * Logged-in users never see the tip; for others it is made visible only for the main album
     * when showTopTip picks one, and is not hidden here otherwise.
     */
    private void updateCloudAlbumTips() {
        User user = User.create(mActivity);
        ViewGroup topTip = mActivity.getTopTip();
        if (user.isLogin()) {
            if (topTip.getVisibility() == View.VISIBLE) {
                topTip.setVisibility(View.GONE);
            }
            return;
        }
        if (mMediaPath.getType() == DataManager.MEDIA_TYPE_C360_ALBUM) {
            if (showTopTip()) {
                topTip.setVisibility(View.VISIBLE);
            }
        }
    }
}
