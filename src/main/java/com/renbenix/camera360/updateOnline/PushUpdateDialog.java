/*
 * Shows an update prompt whose title, message, download link and force flag are read from the push
 * preferences when the dialog is built. isNeedShowDialog decides whether to show it, in this
 * order: a link exists, the stored target version code is newer, a stored show flag is set, the
 * version was not already seen, and enough whole days have passed for the current network type.
 * Pressing "update now" either installs an APK already marked ready, or queues a DownloadManager
 * download through DownLoadTool and falls back to an older method if that throws. Dismissal
 * reports the force flag and whether a download began to an ExitAppListener. Cancelling records
 * the time so that the waiting interval starts again.
 */
package com.renbenix.camera360.updateOnline;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.downLoad.DownLoadServiceInfor;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.util.Util;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.File;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

public class PushUpdateDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = PushUpdateDialog.class.getSimpleName();
    private String mLink;
    private String mServerMd5;
    private String mDetailString;
    private String mVersionName;
    private TextView mItemUpdateNow;
    private TextView mItemUpdateCancel;
    private PushPreference mPreference;
    private Activity mActivity = null;
    private File mUpdateFile;
    private boolean mIsForceUpdate = false;
    private boolean mIsApkReady = false;
    private boolean mShowTips = false;
    private ExitAppListener mExitAppListener;

    /**
     * setContentView must run first so that findViewById works in initUI. initData must run before
     * initUI, which reads the fields it fills. initUI must run before initListener, which uses the
     * buttons initUI looks up.
     */
    public PushUpdateDialog(Activity activity, boolean isMainActivity) {
        super(activity, R.style.RenbeNixApiDialog);
        setContentView(R.layout.layout_update_dialog);
        mActivity = activity;
        initData();
        initUI();
        initListener();
    }

    private void checkMd5() {
    }

    /**
     * Picks the file in the public Downloads folder by the link's ending: a link ending ".apk"
     * with title "Camera360_update" gives Downloads/Camera360_update.apk. Any other ending returns
     * null. The caller ensures mLink is not null.
     */
    private String getDownLoadFilePath(String title) {
        String filePath = null;
        if (mLink.endsWith(".apk")) {
            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + title + ".apk";

        } else if (mLink.endsWith(".patch")) {
            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
                    + File.separator + title + ".patch";
        }
        return filePath;
    }

    /**
     * The ready flag is read after DownLoadTool.checkApkFile, so any stored state that call
     * changes is already seen here.
     */
    private void initData() {
        GLogger.i(TAG, "initData");
        mPreference = new PushPreference(mActivity.getApplicationContext());
        mVersionName = mPreference.getString("dialog_title", null);
        mLink = mPreference.getString("btn_link_2", null);
        mDetailString = mPreference.getString("dialog_msg", null);
        mIsForceUpdate = mPreference.getBoolean("download_force_update", false);
        DownLoadTool.checkApkFile(mActivity);
        mIsApkReady = SharedPreferencesSettings.getPreferences(mActivity,
                "download_is_apk_ready", false);
    }

    private void initListener() {
        GLogger.i(TAG, "initListener");
        mItemUpdateNow.setOnClickListener(this);
        mItemUpdateCancel.setOnClickListener(this);
    }

    private void initUI() {
        GLogger.i(TAG, "initUI");
        TextView version = (TextView)findViewById(R.id.update_version);
        TextView detail = (TextView)findViewById(R.id.update_detail);
        TextView tips = (TextView)findViewById(R.id.update_tips);
        mItemUpdateNow = (TextView)findViewById(R.id.update_item_now);
        mItemUpdateCancel = (TextView)findViewById(R.id.update_item_cancel);
        // Both texts are set only when both are present; otherwise the layout's own text stays.
        if (mVersionName != null && mDetailString != null) {
            version.setText(mVersionName);
            detail.setText(mDetailString);
        }
        mItemUpdateNow.setText(R.string.update_update_now);
        tips.setVisibility(View.VISIBLE);
        // Cancel is hidden by default and shown only for a non-forced update, so a forced update
        // offers just "update now".
        mItemUpdateCancel.setVisibility(View.GONE);
        if (!mIsForceUpdate) {
            mItemUpdateCancel.setText(R.string.dialog_cancel);
            mItemUpdateCancel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cancel() {
        super.cancel();
        if (mPreference != null) {
            mPreference.putLong("dialog_alarm_last", System.currentTimeMillis());
            mPreference.commit();
        }
    }

    @Override
    public void dismiss() {
        // The listener is called before the window closes. mShowTips is true only after onClick
        // has started a download.
        if (mExitAppListener != null) {
            mExitAppListener.exitApp(mIsForceUpdate, mShowTips);
        }
        super.dismiss();
    }

    /**
     * Each failed check returns without showing anything. The dialog is shown and the time stored
     * only when all checks pass.
     */
    public void isNeedShowDialog() {
        if (mLink == null) {
            return;
        }
        mPreference = new PushPreference(mActivity.getApplicationContext());
        //if not update ,don't show dialog
        int currentVersionCode = Util.getVersionCode();
        // When the key is missing, this default is used, and an app at or above it never sees the
        // prompt.
        int newVersionCode = mPreference.getInt("dialog_version_code", 501);
        GLogger.i(TAG, "---------------->currentVersionCode: " + currentVersionCode);
        GLogger.i(TAG, "---------------->newVersionCode: " + newVersionCode);
        if (currentVersionCode >= newVersionCode) {
            return;
        }
        int show = mPreference.getInt("pref_push_update_show_back", 0);
        String lastVersion = mPreference.getString("pref_push_update_version", "");
        GLogger.i(TAG, "currentVersion: " + mVersionName);
        GLogger.i(TAG, "lastVersion: " + lastVersion);
        // A version name equal to the last stored version forces show to 0, so the prompt stays
        // hidden for that version even when the stored flag allows it.
        if (mVersionName != null && mVersionName.equals(lastVersion)) {
            show = 0;
        }
        GLogger.i(TAG, "needshow: " + show);
        if (show == 0) {
            GLogger.i("GalleryActivity", "Not show!");
            GLogger.i(TAG, "need show: " + show);
            return;
        }
        // Intervals are in whole days: by default 3 on Wi-Fi and 7 on other networks.
        int timesof1DayWifi = mPreference.getInt("dialog_alarm_wifi", 3);
        GLogger.i(TAG, "timewifi:" + timesof1DayWifi);
        int timesof1DayOther = mPreference.getInt("dialog_alarm_other", 7);
        long lastTime = mPreference.getLong("dialog_alarm_last", 0L);
        Activity activity = mActivity;
        if (activity == null) {
            GLogger.e(this.getClass().getName(), "activity is null!");
            return;
        }
        long current = System.currentTimeMillis();
        // Elapsed days are the milliseconds divided by 86400000 with integer division, so part
        // days are dropped. For example, 2.9 days gives 2, which is below the Wi-Fi default of 3.
        // With the default lastTime of 0, the first check always passes.
        GLogger.i(TAG, "time1: " + ((current - lastTime) / 86400000L) + " time2: "
                + timesof1DayWifi);
        if (NetworkUtils.hasInternet(activity)) {
            String netType = ShareModuleUtil.getNetType(activity);
            GLogger.i(this.getClass().getName(), "netType: " + netType);
            // Wi-Fi also logs an extra statistics event. A network type of "unknown", or no
            // internet at all, shows nothing.
            if ("WIFI".equals(netType)) {
                if ((current - lastTime) / 86400000L >= timesof1DayWifi) {
                    UmengStatistics.Other.otherUpdateShow();
                    UmengStatistics.Push.pushUpdateGallery(0);
                    show();
                    // The time is stored right after showing, so the next interval counts from
                    // this show.
                    mPreference.putLong("dialog_alarm_last", current);
                    mPreference.commit();
                }
            } else if (!"unknown".equals(netType)) {
                if ((current - lastTime) / 86400000L >= timesof1DayOther) {
                    UmengStatistics.Other.otherUpdateShow();
                    show();
                    mPreference.putLong("dialog_alarm_last", current);
                    mPreference.commit();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null view or missing preferences just closes the dialog without acting.
        if (v == null) {
            GLogger.e(PushUpdateDialog.class.getSimpleName(), "the view is null");
            this.dismiss();
            return;
        }
        if (mPreference == null) {
            GLogger.e(TAG, "mPreference is null");
            this.dismiss();
            return;
        }
        switch (v.getId()) {
        case R.id.update_item_now: {
            // An already downloaded APK is installed from its stored path. mShowTips stays false,
            // so the listener is told that no download started.
            if (mIsApkReady) {
                mUpdateFile = new File(SharedPreferencesSettings.getPreferences(mActivity,
                        "download_apk_ready_path", ""));
                DownLoadTool.startAppInstall(mActivity, mUpdateFile);
                this.dismiss();
                return;
            }
            if (mLink != null) {
                try {
                    DownloadManager downloadManager = (DownloadManager)mActivity
                            .getSystemService(Context.DOWNLOAD_SERVICE);
                    DownLoadServiceInfor downLoadServiceInfor = new DownLoadServiceInfor();
                    downLoadServiceInfor.setDownloadManager(downloadManager);
                    downLoadServiceInfor.setTitle("Camera360_update");
                    downLoadServiceInfor.setDownloadFilePath(getDownLoadFilePath("Camera360_update"));
                    downLoadServiceInfor.setUrl(mLink);
                    downLoadServiceInfor.setSilent(false);
                    // keep the dialog open when the download could not be started
                    if (!DownLoadTool.doUpdateDownLoad(downLoadServiceInfor)) {
                        break;
                    }
                    // This is set before dismiss so that the exit listener receives true.
                    mShowTips = true;
                    this.dismiss();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mLink != null) {
                        GLogger.i(TAG, "The device not support downLoadManger");
                        DownLoadTool.startOldUpdataMethod(mActivity, mLink,
                                mActivity.getString(R.string.push_update_notify));
                        mShowTips = true;
                    }
                    this.dismiss();
                }
            } else {
                GLogger.i(TAG, "mLink is null");
                this.dismiss();
            }
            break;
        }
        case R.id.update_item_cancel: {
            // This uses dismiss, not cancel, so dialog_alarm_last is not rewritten here.
            // isNeedShowDialog stored it already when it showed the dialog. The button is only
            // visible when the update is not forced, so the listener gets false for the force
            // flag.
            UmengStatistics.Other.otherUpdateClick(R.id.update_item_cancel);
            this.dismiss();
            break;

        }
        default:
            break;
        }
    }

    public void setExitAppListener(ExitAppListener mListener) {
        mExitAppListener = mListener;
    }

    @Override
    public void show() {
        SharedPreferencesSettings.setPreferences(mActivity, "download_had_show_dialog",
                true);
        super.show();
    }

    /**
     * The second argument receives mShowTips: true only when a download was started from the
     * dialog.
     */
    public interface ExitAppListener {
        public void exitApp(boolean isForceUpdate, boolean isUpdateDialogShow);
    }
}
