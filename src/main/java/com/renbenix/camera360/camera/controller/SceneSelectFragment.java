/*
 * Shows a slide-in grid of scene templates, loads the template list off the main thread, refreshes
 * it from the network, and turns a tap into either an immediate selection or a download followed
 * by a selection. showSceneFragment sends one of three messages to SceneTemplateHandler, which
 * starts a LoadViewPage variant; each variant reads the model's list in the background and then
 * fills or refreshes the grid's adapter on the main thread, and two of them then start a
 * background sync through updateSceneAsync. mIsUpdate keeps a second sync from starting while one
 * runs, and mDownloadId lets the result of a cancelled or superseded download be dropped.
 * Selecting a template hides the view and posts an OnSceneSelectEvent on the event bus.
 */
package com.renbenix.camera360.camera.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.renbenix.camera360.base.BaseFragment;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.HideSceneSelectEvent;
import com.renbenix.camera360.camera.event.OnSceneSelectEvent;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.push.utils.NetWorkHelper;
import com.renbenix.camera360.scenetemplate.SceneItemAdapter;
import com.renbenix.camera360.scenetemplate.SceneTemplate;
import com.renbenix.camera360.scenetemplate.SceneTemplateModel;
import com.renbenix.camera360.scenetemplate.SceneTemplateUtil;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.UIContants;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.DeviceInfo;
import com.renbenix.lib.util.Util;

import java.util.List;

import mineRio.Android.Camera360.R;

/**
 * 玩视：选择场景Fragment
 */
