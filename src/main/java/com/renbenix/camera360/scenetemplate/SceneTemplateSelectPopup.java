/*
 * Shows a pull-to-refresh grid of scene templates inside a host view group and passes the chosen
 * template to a SceneSelectListener. show() adds the inflated popup to the root view. When its
 * slide-in ends, or at once without animation, it posts MSG_UPDATE_VIEW_WITHNET. The handler then
 * runs an AsyncTask that reads the model's list, fills the adapter and starts a background server
 * sync, whose result can post MSG_UPDATE_VIEW to reload the grid. Tapping a template whose files
 * are complete on disk selects it directly. Any other template is downloaded on a worker thread
 * behind a progress dialog, and on mobile data the user must confirm first. mIsAnimating,
 * mIsUpdate and mDownloadId keep show/hide calls, syncs and download results from overlapping.
 */
package com.renbenix.camera360.scenetemplate;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renbenix.camera360.adapter.AnimationAdapter;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.push.utils.NetWorkHelper;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.UIContants;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.Util;

import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * SceneView for select a scene template
 * scene. It can support local pictures and download the the newest scene.
 */
public class SceneTemplateSelectPopup implements AdapterView.OnItemClickListener {

    private static final String TAG = SceneTemplateSelectPopup.class.getSimpleName();
    /**
     * Message ids handled by SceneThemplateHandler. MSG_UPDATE_VIEW only reloads the grid from the
     * model. MSG_UPDATE_VIEW_WITHNET reloads it and then starts a server sync.
     */
    private static final int MSG_UPDATE_VIEW = 0x01001001;
    private static final int MSG_UPDATE_VIEW_WITHNET = 0x01001002;
    private static int mOrientation = 0;
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000. LoadViewPageWithUpdate compares the
     * time since the last recorded sync with this to pick the update type.
     */
    private static final long MIN_SCENE_UPDATE_INTERVAL = 24 * 60 * 60 * 1000;

    private Context mContext = null;
    private ViewGroup mRootview = null;
    /**
     * Icon size from UIContants; each adapter is given this value minus 4 dp.
     */
    private int mIconSize;
    private View mPopupWindow = null;
    private SceneTemplateModel mSceneTemplateModel;
    /**
     * Created in initData with no explicit Looper, so it binds to the looper of the constructing
     * thread. The sync callback sends messages from another thread, and they are handled on that
     * looper.
     */
    private SceneThemplateHandler mHandler;
    private SceneItemAdapter mSceneAdapter;
    private RotateTextToast mRotateTextToast;
    private PullToRefreshGridView mGridview;
    private BSAlertDialog mAlertDialog = null;
    private SceneSelectListener mSceneSelectListener = null;
    /**
     * True while a sync started by updateSceneAsync is running. It is cleared when the sync
     * reports back, or by resetRefreshState during hide.
     */
    private boolean mIsUpdate = false;
    private BSProgressDialog mProgressDialog = null;
    /**
     * Changed on each download start and each cancel. A download whose result arrives after it
     * has changed is dropped.
     */
    private int mDownloadId = 0;
    /**
     * True from the start of show() or hide() until its animation ends, so a second call during
     * that time returns false.
     */
    private boolean mIsAnimating = false;

    /**
     * SceneSelectListener interface
     * Dispatch which scene template is selected
     */
    public interface SceneSelectListener {
        public void onSceneSelectListener(SceneTemplate sceneTemplate);
    }

    /**
     * The context is cast to Activity for every RotateTextToast, so it must be an Activity.
     */
    public SceneTemplateSelectPopup(Context context, ViewGroup rootView) {
        mRootview = rootView;
        mContext = context;
        initData();
        initView();
    }

    /**
     * check Network is ok? if not show toast tips
     */
    private void checkNetWorkStateAndDownLoad(final SceneTemplate scene) {
        // Three outcomes: on Wi-Fi the download starts at once, on any other connection the user
        // is asked first, and with no connection only a toast is shown.
        Boolean result = NetWorkHelper.hasInternet(mContext);
        if (result) {
            if (NetWorkHelper.isWIFI(mContext)) {
                showSceneProgressDialog();
                downloadSceneTemplate(scene);
            } else {
                showIsDownloadDialog(scene);
            }
        } else {
            mRotateTextToast = new RotateTextToast((Activity) mContext, R.string.network_not_with, Toast.LENGTH_SHORT);
            mRotateTextToast.show();
        }
    }

    /**
     * init the data when create a view
     */
    private void initData() {
        mIconSize = UIContants.getSceneTemplateIconSize(mContext);
        mHandler = new SceneThemplateHandler();
    }

