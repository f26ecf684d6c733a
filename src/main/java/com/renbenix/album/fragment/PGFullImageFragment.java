/*
 * Shows the photos of one album full-screen on a GL render view, with action and bottom bars, and
 * lets the user share, download or delete the current photo. onCreateView finds the render view,
 * reads the fragment arguments into a media set and a start index, builds a handler on the GL
 * controller, and gives a PhotoDataAdapter to the FullImageView as its model. The adapter's data
 * listener then drives the "n of total" title and current-photo updates. onResume freezes the GL
 * root, resumes the model and view, and queues an unfreeze message; onPause undoes this under the
 * render-thread lock.
 */
package com.renbenix.album.fragment;

import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.renbenix.album.OrientationManager;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.activities.BaseActivity;
import com.renbenix.album.adapters.PhotoDataAdapter;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.selectors.SelectionManager;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.Utils;
import com.renbenix.album.views.FullImageView;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.album.views.GLRenderView;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ui.ShareListView;

import java.util.ArrayList;
import java.util.List;

import mineRio.Android.Camera360.R;

public class PGFullImageFragment extends PGBaseFragment implements
        FullImageView.Listener, PGAlbumActionBar.OnActionModeListener, ShareListView.ShareClickListener {

    private static final String TAG = PGFullImageFragment.class.getSimpleName();

    /**
     * Argument key for the 0-based start position; read in initDatas and reset to 0 in
     * onCreateView when it is at or past the item count.
     */
    public static final String KEY_INDEX_HINT = "index-hint";

    // path of the whole album
    public static final String KEY_MEDIA_SET_PATH = "media-set-path";

    // start in filmstrip mode
    public static final String KEY_START_IN_FILMSTRIP = "start-in-filmstrip";

    /**
     * Message codes handled by mHandler; a code with no case in handleMessage throws
     * AssertionError.
     */
    private static final int MSG_ON_FULL_SCREEN_CHANGED = 4;

    private static final int MSG_UNFREEZE_GLROOT = 6;

    private static final int MSG_REFRESH_BOTTOM_CONTROLS = 8;

    private static final int MSG_ON_DOWNLOAD_START = 9;
    private static final int MSG_ON_DOWNLOAD_COMPLETE = 10;
    private static final int MSG_ON_DOWNLOAD_CANCELED = 12;

    private static final int MSG_REFRESH_IMAGE = 21;
    private static final int MSG_UPDATE_PHOTO_UI = 22;
    private static final int MSG_UPDATE_DEFERRED = 24;
    private static final int MSG_UPDATE_SHARE_URI = 25;
    private static final int MSG_UPDATE_PANORAMA_UI = 26;

    /**
     * Quiet period for requestDeferredUpdate; each new request pushes the deadline back by this
     * many milliseconds.
     */
    private static final long DEFERRED_UPDATE_MS = 250;

    /**
     * Delay after onResume before MSG_UNFREEZE_GLROOT unfreezes the GL root, unless
     * onCurrentImageUpdated unfreezes it sooner.
     */
    private static final int UNFREEZE_GLROOT_TIMEOUT = 250;

    /**
     * FullImageView.Model plus lifecycle hooks: onResume calls resume, onPause calls pause, and
     * the load-finished callback checks isEmpty to decide whether to close the activity.
     */
    public interface Model extends FullImageView.Model {
        public void resume();

        public void pause();

        public boolean isEmpty();

    }

    private BaseActivity mActivity;
    private Model mModel;

    private OrientationManager mOrientationManager;
    /**
     * True between onResume and onPause; an empty model finishes the activity only while this is
     * set.
     */
    private boolean mIsActive;
    /**
     * Tracks bar visibility so showBars and hideBars return early when there is nothing to change.
     */
    private boolean mShowBars;

    private String mSetPathString;
    /**
     * Last photo given to updateCurrentPhoto, compared by identity to skip repeat updates.
     */
    private MediaItem mCurrentPhoto = null;
    private FullImageView mPhotoView;
    private GLRenderView mGLRootView;

    private MediaSet mMediaSet;

    /**
     * Set while one MSG_UPDATE_DEFERRED is queued; mDeferUpdateUntil holds the uptime deadline it
     * waits for.
     */
    private boolean mDeferredUpdateWaiting = false;
    private long mDeferUpdateUntil = Long.MAX_VALUE;

    private boolean mStartInFilmstrip;

    private Handler mHandler;
    /**
     * 0-based position of the shown photo; the title shows it as position + 1.
     */
    private int mCurrentIndex = 0;
    private int mTotalCount = 0;
    private ShareListView mShareListView;

    private BSProgressDialog mDownloadProgressBar = null;
    private SelectionManager mSelectionManager;
    /**
     * Path recorded by onDeleteImage and cleared again by onCommitDeleteImage.
     */
    private MediaPath mDeletePath;

    /**
     * Content pane set in onResume; it sizes the photo view to its own bounds in local coordinates
     * (right - left by bottom - top) and clears to opaque black before drawing children, so no
     * earlier frame shows through.
     */
    private final GLBaseView mRootPane = new GLBaseView() {

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            mPhotoView.layout(0, 0, right - left, bottom - top);
        }

        @Override
        public void render(GLESCanvas canvas) {
            canvas.clearBuffer(PGAlbumUtils.intColorToFloatARGBArray(0xFF000000));
            super.render(canvas);
        }
    };

    /**
     * Hides both bars; does nothing when they are already hidden.
     */
    private void hideBars() {
        if (!mShowBars) {
            return;
        }
        mShowBars = false;

        getPGAlbumActionBar().setVisible(View.GONE);
        getPGAlbumBottomBar().setVisible(View.GONE, true);
    }

    /**
     * Registers this fragment as the action-mode listener of both bars (modes 2 and 1) and shows
     * them; setting mShowBars here makes the showBars call in the first onResume return early.
     */
    private void initBrowseActionBar() {
        PGAlbumActionBar albumActionBar = getPGAlbumActionBar();
        albumActionBar.setOnActionMode(2, this);
        albumActionBar.setVisible(View.VISIBLE, false);

        PGAlbumBottomBar albumBottomBar = getPGAlbumBottomBar();
        albumBottomBar.setOnActionMode(1, this);
        albumBottomBar.setVisible(View.VISIBLE, false);
        mShowBars = true;
    }

    /**
     * Reads the fragment arguments, so getArguments must be non-null. The album id is a long
     * turned into a string (42 becomes "42"; 0 when absent), and the set is looked up by
     * MediaPath(media-path, id). Must run before anything reads mMediaSet.
     */
    private void initDatas() {
        Bundle data = getArguments();
        String title = data.getString("album_title");
        String albumId = String.valueOf(data.getLong("album_id", 0));
        String mAlbumMediaPath = data.getString("media-path");
        PGLog.i(TAG, " photo fragment onCreateView id:" + albumId + " albumTitle:" + title + " albumMediaPath:" + mAlbumMediaPath + " isCamera:");

        mMediaSet = getDataManager().getMediaSet(new MediaPath(mAlbumMediaPath, albumId));
        if (mMediaSet == null) {
            Utils.fail("MediaSet is null. Path = %s", mAlbumMediaPath);
        }

        mSetPathString = data.getString(KEY_MEDIA_SET_PATH);
        mStartInFilmstrip = data.getBoolean(KEY_START_IN_FILMSTRIP, false);

        // Start index from the arguments, default 0; checked against the item count in
        // onCreateView.
        mCurrentIndex = data.getInt(KEY_INDEX_HINT, 0);
        PGLog.i(TAG, "------------mCurrentIndex:" + mCurrentIndex);
    }

    /**
     * Needs mActivity from onCreate and mGLRootView already found, since getGLController returns
     * that view. Creates the photo view, adds it to the root pane and gives the GL controller the
     * activity's orientation source.
     */
    private void initViews() {
        mSelectionManager = new SelectionManager(mActivity, false);
        mPhotoView = new FullImageView(this);
        mPhotoView.setListener(this);

        mRootPane.addComponent(mPhotoView);
        mOrientationManager = mActivity.getOrientationManager();
        getGLController().setOrientationSource(mOrientationManager);
    }

    /**
     * Each call moves the deadline to now + 250 ms, but only the first call posts a message.
     * Example: requests at t=0 and t=100 give a deadline of 350; the message at 250 finds 100 ms
     * left and reposts itself, and the update runs at 350.
     */
    private void requestDeferredUpdate() {
        mDeferUpdateUntil = SystemClock.uptimeMillis() + DEFERRED_UPDATE_MS;
        if (!mDeferredUpdateWaiting) {
            mDeferredUpdateWaiting = true;
            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DEFERRED, DEFERRED_UPDATE_MS);
        }
    }

    /**
     * Besides showing both bars, unlocks the screen orientation; does nothing when the bars are
     * already shown.
     */
    private void showBars() {
        if (mShowBars) {
            return;
        }

        mShowBars = true;
        mOrientationManager.unlockOrientation();

        getPGAlbumActionBar().setVisible(View.VISIBLE);
        getPGAlbumBottomBar().setVisible(View.VISIBLE, true);
    }

    /**
     * The render view found in the layout; null until onCreateView has run.
     */
    @Override
    public GLController getGLController() {
        return mGLRootView;
    }

    /**
     * Queues a download of only the model's item at offset 0 (the current photo), wrapped in a
     * one-item list, then shows a rotated toast; returns silently when there is no current item.
     */
    private void startDownload() {
        MediaItem mediaItem = mModel.getMediaItem(0);
        if (mediaItem == null) {
            return;
        }

        ArrayList<MediaItem> mediaItems = new ArrayList<MediaItem>(1);
        mediaItems.add(mediaItem);
        ImageDownloadModel.instance().downloadImage(getActivity(), mediaItems);

        String downloadTip = getActivity().getString(R.string.cloud_task_join_task);
        new RotateTextToast(getActivity(), downloadTip, Toast.LENGTH_SHORT).show();
    }

    /**
     * Dispatches on the clicked view id: back finishes the activity; share, download and delete
     * act on the current photo.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.natvi_back) {
            getActivity().finish();
        } else if (v.getId() == R.id.share) {
            // The share list is created once and reused; initShowItems(true) runs before each
            // show.
            if (mShareListView == null) {
                mShareListView = new ShareListView(getActivity());
                mShareListView.setOnClickListener(this);
            }
            mShareListView.initShowItems(true);
            mShareListView.show();
        } else if (v.getId() == R.id.download) {
            // download
            if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                // Order of checks: with no network, show a toast and stop; on a non-Wi-Fi
                // connection, ask first; on Wi-Fi, download at once.
                showShortToast(R.string.no_network_connection_toast);
                return;
            } else if (NetworkUtils.currentNetType(getActivity()) != ConnectivityManager.TYPE_WIFI) {
                // ask before downloading without wifi
                BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity())
                        .setMessage(R.string.pgcommon_download_no_wifi);

                // One listener serves both buttons; only the positive button dismisses the dialog
                // and starts the download, and the negative button does nothing here.
                DialogInterface.OnClickListener btnListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            startDownload();
                        }

                    }
                };
                builder.setPositiveButton(R.string.pgcommon_ok, btnListener).setNegativeButton(
                        R.string.pgcommon_cancel, btnListener).show();
            } else {
                startDownload();
            }
        } else if (v.getId() == R.id.delete) {
            // Delete also requires a network connection.
            if (!NetworkUtils.isAvailableNetWork(getActivity())) {
                showShortToast(R.string.no_network_connection_toast);
                return;
            }

            // The listener is passed as both buttons of the confirm dialog below; its progress
            // callback refreshes the title and the count after the dialog closes.
            DeleteMediaListener listener = new DeleteMediaListener(getActivity(),
                    getDataManager(), mMediaSet, new DeleteMediaListener.DeleteMediaProgressListener() {
                @Override
                public void onConfirmDialogDismissed(boolean confirmed) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Recounts without the cache, because the delete has just changed the set.
                    mTotalCount = mMediaSet.getMediaItemCountWithoutCache();
                    // delete item
                    if (mCurrentIndex >= mTotalCount - 1) { // current index is at or past the end
                        updateActionBarMessage(mActivity.getResources().getString(
                                R.string.album_full_image_browse, mTotalCount, mTotalCount));
                    } else if (mCurrentIndex >= 0) {
                        updateActionBarMessage(mActivity.getResources().getString(
                                R.string.album_full_image_browse, mCurrentIndex + 1, mTotalCount));
                    }
                    // nothing left
                    if (mTotalCount == 0) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                }

                // Deletes only the current item, at model offset 0.
                @Override
                public List<MediaPath> getDeletePaths() {
                    List<MediaPath> list = new ArrayList<MediaPath>();
                    list.add(mModel.getMediaItem(0).getPath());
                    return list;
                }
            });
            new BSAlertDialog.Builder(getActivity()).setMessage(R.string.pgcommon_delete_tip)
                    .setPositiveButton(R.string.pgcommon_ok, listener).setNegativeButton(R.string.pgcommon_cancel, listener)
                    .show();
        }

    }

    /**
     * Flips the bars; used by single taps.
     */
    private void toggleBars() {
        if (mShowBars) {
            hideBars();
        } else {
            showBars();
        }
    }

    /**
     * Drops any pending delete path; returns at once when there is none.
     */
    @Override
    public void onCommitDeleteImage() {
        if (mDeletePath == null) {
            return;
        }

        mDeletePath = null;

    }

    /**
     * Caches the activity as BaseActivity (a cast failure throws) and records a usage event before
     * the base onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mActivity = (BaseActivity) getActivity();
        UmengStatistics.Cloud.cloudUse();

        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters: mGLRootView must be found before initViews, the handler is built on the GL
     * controller after that, and initDatas must set mMediaSet before it is counted and given to
     * the adapter.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.ab_full_image_view, container, false);
        mGLRootView = (GLRenderView) rootView.findViewById(R.id.gl_root_view);

        initViews();
        initDatas();
        initBrowseActionBar();

        // Handler built on the GL controller; deferred updates, unfreezing and download progress
        // all arrive here.
        mHandler = new SynchronizedHandler(getGLController()) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_ON_FULL_SCREEN_CHANGED: {
                        break;
                    }
                    case MSG_UPDATE_DEFERRED: {
                        // Time left until the latest deadline; if it is still in the future, the
                        // message reposts itself for exactly that remainder.
                        long nextUpdate = mDeferUpdateUntil - SystemClock.uptimeMillis();
                        if (nextUpdate <= 0) {
                            mDeferredUpdateWaiting = false;
                            updateUIForCurrentPhoto();
                        } else {
                            mHandler.sendEmptyMessageDelayed(MSG_UPDATE_DEFERRED, nextUpdate);
                        }
                        break;
                    }
                    case MSG_REFRESH_IMAGE: {
                        MediaItem photo = mCurrentPhoto;
                        // clear first so the update is not skipped
                        mCurrentPhoto = null;
                        updateCurrentPhoto(photo);
                        break;
                    }
                    case MSG_UPDATE_PHOTO_UI: {
                        updateUIForCurrentPhoto();
                        break;
                    }
                    case MSG_REFRESH_BOTTOM_CONTROLS: {
                        break;
                    }
                    case MSG_UPDATE_SHARE_URI: {

                        break;
                    }
                    case MSG_UPDATE_PANORAMA_UI: {

                        break;
                    }
                    case MSG_UNFREEZE_GLROOT: {
                        getGLController().unfreeze();
                        break;
                    }
                    case MSG_ON_DOWNLOAD_START: {
                        // Acts only when a progress dialog has been assigned; it shows the dialog
                        // as indeterminate and not cancelable.
                        if (mDownloadProgressBar != null) {
                            mDownloadProgressBar.setTitle(getActivity().getString(
                                    R.string.pgcommon_download));
                            mDownloadProgressBar.setMessage(getActivity().getString(
                                    R.string.pgcommon_download_waiting));
                            mDownloadProgressBar.setIndeterminate(true);
                            mDownloadProgressBar.setCancelable(false);
                            mDownloadProgressBar.show();
                        }
                        break;

                    }
                    // download action
                    case MSG_ON_DOWNLOAD_COMPLETE: {
                        // The dialog is dismissed and nulled, so a second complete or cancel
                        // message shows no extra toast.
                        if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;
                            showShortToast(R.string.pgtext_download_finished);
                        }
                        break;
                    }
                    case MSG_ON_DOWNLOAD_CANCELED: {
                        if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;
                            showShortToast(R.string.pgtext_download_canceled);
                        }
                        break;
                    }

                    default:
                        throw new AssertionError(message.what);
                }
            }

        };

        // The selection manager uses the same set as the adapter.
        mSelectionManager.setSourceMediaSet(mMediaSet);
        if (mMediaSet == null) {
            PGLog.w(TAG, "failed to restore " + mSetPathString);
        }

        mTotalCount = mMediaSet.getMediaItemCount();

        MediaPath path = null;
        // Example: count 3 with hint 5 resets the index to 0 and loads that item's path; with
        // count 0 the path stays null and the adapter gets null.
        if (mTotalCount > 0) {
            if (mCurrentIndex >= mTotalCount) {
                mCurrentIndex = 0;
            }
            List<MediaItem> list = mMediaSet.getMediaItem(mCurrentIndex, 1);
            path = list.get(0).getPath();
        }

        // The adapter starts at the resolved path and index and reports changes through the
        // listener set below.
        PhotoDataAdapter pda = new PhotoDataAdapter(this, mPhotoView, mMediaSet, path, mCurrentIndex, 0, false, false);

        mModel = pda;

        mPhotoView.setModel(mModel);
        pda.setDataListener(new PhotoDataAdapter.DataListener() {

            @Override
            public void onPhotoChanged(int index, MediaPath item) {
                // The index is stored even when the fragment is detached; the title is updated
                // only while an activity is attached.
                mCurrentIndex = index;

                if (getActivity() == null) {
                    return;
                }
                updateActionBarMessage(mActivity.getResources().getString(
                        R.string.album_full_image_browse, mCurrentIndex + 1, mTotalCount));

            }

            @Override
            public void onLoadingFinished(boolean loadFailed) {
                // After loading, a non-empty model pushes its current item to updateCurrentPhoto;
                // an empty model closes the activity only while the fragment is active.
                if (!mModel.isEmpty()) {
                    MediaItem photo = mModel.getMediaItem(0);
                    if (photo != null)
                        updateCurrentPhoto(photo);
                } else if (mIsActive) {
                    getActivity().finish();
                }
            }

            @Override
            public void onLoadingStarted() {
            }
        });

        // film mode only makes sense with more than one item
        mPhotoView
                .setFilmMode(mStartInFilmstrip && mMediaSet.getMediaItemCount() > 1);

        return rootView;
    }

    /**
     * The first drawn image unfreezes the GL root early rather than waiting for the 250 ms
     * message.
     */
    @Override
    public void onCurrentImageUpdated() {
        getGLController().unfreeze();
    }

    /**
     * Commits any earlier pending path first, so at most one delete path is held at a time; the
     * offset is not used.
     */
    @Override
    public void onDeleteImage(MediaPath path, int offset) {
        onCommitDeleteImage();
        mDeletePath = path;

    }

    /**
     * Detaches the orientation source and drops every queued message so none runs after
     * destruction.
     */
    @Override
    public void onDestroy() {
        getGLController().setOrientationSource(null);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onFilmModeChanged(boolean enabled) {
    }

    /**
     * Sent through the handler with arg1 set to 1 for full screen and 0 otherwise.
     */
    @Override
    public void onFullScreenChanged(boolean full) {
        mHandler.obtainMessage(MSG_ON_FULL_SCREEN_CHANGED, full ? 1 : 0, 0).sendToTarget();
    }

    /**
     * Under the render-thread lock: marks the fragment inactive, unfreezes, drops the pending
     * unfreeze, pauses model and view, and commits any pending delete; the GL view itself is
     * paused after the lock is released.
     */
    @Override
    public void onPause() {
        super.onPause();

        mGLRootView.lockRenderThread();
        try {
            mIsActive = false;

            getGLController().unfreeze();

            mHandler.removeMessages(MSG_UNFREEZE_GLROOT);

            if (mModel != null) {
                mModel.pause();
            }

            mPhotoView.pause();

            mHandler.removeMessages(MSG_REFRESH_BOTTOM_CONTROLS);
            onCommitDeleteImage();

        } finally {
            mGLRootView.unlockRenderThread();
        }

        mGLRootView.onPause();

    }

    @Override
    public void onPictureCenter(boolean fullscreen) {
    }

    /**
     * Shows the bars, then under the render-thread lock freezes the GL root while the content pane
     * is set and the model and view resume; the unfreeze is queued for 250 ms later, and the GL
     * view resumes after the lock is released.
     */
    @Override
    public void onResume() {
        super.onResume();
        showBars();
        mGLRootView.lockRenderThread();
        try {
            mGLRootView.freeze();

            mIsActive = true;

            mGLRootView.setContentPane(mRootPane);
            mModel.resume();

            mPhotoView.resume();

            mHandler.sendEmptyMessageDelayed(MSG_UNFREEZE_GLROOT, UNFREEZE_GLROOT_TIMEOUT);

        } finally {
            mGLRootView.unlockRenderThread();
        }

        mGLRootView.onResume();

    }

    /**
     * Casts the current item to CloudImage (a cast failure throws) and builds share info from it;
     * ids 0, 1, 2, 6 and 7 each call a different ShareManager method, and any other id is ignored.
     */
    @Override
    public void onShareItemClick(int shareId) {

        CloudShareInfo meta = ShareAccess.cloudImage2CloudShareInfo(getActivity(),
                (CloudImage) mModel.getMediaItem(0));
        switch (shareId) {
            case 0:
                ShareManager.qqShare(getActivity(), meta);
                break;
            case 1:
                ShareManager.weChatShare(getActivity(), meta);
                break;
            case 2:
                ShareManager.weChatFriendsShare(getActivity(), meta);
                break;
            case 6:
                ShareManager.smsShare(getActivity(), meta);
                break;
            case 7:
                ShareManager.websiteShare(getActivity(), meta);
                break;

            default:
                break;
        }

    }

    /**
     * Returns when there is no current item; otherwise every tap toggles the bars.
     */
    @Override
    public void onSingleTapConfirmed(int x, int y) {
        MediaItem item = mModel.getMediaItem(0);
        if (item == null) {
            return;
        }
        boolean toggleOnly = (item.getSupportedOperations() & 0x80) != 0;

        if (toggleOnly) {
            int w = mPhotoView.getWidth();
            int h = mPhotoView.getHeight();
            // Centre test: true when the tap lies within one twelfth of the width and of the
            // height from the centre; for a width of 1200, x must be within 100 px of 600.
            boolean insideCenter = (Math.abs(x - w / 2) * 12 <= w)
                    && (Math.abs(y - h / 2) * 12 <= h);
        }
        toggleBars();
    }

    /**
     * Puts the message in the action bar title.
     */
    private void updateActionBarMessage(String message) {
        getPGAlbumActionBar().setTitle(message);
    }

    /**
     * Skips a photo that is identical to the current one; in film mode the UI update waits for the
     * deferred timer, otherwise it runs at once.
     */
    private void updateCurrentPhoto(MediaItem photo) {
        if (mCurrentPhoto == photo) {
            return;
        }
        mCurrentPhoto = photo;

        // Defer the update while in film mode.
        if (mPhotoView.getFilmMode()) {
            requestDeferredUpdate();
        } else {
            updateUIForCurrentPhoto();
        }
    }

    /**
     * Runs directly or from MSG_UPDATE_DEFERRED and MSG_UPDATE_PHOTO_UI; returns at once when no
     * photo is current.
     */
    private void updateUIForCurrentPhoto() {
        if (mCurrentPhoto == null) {
            return;
        }
    }

}