public class SceneSelectFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /* 每次进该页面不一定要弹动画 */
    public static final String BUNDLE_KEY_SHOW_ANIMATION = "bundle_key_show_animation";
    /**
     * The three message codes below only need to be distinct from each other; SceneTemplateHandler
     * maps each one to a different LoadViewPage variant.
     */
    private static final String TAG = "SceneSelectFragment";
    private static final int MSG_UPDATE_VIEW = 0x1001001;
    private static final int MSG_UPDATE_VIEW_WITHNET = 0x1001002;
    private static final int MSG_UPDATE_VIEW_FROM_PUSH = 0x1001003;
    /*A day*/
    private static final long MIN_SCENE_UPDATE_INTERVAL = 1 * 24 * 60 * 60 * 1000;
    private Context mContext = null;
    /**
     * Created in onCreateView, which runs before onActivityCreated calls showSceneFragment, so the
     * first message always finds it set.
     */
    private SceneTemplateHandler mHandler;
    private SceneTemplateModel mSceneTemplateModel;
    private SceneItemAdapter mSceneAdapter;
    /**
     * Read once in onCreateView; every adapter built later receives this size minus 4 dp.
     */
    private int mIconSize;
    private PullToRefreshGridView mGridview;
    /**
     * Set on the calling thread before the sync thread starts and cleared in syncFinished, so a
     * pull-to-refresh during a running sync starts nothing and the running sync's callback ends
     * the spinner.
     */
    private boolean mIsUpdate = false;
    /**
     * Root view whose visibility doubles as the shown/hidden state: the back key and
     * hideSceneFragment only act when it is VISIBLE.
     */
    private View sceneSelectView = null;
    private BSProgressDialog mProgressDialog = null;
    private BSAlertDialog mAlertDialog = null;
    private RotateTextToast mRotateTextToast;
    /**
     * Changed on each download start and each cancel. A download whose result arrives after it
     * has changed is dropped.
     */
    private int mDownloadId = 0;

    /**
     * Returns true only when the back key arrives while the view is visible, telling the caller
     * the key was consumed; while the inherited pausing flag is set it always returns false.
     */
    public boolean handleHardKeyEvent(int keyCode) {
        if (mIsPausing) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (sceneSelectView.getVisibility() == View.VISIBLE) {
                hideSceneFragment();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The animation flag defaults to true and the second flag to false when the arguments lack
        // them; this runs after onCreateView, so the view and handler already exist.
        showSceneFragment(getArguments().getBoolean(BUNDLE_KEY_SHOW_ANIMATION, true), getArguments().getBoolean("bundle_key_open_scene_template", false));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        // Counts a page view each time the view is created, not each time it is shown again.
        UmengStatistics.Scene.sceneTempSelectedLayPV();
        sceneSelectView = inflater.inflate(R.layout.layout_scene, null, false);
        TitleView scenetitle = (TitleView) sceneSelectView.findViewById(R.id.title_view_main);
        scenetitle.setBackgroundColor(0xFF171819);
        scenetitle.setOnTitleViewClickListener(new TitleView.OnTitleViewClickListener() {
            @Override
            public void onBackClick() {
                hideSceneFragment();
            }

            @Override
            public void onRightBtnClick() {
            }
        });
        ImageView sceneBackBtn = (ImageView) scenetitle.findViewById(R.id.title_back_btn);
        sceneBackBtn.setImageResource(R.drawable.icon_close);

        mGridview = (PullToRefreshGridView) sceneSelectView.findViewById(R.id.gv_scene_template);
        // Only a pull from the top of the grid triggers onRefresh.
        mGridview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mGridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
            @Override
            public void onRefresh(PullToRefreshBase<GridView> refreshView) {
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                boolean isNetworkAvailable = NetworkUtils.isAvailableNetWork(cm);
                // Without a network the spinner is ended after 800 ms on the grid's thread,
                // followed by a 1500 ms toast; no sync is attempted.
                if (!isNetworkAvailable) {
                    mGridview.postDelayed(new Runnable() {
                        public void run() {
                            mGridview.onRefreshComplete();
                            Util.showToast(R.string.no_network_connection_toast, mGridview, 1500, 0);
                        }
                    }, 800);
                } else {
                    // With a network a type 3 sync starts; its syncFinished callback is what ends
                    // the spinner.
                    updateSceneAsync(3);
                }
            }
        });

        mIconSize = UIContants.getSceneTemplateIconSize(mContext);
        mSceneTemplateModel = SceneTemplateModel.getInstance();
        mHandler = new SceneTemplateHandler();
        // When no animation is wanted the view is made visible right away; otherwise
        // showSceneFragment makes it visible as it starts the slide-in.
        if (!getArguments().getBoolean(BUNDLE_KEY_SHOW_ANIMATION, true)) {
            sceneSelectView.setVisibility(View.VISIBLE);
        }
        return sceneSelectView;
    }


    /**
     * Does nothing before the view exists. The second flag only chooses the message:
     * MSG_UPDATE_VIEW_FROM_PUSH always follows the list load with a type 3 sync,
     * MSG_UPDATE_VIEW_WITHNET picks the sync type from the time since the last update.
     */
    public void showSceneFragment(boolean hasAnimator, boolean clearCache) {
        if (sceneSelectView == null) {
            return;
        }
        if (hasAnimator) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ab_slide_bottom_in);
            sceneSelectView.setVisibility(View.VISIBLE);
            sceneSelectView.startAnimation(animation);
        } else if (sceneSelectView.getVisibility() != View.VISIBLE) {
            sceneSelectView.setVisibility(View.VISIBLE);
        }
        if (clearCache) {
            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_FROM_PUSH);
        } else {
            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_WITHNET);
        }
    }

    /**
     * Only acts when the view is visible, so repeated calls are harmless; the view is set
     * INVISIBLE before the slide-out starts so it stays hidden once the animation ends.
     */
    private void hideSceneFragment() {
        if (sceneSelectView != null && sceneSelectView.getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.ab_slide_bottom_out);
            sceneSelectView.setVisibility(View.INVISIBLE);
            sceneSelectView.startAnimation(animation);
        }
    }

    /**
     * Event-bus callback that hides the view when another component posts a HideSceneSelectEvent.
     */
    public void onEvent(HideSceneSelectEvent e) {
        hideSceneFragment();
    }

    /**
     * Taps are ignored when there is no SD card. Location types 2 and 3 are selected at once when
     * the template is complete and otherwise fall through to the download path shared with types 4
     * and 5; any other type does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!DeviceInfo.hasSDCard(mContext)) {
            return;
        }
        SceneTemplate template = (SceneTemplate) parent.getItemAtPosition(position);
        GLogger.i(TAG, "Item:" + template.toString());
        switch (template.getLocationType()) {
            case 2:
            case 3:
                if (SceneTemplateUtil.isCompleteSceneTemplate(template)) {
                    selectSelectTemplate(template);
                    // Redraws the grid after the selection has been posted.
                    mSceneAdapter.notifyDataSetChanged();
                    return;
                }
                //no break
            case 4:
            case 5:
                // A template without a detail logo is removed from the model and the list is
                // reloaded through MSG_UPDATE_VIEW_WITHNET, which also starts a sync.
                if (template.getDetailLogo() == null) {
                    // 该模块出未知异常
                    mSceneTemplateModel.deleteSceneTemplate(template);
                    RotateTextToast toast = new RotateTextToast((Activity) mContext, R.string.broken_scene_template, 0);
                    toast.show();
                    mHandler.sendEmptyMessage(MSG_UPDATE_VIEW_WITHNET);
                    return;
                }
                checkNetWorkStateAndDownLoad(template);
                break;
        }
    }

    /**
     * The flag is tested and set on the caller's thread before the worker starts, so a second call
     * made before the worker runs is dropped.
     */
    private void updateSceneAsync(final int type) {
        if (!mIsUpdate) {
            mIsUpdate = true;
            new Thread() {
                public void run() {
                    updateSceneSync(type);
                }

                ;
            }.start();
        }
    }

    /**
     * Registers the result listener before starting the update so the result reaches it. View work
     * in the callback is posted to the grid or sent through mHandler rather than done on the
     * calling thread.
     */
    private void updateSceneSync(int type) {
        synchronized (this) {
            mIsUpdate = true;
            mSceneTemplateModel.registerSceneSyncListener(new SceneTemplateModel.OnSceneTemplateLoadListener() {

                @Override
                public void syncFinished(int result) {
                    // Cleared first so the next refresh can start even if the handling below
                    // fails.
                    mIsUpdate = false;
                    GLogger.i(TAG, "Update Scene Template Restult :" + result);
                    mGridview.post(new Runnable() {
                        @Override
                        public void run() {
                            mGridview.onRefreshComplete();
                        }
                    });
                    switch (result) {
                        // A list change reloads with plain LoadViewPage, which starts no further
                        // sync, so reload and sync cannot chain into a loop.
                        case SceneTemplateModel.SYNC_NEED_REFRESH:
                            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
                            CameraBusinessSettingModel.instance().setLastSceneUpdateTime(System.currentTimeMillis());
                            break;
                        // On error the stored update time is left unchanged; if the last success
                        // was 30 hours ago, the next entry still sees more than a day passed and
                        // asks for a type 3 sync.
                        case SceneTemplateModel.SYNC_ERROR:
                            mGridview.post(new Runnable() {
                                @Override
                                public void run() {
                                    mRotateTextToast = new RotateTextToast((Activity) mContext, R.string.refresh_scene_failure, 0);
                                    mRotateTextToast.show();
                                }
                            });
                            break;
                        // Success with no list change records the time but skips the reload.
                        case SceneTemplateModel.SYNC_FINISH:
                            CameraBusinessSettingModel.instance().setLastSceneUpdateTime(System.currentTimeMillis());
                            break;
                        default:
                            break;
                    }
                }
            });
            mSceneTemplateModel.updateSceneTemplate(type, false);
        }
    }

    /**
     * On Wi-Fi the download starts at once behind the progress dialog; on another connection the
     * user is asked first; with no connection only a toast is shown.
     */
    private void checkNetWorkStateAndDownLoad(final SceneTemplate sceneItem) {
        if (NetWorkHelper.hasInternet(mContext)) {
            if (NetWorkHelper.isWIFI(mContext)) {
                showSceneProgressDialog();
                downloadSceneTemplate(sceneItem);
            } else {
                showIsDownloadDialog(sceneItem);
            }
        } else {
            mRotateTextToast = new RotateTextToast((Activity) mContext, R.string.network_not_with, 0);
            mRotateTextToast.show();
        }
    }

    private void showIsDownloadDialog(final SceneTemplate sceneTemplate) {
        // Dismisses an earlier confirmation so only one is on screen.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
        mAlertDialog = BSDialogUtils.showDialogNoTitle(mContext,
                R.string.is_download_scene_tempoate, R.string.go_on, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Confirming takes the same route as the Wi-Fi case.
                        showSceneProgressDialog();
                        downloadSceneTemplate(sceneTemplate);
                        return;
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
        mAlertDialog.setOrientation(0, false);
    }

    private void downloadSceneTemplate(final SceneTemplate sceneItem) {
        // Pre-increment gives each download a new id captured by the worker. Example: a first
        // download gets 1; cancelling raises mDownloadId to 2, so the result tagged 1 is dropped;
        // a retry gets 3.
        final int downloadId = ++mDownloadId;
        new Thread((new Runnable() {
            @Override
            public void run() {
                // Blocks the worker thread until the model returns; null is treated as a failed
                // download.
                final SceneTemplate item = mSceneTemplateModel.downloadTempate(sceneItem);
                mGridview.post(new Runnable() {
                    @Override
                    public void run() {
                        // The id is read on the main thread after the background download has
                        // returned. A cancelled or replaced download then neither touches the
                        // current dialog, nor shows the failure toast, nor selects the template.
                        if (downloadId != mDownloadId) {
                            //用户取消下载，可能已经下载了一半
                            return;
                        }
                        // The dialog is closed before either the failure toast or the selection.
                        hideProgressDialog();
                        if (item == null) {
                            mRotateTextToast = new RotateTextToast((Activity) mContext, R.string.download_scene_failure, 0);
                            mRotateTextToast.show(1500);
                            return;
                        }
                        selectSelectTemplate(item);
                        // Guards the case where no list load has yet created an adapter.
                        if (null != mSceneAdapter) {
                            mSceneAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        })).start();
    }

    /**
     * Shared by direct and downloaded selections: hides the view first, then posts an event
     * carrying the template for listeners outside this fragment.
     */
    private void selectSelectTemplate(SceneTemplate template) {
        hideSceneFragment();
        OnSceneSelectEvent event = new OnSceneSelectEvent(template);
        PGEventBus.getInstance().post(event);
    }

    /**
     * 下载进度框
     */
    private void showSceneProgressDialog() {
        // Replaces an earlier progress dialog instead of stacking a second one.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new BSProgressDialog(mContext);
        // Touches outside do not cancel, so the cancel listener below runs only on an explicit
        // cancel such as the back key.
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setMessage(mContext.getString(R.string.scene_down_load_alert_msg));
        mProgressDialog.setProgressStyle(2);
        // Cancelling changes the id and asks the model to stop. The worker thread still posts its
        // result, and the changed id makes that result be ignored.
        mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDownloadId++;
                mSceneTemplateModel.cancalDownload();
                mRotateTextToast = new RotateTextToast((Activity) mContext, R.string.bs_download_cancel, 0);
                mRotateTextToast.show(1500);
            }
        });
        mProgressDialog.show();
        mProgressDialog.setOrientation(0, false);
    }

    /**
     * Dismissing does not fire the cancel listener, so a normal finish leaves mDownloadId
     * unchanged; with no dialog showing this does nothing.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * The model is passed as the first execute argument and its list is read off the main thread;
     * onPostExecute always builds a new adapter, replacing any existing one, and starts no sync.
     */
    private class LoadViewPage extends AsyncTask<Object, List<SceneTemplate>, List<SceneTemplate>> {

        @Override
        protected List<SceneTemplate> doInBackground(Object... model) {
            SceneTemplateModel templateModel = (SceneTemplateModel) model[0];
            return templateModel.getTemplateList();
        }

        @Override
        protected void onPostExecute(List<SceneTemplate> result) {
            GLogger.i(TAG, "onPostExecute adapter" + mSceneAdapter);
            // Icons are drawn 4 dp smaller than the size computed in onCreateView.
            mSceneAdapter = new SceneItemAdapter(mContext, result, mIconSize - Util.dpToPixel(4), mSceneTemplateModel);
            mGridview.setAdapter(mSceneAdapter);
            mGridview.setOnItemClickListener(SceneSelectFragment.this);
            mGridview.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Keeps an existing adapter and only swaps its list, then chooses the sync type by age.
     * Example: a stored time of 0 gives a difference far above 86,400,000 ms, so type 3; an update
     * two hours ago gives 7,200,000 ms, below one day, so type 1.
     */
    private class LoadViewPageWithUpdate extends LoadViewPage {
        @Override
        protected void onPostExecute(List<SceneTemplate> result) {
            if (mSceneAdapter == null) {
                mSceneAdapter = new SceneItemAdapter(mContext, result, mIconSize - Util.dpToPixel(4), mSceneTemplateModel);
                mGridview.setAdapter(mSceneAdapter);
                mGridview.setOnItemClickListener(SceneSelectFragment.this);
                mGridview.setVisibility(View.VISIBLE);
            } else {
                mSceneAdapter.setList(result);
                mSceneAdapter.notifyDataSetChanged();
            }

            long lastUpdateTime = CameraBusinessSettingModel.instance().getLastSceneUpdateTime();
            if (System.currentTimeMillis() - lastUpdateTime >= MIN_SCENE_UPDATE_INTERVAL) {
                GLogger.i(TAG, "Update scene template as first init!");
                //如果沒有更新过就强制更新
                updateSceneAsync(3);
            } else {
                //已经更新过，则启动新线程静默更新
                GLogger.i(TAG, "Update scene template as enter scene!");
                updateSceneAsync(1);
            }
        }
    }

    /**
     * Same adapter handling as LoadViewPageWithUpdate, but always follows with a type 3 sync
     * regardless of when the last update happened.
     */
    private class LoadViewPageWithUpdateFromPush extends LoadViewPage {
        @Override
        protected void onPostExecute(List<SceneTemplate> result) {
            if (mSceneAdapter == null) {
                mSceneAdapter = new SceneItemAdapter(mContext, result, mIconSize - Util.dpToPixel(4), mSceneTemplateModel);
                mGridview.setAdapter(mSceneAdapter);
                mGridview.setOnItemClickListener(SceneSelectFragment.this);
                mGridview.setVisibility(View.VISIBLE);
            } else {
                mSceneAdapter.setList(result);
                mSceneAdapter.notifyDataSetChanged();
            }
            updateSceneAsync(3);
        }
    }

    /**
     * Created on the main thread with the default constructor, so messages are handled on that
     * thread's looper and each AsyncTask is started from there; unknown codes fall through to the
     * base handler.
     */
    private class SceneTemplateHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_UPDATE_VIEW:
                    new LoadViewPage().execute(mSceneTemplateModel);
                    break;
                case MSG_UPDATE_VIEW_FROM_PUSH:
                    new LoadViewPageWithUpdateFromPush().execute(mSceneTemplateModel);
                    break;
                case MSG_UPDATE_VIEW_WITHNET:
                    new LoadViewPageWithUpdate().execute(mSceneTemplateModel);
                    break;
            }
            super.handleMessage(message);
        }

    }
}