    /**
     * Create view through the layout file
     */
    private void initView() {
        // Inflated with no parent so show() can attach it to mRootview later. It stays invisible
        // until then.
        mPopupWindow = LayoutInflater.from(mContext).inflate(R.layout.camera_scene_template_pop, null, false);
        mPopupWindow.setVisibility(View.INVISIBLE);
        mGridview = (PullToRefreshGridView) mPopupWindow.findViewById(R.id.gv_scene_template);
        // Only pulling down from the top of the grid triggers onRefresh.
        mGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                ConnectivityManager conn = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                // With no network, the refresh indicator is stopped after 800 ms and a toast is
                // shown for 1500 ms, and no sync starts.
                if (!NetworkUtils.isAvailableNetWork(conn)) {
                    mGridview.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mGridview.onRefreshComplete();
                            Util.showToast(R.string.no_network_connection_toast, mGridview, 1500, 0);
                        }
                    }, 800);
                    return;
                }
                // If a sync is already running, this call does nothing, and the indicator is
                // cleared when that sync reports back in syncFinished.
                updateSceneAsync(3);
            }
        });
    }

    /**
     * Update scene template to make sure the model between server and client is same as each other
     *
     * @param update_type scene template update_type
     */
    private void updateSceneSync(int update_type) {
        // Locks on the popup so that sync threads register their listener and start the model
        // update one at a time.
        synchronized (this) {
            // The listener is registered before updateSceneTemplate is called, so it is in place
            // when the model reports a result.
            mSceneTemplateModel.registerSceneSyncListener(new SceneTemplateModel.OnSceneTemplateLoadListener() {
                @Override
                public void syncFinished(int resultType) {
                    // Clearing the flag first lets the next pull or show start a new sync. The
                    // grid call is posted because this callback can run off the UI thread.
                    mIsUpdate = false;
                    GLogger.i(TAG, "Update Scene Template Restult :" + resultType);
                    if (mGridview != null) {
                        mGridview.post(new Runnable() {
                            @Override
                            public void run() {
                                mGridview.onRefreshComplete();
                            }
                        });
                    }
                    // Result 13 reloads the grid and records the time, 12 only records the time,
                    // and 11 shows a failure toast. Any other value only clears the flag and the
                    // refresh indicator.
                    switch (resultType) {
                        case 13:
                            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
                            // The time stored here feeds the one-day check in
                            // LoadViewPageWithUpdate.
                            CameraBusinessSettingModel.instance().setLastSceneUpdateTime(System.currentTimeMillis());
                            break;
                        case 12:
                            CameraBusinessSettingModel.instance().setLastSceneUpdateTime(System.currentTimeMillis());
                            break;
                        case 11:
                            // Posted to the view so the toast is created on the UI thread.
                            mPopupWindow.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRotateTextToast = new RotateTextToast((Activity) mContext, R.string.refresh_scene_failure, Toast.LENGTH_SHORT);
                                    mRotateTextToast.show();
                                }
                            });
                            break;
                    }
                }
            });
            mSceneTemplateModel.updateSceneTemplate(update_type, false);
        }
    }

    /**
     * download scene template when the template selected by user
     *
     * @param sceneItem scene template item selected by user
     */
    public void downloadSceneTemplate(final SceneTemplate sceneItem) {
        // Worked example: the first download gets id 1. A cancel raises mDownloadId to 2, so the
        // result posted with id 1 is dropped, and a new download would get id 3.
        final int downloadId = ++mDownloadId;
        Thread downLoadTempalteTask = new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocking call on this worker thread. A null result is treated as a failed
                // download.
                final SceneTemplate item = mSceneTemplateModel.downloadTempate(sceneItem);
                // The result is handled on the UI thread through the popup view's queue.
                mPopupWindow.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result from a cancelled or replaced download is dropped without
                        // touching the current dialog.
                        if (downloadId != mDownloadId) {
                            return;
                        }
                        hideProgressDialog();
                        // A failure toast is also shown when no listener is set, even if the item
                        // downloaded.
                        if (mSceneSelectListener == null || item == null) {
                            mRotateTextToast = new RotateTextToast((Activity) mContext,
                                    R.string.download_scene_failure,
                                    Toast.LENGTH_SHORT);
                            mRotateTextToast.show(1500);
                        } else {
                            mSceneSelectListener.onSceneSelectListener(item);
                            if (mSceneAdapter != null) {
                                // Redraws the grid so the downloaded item's new state shows.
                                mSceneAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });
        downLoadTempalteTask.start();
    }

    /**
     * @return Return HideResult
     */
    public boolean hide() {
        // Returns false while a show or hide animation is still running. Otherwise it returns true
        // and the popup is removed, after the slide-out when animation is enabled.
        if (mIsAnimating) {
            return false;
        }

        mIsAnimating = true;
        // Clearing the flag here means a sync still running from this session does not block the
        // sync started by the next show().
        resetRefreshState();

        if (CameraBusinessSettingModel.instance().getAnimationEnable()) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_out);
            animation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // removeAllViews clears every child of the root, not only the popup. show()
                    // adds the popup again each time.
                    mRootview.removeAllViews();
                    mPopupWindow.setVisibility(View.GONE);
                    mRootview.setVisibility(View.GONE);
                    mIsAnimating = false;
                }
            });
            mPopupWindow.startAnimation(animation);
        } else {
            mRootview.removeAllViews();
            mPopupWindow.setVisibility(View.GONE);
            mRootview.setVisibility(View.GONE);
            mIsAnimating = false;
        }
        return true;
    }

    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public void initSceneTemplateModel() {
        // Fetches the model singleton once. show() calls this before it posts any load message,
        // and every later model call depends on it.
        if (mSceneTemplateModel == null) {
            mSceneTemplateModel = SceneTemplateModel.getInstance();
        }
    }

    //-- Over write method of interface OnItemClickListener
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps are ignored when DeviceInfo reports no SD card.
        if (!DeviceInfo.hasSDCard(mContext)) {
            return;
        }

        SceneTemplate item = (SceneTemplate) parent.getItemAtPosition(position);
        GLogger.i(TAG, "Item:" + item.toString());
        if (mSceneSelectListener != null) {
            // Local templates whose files are complete are selected directly. An incomplete local
            // template falls through to the net/cache case and is downloaded again. Other location
            // types are ignored.
            switch (item.getLocationType()) {
                case SceneTemplateUtil.SCENE_TYPE_LOCAL_SETUP:
                case SceneTemplateUtil.SCENE_TYPE_LOCAL_DOWNLOADED:
                    if (SceneTemplateUtil.isCompleteSceneTemplate(item)) {
                        mSceneSelectListener.onSceneSelectListener(item);
                        mSceneAdapter.notifyDataSetChanged();
                        break;
                    }
                case SceneTemplateUtil.SCENE_TYPE_NET:
                case SceneTemplateUtil.SCENE_TYPE_CACHE:
                    // A template with no detail logo cannot be downloaded, so it is deleted from
                    // the model and the grid is reloaded with a sync.
                    if (item.getDetailLogo() == null) {
                        // 下载地址等信息为空，做个防护
                        mSceneTemplateModel.deleteSceneTemplate(item);
                        new RotateTextToast((Activity) mContext, "模板不完整刷新重试", 0).show();
                        mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_WITHNET);
                    } else {
                        checkNetWorkStateAndDownLoad(item);
                    }
                    break;
            }
        }
    }

    /**
     * resetRefreshState
     */
    public void resetRefreshState() {
        // Lets the next updateSceneAsync call start a sync even if an earlier one has not reported
        // back.
        mIsUpdate = false;
    }

    /**
     * Set Effect Click listener for popupwindow
     *
     * @param sceneSelectListener SceneSelectListener
     */
    public void setOnEffectClickListener(SceneSelectListener sceneSelectListener) {
        mSceneSelectListener = sceneSelectListener;
    }

    /**
     * @return Return ShowResult
     */
    public boolean show() {
        // Returns false with no SD card or while animating. Otherwise it returns true after adding
        // the popup to the root.
        if (!DeviceInfo.hasSDCard(mContext)) {
            return false;
        }

        if (mIsAnimating) {
            return false;
        }

        mIsAnimating = true;
        // Added on every show. hide() removes it with removeAllViews, so matched show/hide calls
        // keep only one copy in the root.
        mRootview.addView(mPopupWindow, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initSceneTemplateModel();
        mPopupWindow.setVisibility(View.VISIBLE);
        // The grid stays hidden until a LoadViewPage task fills it and makes it visible.
        mGridview.setVisibility(View.INVISIBLE);
        if (CameraBusinessSettingModel.instance().getAnimationEnable()) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.slide_in);
            animation.setAnimationListener(new AnimationAdapter() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // The list is loaded only after the slide-in has finished.
                    mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_WITHNET);
                    mIsAnimating = false;
                }
            });
            mPopupWindow.startAnimation(animation);
        } else {
            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_WITHNET);
            mIsAnimating = false;
        }
        return true;
    }

    public void showIsDownloadDialog(final SceneTemplate sceneTemplate) {
        // Any earlier confirm dialog is closed, so only one is on screen.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        // Continue starts the progress dialog and the download; cancel only closes the dialog.
        mAlertDialog = BSDialogUtils.showDialogNoTitle(mContext,
                R.string.is_download_scene_tempoate,
                R.string.go_on, R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showSceneProgressDialog();
                        downloadSceneTemplate(sceneTemplate);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // setOrientation is given 0 and false, as for the progress dialog.
        mAlertDialog.setOrientation(0, false);
    }

    /**
     * show down load dialog
     */
    public void showSceneProgressDialog() {
        // Any earlier progress dialog is closed before a new one replaces it.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        mProgressDialog = new BSProgressDialog(mContext);

        // A touch outside does not close the dialog. Only a cancel, such as the back key, reaches
        // onCancel.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(mContext.getString(R.string.scene_down_load_alert_msg));
        mProgressDialog.setProgressStyle(2);

        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // The id is changed before the model is told to stop, so a result that is already
                // posted is still dropped.
                mDownloadId++;
                // Asks the model to stop the running download. Its result is already discarded
                // because the id changed.
                mSceneTemplateModel.cancalDownload();
                mRotateTextToast = new RotateTextToast((Activity) mContext, R.string.bs_download_cancel, Toast.LENGTH_SHORT);
                mRotateTextToast.show(1500);
            }
        });
        mProgressDialog.show();
        mProgressDialog.setOrientation(0, false);
    }

    /**
     * start the update thread if no update is running
     */
    public void updateSceneAsync(final int updateType) {
        // Does nothing while mIsUpdate is set. The flag is set here, before the thread starts.
        if (!mIsUpdate) {
            mIsUpdate = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    updateSceneSync(updateType);
                }
            }).start();
        }
    }

    /**
     * doInBackground expects arg0[0] to be the SceneTemplateModel. onPostExecute builds a new
     * adapter every time, replacing any current one.
     */
    private class LoadViewPage extends AsyncTask<Object, List<SceneTemplate>, List<SceneTemplate>> {


        @Override
        protected List<SceneTemplate> doInBackground(Object... arg0) {
            SceneTemplateModel model = (SceneTemplateModel) arg0[0];
            return model.getTemplateList();
        }

        @Override
        protected void onPostExecute(List<SceneTemplate> data) {
            GLogger.i(TAG, "onPostExecute adapter" + mSceneAdapter);
            // Cells get the icon size minus 4 dp, converted by Util.dpToPixel.
            mSceneAdapter = new SceneItemAdapter(mContext, data, mIconSize - Util.dpToPixel(4), mSceneTemplateModel);
            mGridview.setAdapter(mSceneAdapter);
            mGridview.setOnItemClickListener(SceneTemplateSelectPopup.this);
            mGridview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps an existing adapter and swaps in the new list, then starts a sync. Example: with the
     * last sync 25 hours ago, 90,000,000 ms is at least 86,400,000, so type 3 is used. With the
     * last sync 2 hours ago, type 1 is used.
     */
    private class LoadViewPageWithUpdate extends LoadViewPage {
        @Override
        protected void onPostExecute(List<SceneTemplate> data) {
            if (mSceneAdapter == null) {
                mSceneAdapter = new SceneItemAdapter(mContext, data, mIconSize - Util.dpToPixel(4), mSceneTemplateModel);
                mGridview.setAdapter(mSceneAdapter);
                mGridview.setOnItemClickListener(SceneTemplateSelectPopup.this);
                mGridview.setVisibility(View.VISIBLE);
            } else {
                mGridview.setVisibility(View.VISIBLE);
                mSceneAdapter.setList(data);
                mSceneAdapter.notifyDataSetChanged();
            }
            long lastUpdateTime = CameraBusinessSettingModel.instance().getLastSceneUpdateTime();
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastUpdateTime >= MIN_SCENE_UPDATE_INTERVAL) {
                GLogger.i(TAG, "Update scene template as first init!");
                updateSceneAsync(3);
            } else {
                GLogger.i(TAG, "Update scene template as enter scene!");
                updateSceneAsync(1);
            }
        }
    }

    /**
     * SceneThemplateHandler extends Handler
     */
    private class SceneThemplateHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Each message starts a new AsyncTask on this handler's thread, passing the model that
            // initSceneTemplateModel set.
            switch (msg.what) {
                case MSG_UPDATE_VIEW:
                    new LoadViewPage().execute(mSceneTemplateModel);
                    break;
                case MSG_UPDATE_VIEW_WITHNET:
                    new LoadViewPageWithUpdate().execute(mSceneTemplateModel);
                    break;
            }
            // Unknown message codes fall through to the base Handler.
            super.handleMessage(msg);
        }
    }

}
