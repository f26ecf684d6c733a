/*
 * Shows one cloud album as a thumbnail grid drawn in a GL render view, wrapped in a
 * pull-to-refresh pane with an upload status bar on top. It keeps the local album provider filled
 * from cloud metadata and lets the user select, share, download or delete photos. onCreateView
 * builds the views, then the data set and loader, then chooses an update state. If the stored
 * login token does not match the current user, or the set is empty, a MetaDataDownloadTask
 * rewrites the provider from the first page of metadata. Otherwise incremental and group downloads
 * start at once. mLoadingBits, mCloudAlbumUpdateState and mIsMetadataDownloding are shared by the
 * lifecycle methods, the listeners and the task, and decide when the main view is shown and
 * whether a new download may start.
 */
package com.renbenix.album.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.album.EyePosition;
import com.renbenix.album.Future;
import com.renbenix.album.SynchronizedHandler;
import com.renbenix.album.activities.CloudTaskActivity;
import com.renbenix.album.activities.PGFullImageActivity;
import com.renbenix.album.common.PGLog;
import com.renbenix.album.common.PGPreferences;
import com.renbenix.album.data.MediaItem;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.cache.CloudImageRequest;
import com.renbenix.album.data.download.GroupDataDownloader;
import com.renbenix.album.data.download.IncrementDataDownloader;
import com.renbenix.album.data.download.MetaDataDownLoader;
import com.renbenix.album.data.download.entity.MetaDataJson;
import com.renbenix.album.data.download.entity.PhotoJson;
import com.renbenix.album.data.download.entity.TagJson;
import com.renbenix.album.data.image.CloudImage;
import com.renbenix.album.data.image.ImageDownloadModel;
import com.renbenix.album.data.loader.DataLoadingListener;
import com.renbenix.album.data.loader.ThumbnailDataLoader;
import com.renbenix.album.opengles.GLESCanvas;
import com.renbenix.album.opengles.StringTexture;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.album.selectors.ISelector;
import com.renbenix.album.selectors.PhotoSelector;
import com.renbenix.album.selectors.SelectionListener;
import com.renbenix.album.surpport.GLCloudUploadBar;
import com.renbenix.album.surpport.GLPullToRefreshView;
import com.renbenix.album.utils.PGAlbumUtils;
import com.renbenix.album.utils.RelativePosition;
import com.renbenix.album.views.GLBaseView;
import com.renbenix.album.views.GLController;
import com.renbenix.album.views.GLRenderView;
import com.renbenix.album.views.LoadingStatusView;
import com.renbenix.album.views.PGAlbumActionBar;
import com.renbenix.album.views.PGAlbumBottomBar;
import com.renbenix.album.views.ThumbnailView;
import com.renbenix.album.views.ViewConfigs;
import com.renbenix.album.views.layout.ThumbnailExpandLayout;
import com.renbenix.album.views.layout.ThumbnailLayout;
import com.renbenix.album.views.render.ThumbnailRenderer;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.camera360.cloud.CloudUploadStatusManager;
import com.renbenix.camera360.cloud.settings.CloudSettingsForUploadSetting;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.DebugHelper;
import com.renbenix.lib.util.UtilStorage;
import com.renbenix.share.CloudShareInfo;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareManager;
import com.renbenix.share.ui.ShareListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;

/**
 * Main view of the album data
 */
public class PGAlbumFragment extends PGBaseFragment implements PGAlbumActionBar.OnActionModeListener,
        EyePosition.EyePositionListener, SelectionListener, ShareListView.ShareClickListener,
        LoadingStatusView.OnRetryClickListener {

    /**
     * Receives progress from the thumbnail loader. It holds BIT_LOADING_RELOAD while a load runs
     * and turns the select button on or off once the load ends.
     */
    private class MetaDataLoadingListener implements DataLoadingListener {

        @Override
        public void onLoadingFinished(boolean loadingFailed) {
            // Clearing this bit can raise the no-data toast, but only if no other loading bit is
            // still set and the fragment is active.
            clearLoadingBit(BIT_LOADING_RELOAD);
            // Any cached-free item enables the select button; a count of zero disables it, so an
            // empty album cannot enter selection mode from here.
            if (mData.getMediaItemCountWithoutCache() >0) {
                getPGAlbumActionBar().updateSelectBtn(true);
            }else{
                getPGAlbumActionBar().updateSelectBtn(false);
            }
        }

        @Override
        public void onLoadingStarted() {
            setLoadingBit(BIT_LOADING_RELOAD);
        }
    }

    /**
     * Both callbacks end the refresh indicator. A failure shows the no-connection toast only while
     * the pull view reports it is refreshing, so increments started from create or from an upload
     * stay silent when they fail.
     */
    private IncrementDataDownloader.IncrementDataLoadingListener mIncrementDataListener = new IncrementDataDownloader.IncrementDataLoadingListener() {

        @Override
        public void onDownloadFailed() {
            if (mPullRefreshGLView != null) {
                if (mPullRefreshGLView.isRefreshing()) {
                    showShortToast(R.string.no_connect);
                }
                mPullRefreshGLView.onRefreshComplete();
            }
        }

        @Override
        public void onDownloadFinished() {
            if (mPullRefreshGLView != null) {
                // Pull-up at the end is switched off after an increment;
                // MetaDataDownloadTask.onPostExecute switches it back on only when a data linker
                // sp is stored.
                mPullRefreshGLView.setEnablePullEnd(false);
                mPullRefreshGLView.onRefreshComplete();
            }
        }
    };

    /**
     * Built on the first share click and reused afterwards.
     */
    private ShareListView mShareListView;

    /**
     * Task currently running or last run; onDestroy cancels it.
     */
    private MetaDataDownloadTask mMetaDataDownloadTask;

    /**
     * Enables auto upload from the header button and redraws the header from the current status.
     * It then raises mCallCloudUploadLimit by one so the callCloudUpload(0) below is allowed to
     * post one more upload start, even if the single start allowed at creation was already used.
     */
    private GLBaseView.OnClickListener mUploadEnableButtonListener = new GLBaseView.OnClickListener() {
        @Override
        public void onClick(GLBaseView source) {
            HelperConsole.enableCurrentAutoUpload(getActivity());
            if (mHeadUploadStatusView != null) {
                CloudUploadStatusManager.StatusObject st = CloudUploadStatusManager.getInstance().getStatus(getActivity());
                updateHeadBar(st.status, st.msg);
                mCallCloudUploadLimit ++;
                callCloudUpload(0);
            }
        }
    };

    /**
     * 监听云上传状态，更新UI
     */
    private CloudUploadStatusManager.UploadStatusListener mUploadStatusListener = new CloudUploadStatusManager.UploadStatusListener() {
        // The update is posted through mHandler rather than run in place, and is skipped entirely
        // before onCreateView has created the handler.
        @Override
        public void onStatusChanged(final int status, final String msg, final String time) {
            if (mHeadUploadStatusView != null && mHandler != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the posted runnable runs, because it runs later than
                        // the status change.
                        if (mHeadUploadStatusView != null) {
                            String msgText = CloudUploadStatusManager.status2String(getActivity(), status, msg, time);
                            // On a success status, msg carries a count of uploaded items. A count
                            // above zero starts an incremental download so new uploads appear in
                            // the grid, e.g. msg "3" starts one and msg "0" does not. A
                            // non-numeric msg lands in the empty catch and only skips that
                            // download.
                            if (status == CloudUploadStatusManager.STATUS_UPLOAD_SUCCESS && msg != null && msg.length() > 0) {/*upload success*/
                                try {
                                    int count = Integer.parseInt(msg);
                                    if (count > 0) {
                                        startDownIncrementData();
                                    }
                                }catch (Exception e) {
                                }
                            }
                            // The header always gets the text from status2String, not the raw msg.
                            updateHeadBar(status, msgText);
                        }
                    }
                });
            }
        }
    };

    /**
     * Read once in onCreate; both onCreateView and onResume branch on it.
     */
    protected boolean mIsSdcardExist;

    private LoadingStatusView mLoadingView;

    /**
     * The listener is set before the download starts, so this run's finish or fail callbacks reach
     * mIncrementDataListener. The downloader comes from getInstance, so setting a listener here
     * replaces whatever listener was set on that instance before.
     */
    private void startDownIncrementData() {
        IncrementDataDownloader.getInstance(getActivity()).setIncrementDataLoadingListener(mIncrementDataListener);
        IncrementDataDownloader.getInstance(getActivity()).startDownloadData();
    }

    /**
     * mCallCloudUploadLimit acts as a budget of allowed starts. It begins at 1, so onCreateView's
     * callCloudUpload(1200) spends it (1 becomes 0), and a later callCloudUpload(100) in
     * onPostExecute posts nothing. The delay is in milliseconds on the main looper, and the
     * runnable skips the start if the fragment has lost its activity by then.
     */
    private void callCloudUpload(long timeDelay) {
        if (mCallCloudUploadLimit > 0) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        CloudServiceManager.startCloudUpload(getActivity());
                    }
                }
            },timeDelay);
            // The budget is spent when the start is posted, not when it runs.
            mCallCloudUploadLimit --;
        }
    }

    /**
     * Rebuilds the header text, sets an animated left icon only for the uploading status, and
     * shows the enable button only when auto upload is reported as not enabled.
     */
    private void updateHeadBar(int status, String upload_status) {
        if (mHeadUploadStatusView != null) {
            mHeadUploadStatusView.setText(getUploadStatusStringArray(upload_status));
            // status 1: animated icon
            boolean animation = (status == CloudUploadStatusManager.STATUS_UPLOADING);
            if (animation) {
                mHeadUploadStatusView.setIconLeft(CloudUploadStatusManager.status2IconRes(status), true);
            } else {
                mHeadUploadStatusView.setIconLeft(CloudUploadStatusManager.status2IconRes(status));
            }
            // status 3: auto upload is off, offer the enable button
            if (status == CloudUploadStatusManager.STATUS_NOT_ENABLE) {
                mHeadUploadStatusView.showUploadEnableButton(mUploadEnableButtonListener);
            } else {
                mHeadUploadStatusView.disUploadEnableButton();
            }
            // Needed so the GL view redraws with the new text and icon.
            mHeadUploadStatusView.invalidate();
        }
    }

    /**
     * Wraps one line of status text at a 13 dp size in the string array the GL header expects.
     */
    private StringTexture.StringArray getUploadStatusStringArray(String text) {
        StringTexture.StringArray stringArray = new StringTexture.StringArray();
        stringArray.add(text, PGAlbumUtils.dpToPixel(getAndroidContext(), 13), 0xffa3a4a3);
        return stringArray;
    }

    public static final String TAG = PGAlbumFragment.class.getSimpleName();
    /**
     * Flags OR-ed into mLoadingBits. Clearing the last one while active checks for an empty album.
     */
    private static final int BIT_LOADING_RELOAD = 1;
    private static final int BIT_LOADING_SYNC = 2;

    /**
     * Message codes handled by mHandler's switch. Any other code reaches its AssertionError.
     */
    private static final int MSG_ON_DOWNLOAD_START = 9;
    private static final int MSG_ON_DOWNLOAD_COMPLETE = 10;
    private static final int MSG_ON_DOWNLOAD_PROGRESS_UDATE = 11;
    private static final int MSG_ON_DOWNLOAD_CANCELLED = 12;

    private GLRenderView mGLRenderView;
    /**
     * Created in onCreateView on the render view; it handles photo picks and download dialog
     * updates and runs upload status changes.
     */
    private SynchronizedHandler mHandler;

    private GLPullToRefreshView mPullRefreshGLView;
    private GLCloudUploadBar mHeadUploadStatusView;
    private ThumbnailView mThumbnailView;
    private ThumbnailDataLoader mAlbumDataLoader;
    private ThumbnailRenderer mRender;
    private EyePosition mEyePosition;
    private MediaSet mData;
    private ViewConfigs.AlbumPage mConfig;
    /**
     * onPause cancels it, nulls it and clears BIT_LOADING_SYNC when it is set.
     */
    private Future<Integer> mSyncTask = null;

    // meta data
    private int mLoadingBits = 0;
    /**
     * Set true the first time showMainView runs, so the sync bit is touched only once per
     * fragment.
     */
    private boolean mInitialSynced = false;
    private String mAlbumTitle;

    /**
     * Built in initializeData from the "media-path" argument with album_id as its second part.
     */
    private MediaPath mDataPath;//cloudset

    /**
     * Eye offsets written by onEyePositionChanged under the rendering lock and read by
     * mRootPane.render.
     */
    private float mX, mY, mZ;
    /**
     * Reference point set to the grid's top on each layout.
     */
    private final RelativePosition mOpenCenter = new RelativePosition();

    /**
     * Holds the selection state read by the renderer, the action bars and every share, download
     * and delete action.
     */
    protected PhotoSelector mSelector;

    /**
     * Values of mCloudAlbumUpdateState. They choose what MetaDataDownloadTask shows while it runs
     * and whether its result switches to the main view.
     */
    private static int AUTO_UPDATE_STATE = 1;
    private static int PULL_REFRESH_UPDATE_STATE = 2;
    private static int RETRY_UPDATE_STATE = 3;

    private boolean mIsActive = false;
    private static final int MSG_PICK_PHOTO = 0;
    private BSProgressDialog mDownloadProgressBar = null;
    /**
     * Stays -1 when there is no SD card, because onCreateView never sets it then.
     */
    private int mCloudAlbumUpdateState = -1;

    /**
     * Budget of upload starts spent by callCloudUpload and raised by the enable button.
     */
    private int mCallCloudUploadLimit = 1;
    /**
     * True from onPreExecute until onPostExecute or onCancelled. Pull refresh, retry and the auto
     * start in onCreateView check it so a second metadata download is not started over a running
     * one.
     */
    private boolean mIsMetadataDownloding = false;

    /**
     * Root GL view holding the thumbnail grid. It lays out the grid and header, draws everything
     * through a viewpoint matrix, and reports scroll edges.
     */
    private final GLBaseView mRootPane = new GLBaseView() {
        private final float mMatrix[] = new float[16];

        @Override
        protected void onLayout(
                boolean changed, int left, int top, int right, int bottom) {
            // Eye tracking restarts from its rest position on every layout.
            mEyePosition.resetPosition();

            int slotViewTop = top;
            // The bottom is taken as a height from zero. For example, left 0, top 0, right 1080,
            // bottom 1920 with paddings 8 and 8 lays the grid out at 8..1072 by 0..1920.
            int slotViewBottom = bottom - top;
            int slotViewRight = right - left;

            int slotViewLeft = left;
            slotViewLeft += mConfig.paddingLeft;
            slotViewRight -= mConfig.paddingRight;

            mRender.setHighlightItemPath(null);
            mOpenCenter.setReferencePosition(0, slotViewTop);
            mThumbnailView.layout(slotViewLeft, slotViewTop, slotViewRight, slotViewBottom);

            // The header keeps its own size at the origin; the thumbnail view also holds it as its
            // head view.
            mHeadUploadStatusView.layout(0, 0, mHeadUploadStatusView.getWidth(), mHeadUploadStatusView.getHeight());
        }

        @Override
        public void render(GLESCanvas canvas) {
            // The canvas state is saved before the matrix is multiplied and restored after the
            // children draw, so the viewpoint transform applies only inside this pane.
            canvas.save(2);
            // The view point is the pane centre shifted by the eye offsets, with the eye depth mZ.
            PGAlbumUtils.setViewPointMatrix(mMatrix,
                    getWidth() / 2 + mX, getHeight() / 2 + mY, mZ);
            canvas.multiplyMatrix(mMatrix, 0);
            super.render(canvas);
            canvas.restore();
        }

        @Override
        public boolean isBegin() {
            // mode 1: selection mode
            if (getPGAlbumActionBar().getActionBarMode() == 1) {
                // While the action bar is in that mode, neither edge is reported as reached,
                // whatever the grid's scroll position.
                return false;
            } else {
                return mThumbnailView.isBegin();
            }
        }

        @Override
        public boolean isEnd() {
            // Mirrors isBegin: in action bar mode 1 the end is never reported, otherwise the grid
            // decides.
            if (getPGAlbumActionBar().getActionBarMode() == 1) {
                return false;
            } else {
                return mThumbnailView.isEnd();
            }
        }
    };

    /**
     * Pull-down and pull-up do the same thing. Nothing happens while metadata is downloading, and
     * that task's onPostExecute completes the refresh later. With a network, the state becomes
     * PULL_REFRESH and an incremental download starts. Without one, a toast shows and the refresh
     * ends at once so the indicator does not stay open.
     */
    private final GLPullToRefreshView.OnRefreshListener mRefreshListener = new GLPullToRefreshView.OnRefreshListener() {

        @Override
        public void onPullDownToRefresh() {
            if (!mIsMetadataDownloding) {
                if (NetworkUtils.isAvailableNetWork(getActivity())) {
                    mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
                    startDownIncrementData();
                } else {
                    showShortToast(R.string.no_network_connection_toast);
                    mPullRefreshGLView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onPullUpToRefresh() {
            if (!mIsMetadataDownloding) {
                if (NetworkUtils.isAvailableNetWork(getActivity())) {
                    mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
                    startDownIncrementData();
                } else {
                    showShortToast(R.string.no_network_connection_toast);
                    mPullRefreshGLView.onRefreshComplete();
                }
            }
        }

        @Override
        public void onCancelRefresh() {

        }

        @Override
        public boolean cancelWhenRefreshPull() {
            // Returning true asks the pull view to cancel on a refresh pull; onCancelRefresh above
            // does nothing.
            return true;
        }
    };


    @Override
    public GLController getGLController() {
        return mGLRenderView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        PGLog.i(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PGLog.i(TAG, "onCreate");
        mIsSdcardExist = UtilStorage.getInstance().isSDCardExist();
    }

    /**
     * Inflates the layout, builds the GL views and data, then decides the first cloud update from
     * SD card presence, user identity and local item count.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PGLog.i(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.ab_album_main_view, container, false);

        mGLRenderView = (GLRenderView) rootView.findViewById(R.id.render_view);
        mLoadingView = (LoadingStatusView) rootView.findViewById(R.id.loading_status);
        mLoadingView.setOnRetryClickListener(this);

        // Order matters: initializeData uses mRender and mSelector from initializeViews, and
        // initBrowseActionBar uses mAlbumTitle from initializeData.
        initializeViews();
        initializeData();
        initBrowseActionBar();

        // Handles photo picks and download progress dialog steps on the handler's thread.
        mHandler = new SynchronizedHandler(mGLRenderView) {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case MSG_PICK_PHOTO: {
                        pickPhoto(message.arg1);
                        break;
                    }
                    case MSG_ON_DOWNLOAD_START: {
                        if(mDownloadProgressBar != null) {
                            mDownloadProgressBar.setTitle(R.string.pgcommon_download);
                            // The download-start step shows an indeterminate, non-cancelable
                            // dialog with a waiting message.
                            mDownloadProgressBar.setMessage(getActivity().getString(R.string.pgcommon_download_waiting));
                            mDownloadProgressBar.setIndeterminate(true);
                            mDownloadProgressBar.setCancelable(false);
                            mDownloadProgressBar.show();
                        }
                        break;
                    }
                    case MSG_ON_DOWNLOAD_PROGRESS_UDATE: {
                        // arg1 is the current position shown against the selected count, e.g. arg1
                        // 3 with ten selected gives a message for item 3 of 10.
                        mDownloadProgressBar.setMessage(getString(R.string.pgcommon_download_waiting_index, message.arg1, mSelector.getSelectedCount()));
                        break;
                    }
                    case MSG_ON_DOWNLOAD_COMPLETE: {
                        // When offline and the selected path count differs from arg1, the download
                        // is treated as cut short by the network. A toast shows, the dialog is
                        // dismissed, and the field keeps its reference.
                        if (!NetworkUtils.isAvailableNetWork(getActivity()) && mSelector != null) {
                            List<MediaPath> selectedPaths = mSelector.getSelectedPaths();
                            if (selectedPaths != null && selectedPaths.size() != message.arg1) {
                                showShortToast(R.string.no_network_connection_during_download);
                                if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                                    mDownloadProgressBar.dismiss();
                                }
                                break;
                            }
                        }
                        // Normal completion: dismiss, drop the dialog and show the finished toast.
                        // This happens only if the dialog is still showing.
                        if (mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;
                            showShortToast(R.string.pgtext_download_finished);
                        }
                        break;
                    }
                    case MSG_ON_DOWNLOAD_CANCELLED: {
                        if(mDownloadProgressBar != null && mDownloadProgressBar.isShowing()) {
                            mDownloadProgressBar.dismiss();
                            mDownloadProgressBar = null;
                            showShortToast(R.string.pgtext_download_canceled);
                        }
                        break;
                    }
                    default: throw new AssertionError(message.what);
                }
            }
        };

        // Eye movement is reported back to onEyePositionChanged.
        mEyePosition = new EyePosition(getAndroidContext(), this);

        // Without an SD card no download or upload starts here, and onResume shows the no-SD-card
        // failure status instead.
        if (mIsSdcardExist) {
            boolean isSameUser = checkSameUser();
            // A different or logged-out user, or an empty local set, needs a full first-page
            // download (AUTO). Otherwise only increments are fetched (PULL_REFRESH).
            if (!isSameUser || mData.getMediaItemCountWithoutCache() == 0) {
                mCloudAlbumUpdateState = AUTO_UPDATE_STATE;
            } else {
                mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
            }

            if (mCloudAlbumUpdateState == AUTO_UPDATE_STATE) {
                if (!mIsMetadataDownloding) {
                    // Before the full download, the stored increment update time is cleared and
                    // the group data time is set to "0".
                    PGPreferences.setIncrementDataUpdateTime(getActivity(), "");
                    CameraBusinessSettingModel.instance().setUpdatePicGroupDataTime("0");
                    mMetaDataDownloadTask = new MetaDataDownloadTask();
                    mMetaDataDownloadTask.execute(true);
                }

            } else {
                // Pull-up at the end is enabled only when the increment downloader reports it has
                // not run before.
                if (IncrementDataDownloader.getInstance(getActivity()).isNoExecuteBefore()) {
                    mPullRefreshGLView.setEnablePullEnd(true);
                }
                startDownIncrementData();
                new GroupDataDownloader(getActivity()).startDownLoadGroupData();
                // This branch starts the upload after 1200 ms and spends the single start budget.
                callCloudUpload(1200);
            }


            // On a first entry, meaning a different user or the first-time flag still set, auto
            // upload is switched on if it was off. A tip dialog then offers to open upload
            // settings. The first-time flag is cleared either way.
            boolean isFirtEnter = !isSameUser || PGPreferences.isFirstTimeEnterCloud(getActivity());
            if (isFirtEnter) {
                if (!HelperConsole.getCurrentAutoUpload(getActivity())) {
                    HelperConsole.enableCurrentAutoUpload(getActivity());
                    BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity())
                            .setMessage(R.string.cloud_auto_upload_open_tip).setTitle(R.string.api_tips);
                    builder.setPositiveButton(R.string.cloud_upload_enter_setting,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent(getActivity(), CloudSettingsForUploadSetting.class);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.i_know, null)
                            .show();
                }
                PGPreferences.setIsFirstTimeEnterCloud(getActivity(), false);
            }

        }

        return rootView;
    }

    /**
     * True only when the user info exists and its token equals the stored login token, so a
     * logged-out state counts as a different user. The stored token is written by setCurrentUser
     * after a successful first-page download.
     */
    private boolean checkSameUser() {//判断是否登录和切换用户
        boolean isSameUser = false;
        User.Info userInfo = User.create(getActivity()).getInfo();
        if (userInfo != null) {
            String localToken = PGCameraPreferences.get().getUserLoginToken();
            if (userInfo.token.equals(localToken)) {
                isSameUser = true;
            }
        }
        return isSameUser;
    }

    /**
     * Called from MetaDataDownloadTask.doInBackground after a first-page write, so the next
     * creation sees the same user and skips the full download.
     */
    private void setCurrentUser() {
        User.Info userInfo = User.create(getActivity()).getInfo();
        if (userInfo != null) {
            PGCameraPreferences.get().setUserLoginToken(userInfo.token);
        }
    }

    private void notListenDownIncrementData() {
        IncrementDataDownloader.getInstance(getActivity()).setIncrementDataLoadingListener(null);
    }

    @Override
    public void onDestroy() {
        PGLog.i(TAG, "onDestroy");
        // cancel(true) interrupts a doInBackground that is waiting on the latch. The
        // InterruptedException is caught, isCancelled() is then true, and no rows are written.
        if (mMetaDataDownloadTask != null) {
            mMetaDataDownloadTask.cancel(true);
        }
        if (mGLRenderView != null) {
            // Detaches the pane so the render view stops drawing this fragment's views.
            mGLRenderView.setContentPane(null);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        PGLog.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        PGLog.i(TAG, "onDetach");
    }

    @Override
    public void onStop() {
        super.onStop();
        PGLog.i(TAG, "onStop");
    }

    /**
     * Pauses image downloads and stops listening to them. It then pauses the loader, renderer and
     * eye tracking under the render thread lock, so the GL thread never draws halfway through the
     * change.
     */
    @Override
    public void onPause() {
        super.onPause();

        PGLog.i(TAG,"onPause");

        ImageDownloadModel.instance().pause(getActivity());
        ImageDownloadModel.instance().removeImageDownloadListener(mImageDownloadListener);

        mGLRenderView.lockRenderThread();
        try {
            // Once inactive, taps are ignored and clearLoadingBit shows no empty-album toast.
            mIsActive = false;
            mRender.setThumbnailFilter(null);
            mAlbumDataLoader.pause();
            mRender.pause();
            mEyePosition.pause();

            if (mSyncTask != null) {
                mSyncTask.cancel();
                mSyncTask = null;
                clearLoadingBit(BIT_LOADING_SYNC);
            }
        } finally {
            mGLRenderView.unlockRenderThread();
        }
        mGLRenderView.onPause();
        // Upload status and increment callbacks are detached so nothing updates views while
        // paused; onResume registers the status listener again.
        CloudUploadStatusManager.getInstance().unRegistListener(getActivity(), mUploadStatusListener);
        IncrementDataDownloader.getInstance(getActivity()).setIncrementDataLoadingListener(null);
        notListenDownIncrementData();
    }

    /**
     * Mirrors onPause. The action bar counts are refreshed because download count changes were not
     * heard while paused.
     */
    @Override
    public void onResume() {
        super.onResume();

        PGLog.i(TAG, "onResume");

        ImageDownloadModel.instance().resume(getActivity());
        ImageDownloadModel.instance().addImageDownloadListener(mImageDownloadListener);

        PGAlbumActionBar bar = getPGAlbumActionBar();
        if (bar != null) {
            bar.updateCloudTask(
                    ImageDownloadModel.instance().getAllImageCount(),
                    ImageDownloadModel.instance().getDownloadFailImageCount());
        }

        if (!mIsSdcardExist) {
            mLoadingView.showStatusLoadFail(R.string.cloud_ablum_no_sdcard);
        } else {
            // Only in PULL_REFRESH state is the main view shown here. In AUTO or RETRY state,
            // MetaDataDownloadTask.onPostExecute shows it once metadata arrives.
            if (mCloudAlbumUpdateState == PULL_REFRESH_UPDATE_STATE) {
                showMainView();
            }
            CloudUploadStatusManager.getInstance().registListener(getActivity(), mUploadStatusListener);

            if (mHeadUploadStatusView != null) {
                CloudUploadStatusManager.StatusObject st = CloudUploadStatusManager.getInstance().getStatus(getActivity());
                updateHeadBar(st.status, st.msg);
            }

        }
    }

    /**
     * Puts the pull-to-refresh pane on screen and resumes loading, rendering and eye tracking
     * under the render lock, then resumes the GL view after unlocking.
     */
    private void showMainView() {
        mGLRenderView.lockRenderThread();
        try {
            mIsActive = true;
            mGLRenderView.setContentPane(mPullRefreshGLView);
            mPullRefreshGLView.setOnRefreshListener(mRefreshListener);

            // Set before the loader resumes so its finished callback, not this method, decides the
            // empty-album toast.
            setLoadingBit(BIT_LOADING_RELOAD);
            mAlbumDataLoader.resume();
            mRender.resume();
            mRender.setPressedIndex(-1);
            mEyePosition.resume();
            if (!mInitialSynced) {
                setLoadingBit(BIT_LOADING_SYNC);
                mInitialSynced = true;
                // BIT_LOADING_RELOAD was set above, so mLoadingBits stays 1 here and no toast
                // shows on the first sync.
                clearLoadingBit(BIT_LOADING_SYNC);
            }
        } finally {
            mGLRenderView.unlockRenderThread();
        }
        mGLRenderView.onResume();
    }

    /**
     * Maps the selected paths to media items, each cast to CloudImage, and builds one share info
     * from them. Type codes 0, 1, 2, 6 and 7 each pick a share target; any other code shares
     * nothing.
     */
    @Override
    public void onShareItemClick(int type) {
        ArrayList<MediaPath> mediaPaths = mSelector.getSelectedPaths();
        MediaPath[] paths = new MediaPath[mediaPaths.size()];
        mediaPaths.toArray(paths);
        List<MediaItem> mediaItems = mData.getMediaItemByIds(paths);

        List<CloudImage> cloudImageList = new ArrayList<CloudImage>();
        for (MediaItem item:mediaItems) {
            CloudImage cloudImage = (CloudImage) item;
            cloudImageList.add(cloudImage);
        }

        CloudShareInfo netShareInfo = ShareAccess.cloudImageList2CloudShareInfo(getActivity(), cloudImageList);

        switch (type) {
            case 0:
                ShareManager.qqShare(getActivity(), netShareInfo);
                break;
            case 1:
                ShareManager.weChatShare(getActivity(), netShareInfo);
                break;
            case 2:
                ShareManager.weChatFriendsShare(getActivity(), netShareInfo);
                break;
            case 7:
                ShareManager.websiteShare(getActivity(), netShareInfo);
                break;
            case 6:
                ShareManager.smsShare(getActivity(), netShareInfo);
                break;
        }

    }

    /**
     * Keeps the action bar's cloud task counts current while resumed.
     */
    private ImageDownloadModel.ImageDownloadListener mImageDownloadListener = new ImageDownloadModel.ImageDownloadListener() {
        @Override
        public void onDownloadingCountChanged(int downloadingPicCount, int pausePicCount) {
            PGAlbumActionBar bar = getPGAlbumActionBar();
            if (bar != null) {
                bar.updateCloudTask(downloadingPicCount, pausePicCount);
            }
        }
    };

    /**
     * For example, with both bits set (3), clearing the sync bit leaves 1 and nothing happens.
     * Clearing the reload bit then leaves 0, and if the fragment is active with an empty loader a
     * long no-data toast shows.
     */
    private void clearLoadingBit(int loadingBit) {
        mLoadingBits &= ~loadingBit;
        if (mLoadingBits == 0 && mIsActive) {
            if (mAlbumDataLoader.size() == 0) {
                showLongToast(R.string.pgtext_loading_no_data);
            }
        }
    }

    private void setLoadingBit(int loadingBit) {
        mLoadingBits |= loadingBit;
    }

    /**
     * Reads the title, media path and album id from the arguments and looks up the set. If the
     * data manager has no set for that path, it returns before creating the loader or giving the
     * selector a source.
     */
    private void initializeData() {
        Bundle data = getArguments();
        mAlbumTitle = data.getString("album_title");
        mDataPath = new MediaPath(data.getString("media-path"), String.valueOf(data.getLong("album_id")));
        mData = getDataManager().getMediaSet(mDataPath);
        if (mData == null) {
            return;
        }
        mAlbumDataLoader = new ThumbnailDataLoader(this, mData);
        mAlbumDataLoader.setLoadingListener(new MetaDataLoadingListener());
        // initializeViews gave the renderer a model before the loader existed, so the real loader
        // is set here.
        mRender.setModel(mAlbumDataLoader);
        mSelector.setSourceMediaSet(mData);
    }

    /**
     * Creates the selector, grid, renderer, header bar and pull-to-refresh wrapper. The renderer
     * is shared by the layout and the grid, and the root pane sits inside the pull view.
     */
    private void initializeViews() {
        mSelector = new PhotoSelector(true);
        mSelector.setSelectionListener(this);
        mConfig = ViewConfigs.AlbumPage.get(getAndroidContext());

        ThumbnailLayout layout = new ThumbnailExpandLayout(mConfig.albumSpec);
        mThumbnailView = new ThumbnailView(this, layout);
        mThumbnailView.setBackgroundColorInt(getResources().getColor(R.color.album_thumnail_background_color));

        mRender = new ThumbnailRenderer(this, mThumbnailView, mSelector, mConfig.sortTagSpec);
        layout.setRenderer(mRender);
        mThumbnailView.setThumbnailRenderer(mRender);
        mRender.setModel(mAlbumDataLoader);
        mRootPane.addComponent(mThumbnailView);
        // Forwards grid gestures to the fragment's own handlers.
        mThumbnailView.setListener(new ThumbnailView.SimpleListener() {

            public void onUp(boolean followedByLongPress) {
                PGAlbumFragment.this.onUp(followedByLongPress);
            }

            public void onSingleTapUp(int thumbnailIndex) {
                PGAlbumFragment.this.onSingleTapUp(thumbnailIndex);
            }

            public void onSingleTagTapUp(int tagIndex) {
                PGAlbumFragment.this.onSingleTagTapUp(tagIndex);
            }

            public void onLongTap(int thumbnailIndex) {
                PGAlbumFragment.this.onLongTap(thumbnailIndex);
            }

            public void onDown(int index) {
                PGAlbumFragment.this.onDown(index);
            }
        });

        // The header spans the display width and starts 50 dp tall, showing the success status
        // text until updateHeadBar runs.
        mHeadUploadStatusView = new GLCloudUploadBar(getActivity(),
                PGAlbumUtils.getDisplayMetrics(getAndroidContext()).widthPixels,
                PGAlbumUtils.dpToPixel(getAndroidContext(), 50));

        mHeadUploadStatusView.setIconLeft(R.drawable.ab_cloud_success);
        mHeadUploadStatusView.setPadding(-3, 0, 15, 15);
        mHeadUploadStatusView.setBackGroundColor(0xffdcdcdc);
        mHeadUploadStatusView.setTextAndHeightWrap(getUploadStatusStringArray(CloudUploadStatusManager.status2String(getActivity(), CloudUploadStatusManager.STATUS_UPLOAD_SUCCESS)));
        mThumbnailView.setHeadView(mHeadUploadStatusView);

        // The pull view wraps the root pane, and pull at the end starts disabled.
        mPullRefreshGLView = new GLPullToRefreshView(getActivity());
        mPullRefreshGLView.setContentView(mRootPane);
        mPullRefreshGLView.setEnablePullEnd(false);

    }

    @Override
    public void onEyePositionChanged(float x, float y, float z) {
        // The three offsets change under the rendering lock so render never reads a mix of old and
        // new values.
        mRootPane.lockRendering();
        mX = x;
        mY = y;
        mZ = z;
        mRootPane.unlockRendering();
        mRootPane.invalidate();
    }

    private void onDown(int index) {
        mRender.setPressedIndex(index);
    }

    /**
     * A touch that became a long press clears the pressed index; otherwise the renderer runs its
     * press-up state.
     */
    private void onUp(boolean followedByLongPress) {
        if (followedByLongPress) {
            mRender.setPressedIndex(-1);
        } else {
            mRender.setPressedUp();
        }
    }

    /**
     * Ignored while inactive. In browse mode the tile is pressed and a MSG_PICK_PHOTO is posted
     * with zero delay, so the full image opens after the current touch handling. In selection mode
     * the tile is toggled only if the loader has an item at that index.
     */
    private void onSingleTapUp(int thumbnailIndex) {
        if (!mIsActive) {
            return;
        }
        if (!mSelector.inSelectionMode()) {
            mRender.setPressedIndex(thumbnailIndex);
            mRender.setPressedUp();
            mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_PICK_PHOTO, thumbnailIndex, 0), 0);
        } else if (mAlbumDataLoader.get(thumbnailIndex) != null) {
            mSelector.toggleThumbnail(thumbnailIndex);
            mThumbnailView.invalidate();
        }
    }

    /**
     * Tag taps count only while active and selecting. The tag's checked flag is flipped and its
     * new value is passed to the selector.
     */
    private void onSingleTagTapUp(int tagIndex) {
        if (mIsActive && mSelector.inSelectionMode()) {
            MediaSet.SortTag tag = mThumbnailView.getSortTags().get(tagIndex);
            tag.checked = !tag.checked;
            mSelector.toggleTag(tagIndex, tag.checked);
            mThumbnailView.invalidate();
        }
    }

    /**
     * Toggles the long-pressed tile when the loader has an item at that index, even outside
     * selection mode.
     */
    public void onLongTap(int thumbnailIndex) {
        if (mAlbumDataLoader.get(thumbnailIndex) == null) {
            return;
        }
        mSelector.toggleThumbnail(thumbnailIndex);
    }

    /**
     * Opens the full image screen with the tapped grid index as "index-hint".
     */
    private void pickPhoto(int index) {
        Intent intent = new Intent();
        intent.setClass(getAndroidContext(), PGFullImageActivity.class);
        intent.putExtra("index-hint", index);
        startActivity(intent);
    }

    /**
     * Starts both bars in browse mode, with the top bar visible and the bottom bar gone.
     */
    private void initBrowseActionBar() {
        PGAlbumActionBar actionBar = getPGAlbumActionBar();
        actionBar.setOnActionMode(PGAlbumActionBar.MODE_BROWSE, this);
        actionBar.setTitle(mAlbumTitle);
        actionBar.setVisible(ViewGroup.VISIBLE, false);

        PGAlbumBottomBar bottomBar = getPGAlbumBottomBar();
        bottomBar.setOnActionMode(PGAlbumActionBar.MODE_BROWSE, this);
        bottomBar.setVisible(ViewGroup.GONE, false);
    }

    /**
     * Puts the selected count into the title and enables the bottom buttons only while the count
     * is above zero.
     */
    @Override
    public void onSelectionChange() {
        int count = mSelector.getSelectedCount();

        Resources res = getResources();
        String selected = res.getString(R.string.pgnumber_of_items_selected, count);
        PGAlbumActionBar selectionActionBar = getPGAlbumActionBar();
        selectionActionBar.setTitle(String.format(selected, count), count);
        updateActionBarDuringSelect(count);
    }

    /**
     * Entering selection reserves action-bar-height space under the grid and shows the bottom bar.
     * Leaving removes that space, hides the bar and restores the cloud task counts. Select-all
     * only refreshes the title and redraws.
     */
    @Override
    public void onSelectionModeChange(int mode) {
        switch (mode) {
            case ISelector.ENTER_SELECTION_MODE: {
                mThumbnailView.setExtraLengthInBottom(
                        getAndroidContext().getResources().getDimensionPixelSize(R.dimen.pgalbum_action_bar_height));
                PGAlbumActionBar selectionActionBar = getPGAlbumActionBar();
                selectionActionBar.setOnActionMode(PGAlbumActionBar.MODE_SELECTION, this);
                selectionActionBar.setSelectionManager(mSelector);

                PGAlbumBottomBar bottomBar = getPGAlbumBottomBar();
                bottomBar.setVisible(ViewGroup.VISIBLE, false);
                mRootPane.invalidate();
                break;
            }
            case ISelector.LEAVE_SELECTION_MODE: {
                mThumbnailView.setExtraLengthInBottom(0);
                PGAlbumActionBar browseActionBar = getPGAlbumActionBar();
                browseActionBar.setOnActionMode(PGAlbumActionBar.MODE_BROWSE, this);

                PGAlbumBottomBar bottomBar = getPGAlbumBottomBar();
                bottomBar.setVisible(ViewGroup.GONE, false);

                mRootPane.invalidate();

                PGAlbumActionBar bar = getPGAlbumActionBar();
                if (bar != null) {
                    bar.updateCloudTask(
                            ImageDownloadModel.instance().getAllImageCount(),
                            ImageDownloadModel.instance().getDownloadFailImageCount());
                }
                break;
            }
            case ISelector.SELECT_ALL_MODE: {
                onSelectionChange();
                mRootPane.invalidate();
                break;
            }
        }
    }

    private void updateActionBarDuringSelect(int count) {
        if (count == 0) {
            getPGAlbumBottomBar().updateBottomButton(false);
        } else {
            getPGAlbumBottomBar().updateBottomButton(true);
        }
    }

    /**
     * The leave-selection check is a separate if, so that view id is tested again by the chain
     * below.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.header_bar_leave_selection) {
            if (mSelector.inSelectionMode()) {
                mSelector.leaveSelectionMode();
            }
        }
        if (view.getId() == R.id.select_all) {
            // The label shows the action the next click will take, so it is set to the opposite of
            // what is done now.
            if (!mSelector.inSelectAllMode()) {//if clicked,choose all
                ((TextView)view).setText(getActivity().getString(R.string.hide_album_page_reselect_all));
                mSelector.selectAll();
            } else {//else choose none
                ((TextView)view).setText(getActivity().getString(R.string.album_phoot_select_all));
                mSelector.deSelectAll();
            }
        } else if (view.getId() == R.id.natvi_back) {
            getActivity().finish();
        } else if (view.getId() == R.id.navi_enter_selection) {
            if (mSelector != null && !mSelector.inSelectionMode()) {
                mSelector.enterSelectionMode();
                onSelectionChange();
            }
        } else if (view.getId() == R.id.share) {
            if (mShareListView == null) {
                mShareListView = new ShareListView(getActivity());
                mShareListView.setOnClickListener(this);
            }
            mShareListView.initShowItems(true);
            mShareListView.show();
        } else if (view.getId() == R.id.download) {
            // Download needs a network. Off Wi-Fi, a confirm dialog starts it only on the positive
            // button, since the same listener also serves the negative button.
            if(!NetworkUtils.isAvailableNetWork(getActivity())) {
                showShortToast(R.string.no_network_connection_toast);
                return;
            }
            if (NetworkUtils.currentNetType(getActivity()) != ConnectivityManager.TYPE_WIFI) {
                BSAlertDialog.Builder builder = new BSAlertDialog.Builder(getActivity())
                        .setMessage(R.string.pgcommon_download_no_wifi);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                            dialog.dismiss();
                            startDownload();
                        }
                    }
                };
                builder.setPositiveButton(R.string.pgcommon_ok,
                        listener).setNegativeButton(R.string.pgcommon_cancel, listener).show();
            } else {
                startDownload();
            }
        } else if (view.getId() == R.id.delete) {
            // Delete needs a network. DeleteMediaListener handles both dialog buttons and reads
            // the paths to delete from the selector when asked.
            if(!NetworkUtils.isAvailableNetWork(getActivity())) {
                showShortToast(R.string.no_network_connection_toast);
                return;
            }
            DeleteMediaListener.DeleteMediaProgressListener deleteMediaProgressListener = new DeleteMediaListener.DeleteMediaProgressListener() {
                @Override
                public List<MediaPath> getDeletePaths() {
                    return mSelector.getSelectedPaths();
                }

                @Override
                public void onConfirmDialogDismissed(boolean confirmed) {
                    // The dialog can outlive the fragment, so nothing is done once the activity is
                    // gone.
                    if(getActivity() == null) {
                        return;
                    }
                    if (confirmed) {
                        mSelector.leaveSelectionMode();
                    }
                }
            };
            DeleteMediaListener listener = new DeleteMediaListener(getActivity(), getDataManager(),  mData, deleteMediaProgressListener);
            new BSAlertDialog.Builder(getActivity())
                    .setMessage(R.string.pgcommon_delete_tip)
                    .setPositiveButton(R.string.pgcommon_ok, listener)
                    .setNegativeButton(R.string.pgcommon_cancel, listener)
                    .show();
        } else if (view.getId() == R.id.iv_navi_cloud_task) {
            Intent intent = new Intent(getActivity(), CloudTaskActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Queues the selected items for download, leaves selection mode and shows a task-added toast.
     * A null selection list does nothing.
     */
    private void startDownload() {
        ArrayList<MediaItem> items = mSelector.getSelectedMediaItems();
        if (items == null) {
            return;
        }
        ImageDownloadModel.instance().downloadImage(getActivity(), items);
        mSelector.leaveSelectionMode();

        String task = getActivity().getString(R.string.cloud_task_join_task);
        new RotateTextToast(getActivity(), task, 0).show();
    }

    private void cancelDownloadSelectedPhotos() {
        // An empty or null selection returns at once. Otherwise each path's option identity is
        // appended to the image host's address that the downloads use, and that download is cancelled.
        ArrayList<MediaPath> allPaths = mSelector.getSelectedPaths();
        if (allPaths == null || allPaths.size() <= 0) {
            return;
        }

        for (MediaPath path : allPaths) {
            String url = CloudImageRequest.HTTPS_PREFFIX + path.getOptionIdentity();
            ImageDownloadModel.instance().cancelDownloadByUri(getActivity(), url);
        }
    }

    /**
     * Runs only when no metadata download is running and a network exists. RETRY state makes
     * onPreExecute show the retry animation instead of the loading status.
     */
    @Override
    public void onRetryClick() {
        if (!mIsMetadataDownloding && NetworkUtils.isAvailableNetWork(getActivity())) {
            mCloudAlbumUpdateState = RETRY_UPDATE_STATE;
            mMetaDataDownloadTask = new MetaDataDownloadTask();
            mMetaDataDownloadTask.execute(true);
        }
    }

    /**
     * Downloads one metadata page and writes it to the album provider. A true parameter means the
     * first page: the tables are cleared and the current user is stored. A false parameter means
     * the next page. The background thread starts the downloader, waits on a one-count latch that
     * either callback releases, then writes the result.
     */
    private class MetaDataDownloadTask extends AsyncTask<Boolean,Void,Void>
            implements MetaDataDownLoader.MetaDataLoadingListener{

        /**
         * Turned false just before the database write and exposed by mCanBeCanceled().
         */
        private volatile boolean mCanBeCanceled = true;

        /**
         * One latch per task instance with a count of 1; onDownloadFinished or OnDownloadFailed
         * releases it.
         */
        private CountDownLatch mCountDown;
        private MetaDataJson.ResultJson mResult;

        private String mFailMessage;

        private MetaDataDownloadTask() {
            mCountDown = new CountDownLatch(1);
        }

        @Override
        protected Void doInBackground(Boolean... params) {
            MetaDataDownLoader mdDownloader = new MetaDataDownLoader(getAndroidContext());
            mdDownloader.setMetaDataLoadingListener(this);

            boolean isFirstTimeGetData;

            if (params[0]) {
                isFirstTimeGetData = mdDownloader.startDowloadFirstPage();
            } else {
                isFirstTimeGetData = mdDownloader.startDowloadNextPage();
            }

            // The wait happens only when the start call returns true; otherwise the task goes on
            // with whatever mResult holds.
            if (isFirstTimeGetData) {
                try {
                    mCountDown.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Rows are written only with a result, an uncancelled task and an attached activity,
            // because the write uses the activity's content resolver.
            if (mResult != null && !isCancelled() && getActivity() != null) {
                mCanBeCanceled = false;
                updataMetaDataPageToDB(mResult, params[0]);
                if (params[0]) {/*set current user*/
                    setCurrentUser();
                }
            }



            PGLog.i(TAG," doInBackground ");
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            mIsMetadataDownloding = false;
        }

        /**
         * In AUTO state the GL view is hidden behind the loading status; in RETRY state it is
         * hidden behind the retry animation. In PULL_REFRESH state the screen is left as it is.
         * mResult is reset so no earlier result is reused.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mIsMetadataDownloding = true;
            if (mCloudAlbumUpdateState == AUTO_UPDATE_STATE) {
                mGLRenderView.setVisibility(View.GONE);
                mLoadingView.showStatusLoading();
            } else if (mCloudAlbumUpdateState == RETRY_UPDATE_STATE) {
                mGLRenderView.setVisibility(View.GONE);
                mLoadingView.showRetryLoadingAnimation(getActivity());
            }
            mResult = null;
            PGLog.i(TAG," onPreExecute");
        }

        /**
         * With a result outside PULL_REFRESH, it switches to the main view. If there are albums it
         * starts increment and group downloads plus an upload after 100 ms; otherwise it starts
         * only the upload, with no delay. The state then becomes PULL_REFRESH. The update time is
         * saved on any success. A failure shows the retry status in AUTO or RETRY state and a
         * toast in PULL_REFRESH state.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            PGLog.i(TAG,"   onPostExecute "+mResult);
            if (getActivity() == null || isCancelled()) {
                mIsMetadataDownloding = false;
                return;
            }
            mLoadingView.clearRetryLoadingAnimation();
            if (mResult != null) {
                if (mCloudAlbumUpdateState != PULL_REFRESH_UPDATE_STATE) {
                    mLoadingView.hide();
                    mGLRenderView.setVisibility(View.VISIBLE);
                    PGLog.i(TAG, "  ---------xxx-------- onPostExecute" + mResult);
                    showMainView();
                    if (mResult.albums.size() > 0) {
                        startDownIncrementData();
                        new GroupDataDownloader(getActivity()).startDownLoadGroupData();
                        callCloudUpload(100);
                    } else {
                        callCloudUpload(0);
                    }
                    mCloudAlbumUpdateState = PULL_REFRESH_UPDATE_STATE;
                }
                PGPreferences.setMetaDataUpdateTime(getActivity(), System.currentTimeMillis());
            } else {
                if (mCloudAlbumUpdateState != PULL_REFRESH_UPDATE_STATE) {
                    if (mFailMessage != null && mFailMessage.length() > 0) {
                        GLogger.w(TAG, "load data fail:" + mFailMessage);
                    }
                    mLoadingView.showStatusLoadFail();
                } else {
                    showShortToast(R.string.no_connect);
                    mLoadingView.hide();
                }
            }

            mIsMetadataDownloding = false;
            // Pull-up at the end is offered only when a data linker sp is stored, meaning the last
            // write saw more pages.
            String dataLinkSp = PGPreferences.getDataLinkerSp(getActivity());
            if (dataLinkSp != null && dataLinkSp.length() > 0) {
                mPullRefreshGLView.setEnablePullEnd(true);
            } else {
                mPullRefreshGLView.setEnablePullEnd(false);
            }

            mPullRefreshGLView.onRefreshComplete();
            super.onPostExecute(aVoid);
        }

        @Override
        public void OnDownloadStart() {

        }

        @Override
        public void onDownloadFinished(MetaDataJson.ResultJson result) {
            // mResult is set before countDown, so the waiting background thread sees it once await
            // returns.
            mResult = result;
            mCountDown.countDown();
        }

        @Override
        public void OnDownloadFailed(int code, String reason) {
            mFailMessage = reason;
            mCountDown.countDown();
        }

        public boolean mCanBeCanceled() {
            return mCanBeCanceled;
        }

        /**
         * Flattens every picture of every album into one ContentValues row that also carries the
         * album's date and week. The timestamp is the parsed sp times 1000, e.g. sp "12.5" gives
         * 12500.0. Returns the album count, not the row count.
         */
        private int updataMetaDataPageToDB(MetaDataJson.ResultJson metaData,boolean isFirstTime){
            DebugHelper helper = new DebugHelper();
            helper.start("updataMetaDataPageToDB");
            ContentResolver mResolver = getActivity().getContentResolver();
            List<ContentValues> detailCVs = new ArrayList<ContentValues>();

            for(int i=0;i<metaData.albums.size();i++){

                TagJson pics = metaData.albums.get(i);
                for(PhotoJson pic : pics.pictures){
                    ContentValues infoCV = new ContentValues();
                    infoCV.put("photo_key", pic.key);
                    infoCV.put("photo_id", pic.id);
                    infoCV.put("width", pic.w);
                    infoCV.put("height", pic.h);
                    infoCV.put("hasAudio", pic.hasAudio);
                    infoCV.put("avgColor", pic.avgColor);
                    infoCV.put("photo_crc32", pic.crc32);
                    infoCV.put("timestamp", 1000.0 * Double.parseDouble(pic.sp));

                    infoCV.put("date", PGAlbumUtils.changeToTimeStamp(pics.date));
                    infoCV.put("week", pics.week);

                    detailCVs.add(infoCV);
                }

                // With hasMore equal to 1, the last picture's sp of the last album is stored as
                // the data linker after the last album is processed. For example, with 3 albums
                // and 5 pictures in the last one, it is the sp of picture index 4. An empty last
                // album leaves the stored value unchanged. Any other hasMore value clears it.
                if(metaData.hasMore == 1) {
                    if(i == metaData.albums.size() - 1) {
                        int lastIdx = metaData.albums.size() - 1;
                        int picSize = metaData.albums.get(lastIdx).pictures.size() - 1;
                        if(picSize >= 0) {
                            String sp = metaData.albums.get(lastIdx).pictures.get(picSize).sp;
                            PGPreferences.setDataLinkerSp(getActivity(), sp);
                        }
                    }
                }else{
                    PGPreferences.setDataLinkerSp(getActivity(), "");
                }
            }
            helper.mark("prepare data");


            try{
                // A first page replaces everything: both group and photo tables are emptied before
                // insert, and only photo info rows are inserted here.
                if(isFirstTime){
                    mResolver.delete(PGAlbum.PGPhotoGroup.CONTENT_URI, null, null);
                    mResolver.delete(PGAlbum.PGPhotoInfo.CONTENT_URI, null, null);
                }

                if(detailCVs.size()>0){
                    mResolver.bulkInsert(PGAlbum.PGPhotoInfo.CONTENT_URI,detailCVs.toArray(new ContentValues[0]));
                    PGLog.i(TAG," PGPhotoDetail bulkInsert count:"+detailCVs.size());
                }
                helper.mark("ins db,count:"+detailCVs.size());
            }catch(SQLiteException e){
                PGLog.i(TAG," bulkInsert error "+e.getMessage());
            }

            helper.end();
            return metaData.albums.size();

        }

    }
}
