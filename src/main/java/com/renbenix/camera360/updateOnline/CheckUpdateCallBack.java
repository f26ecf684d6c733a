/*
 * Receives the outcomes of an update check and turns each one into UI for one activity. A check
 * begins with onGetUpdatedInformation, which shows a cancelable progress dialog. Every outcome
 * callback first dismisses that dialog. Then it shows either an alert, a toast or the update
 * dialog that the returned bean builds. Most callbacks do nothing visible when the activity is
 * null or finishing, because they may arrive after it closes. In GlobalUpdateManager, fail,
 * noUpdateOutThread and updateOutThread are delivered through a main-looper Handler, and noNet is
 * called directly by the caller of manualUpdate.
 */
package com.renbenix.camera360.updateOnline;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.Toast;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.Camera360Lib.log.GLogger;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

public class CheckUpdateCallBack implements UpdateInterface {
    private static final String TAG = CheckUpdateCallBack.class.getSimpleName();

    private Activity mActivity = null;
    /**
     * This progress dialog is non-null only between onGetUpdatedInformation and the first
     * dismissal.
     */
    private BSProgressDialog pgUpdate;
    private BSAlertDialog mAlertDialog;
    private Dialog mUpdateAlertDialog;

    public CheckUpdateCallBack(Activity activity) {
        mActivity = activity;
    }

    private void doUpdate(UpdateReturnBean bean) {
        try {
            // The APK file check runs before the dialog is built. If either step or show() throws,
            // the exception is logged and the dialog reference is cleared, so no half-built dialog
            // is kept.
            DownLoadTool.checkApkFile(mActivity);
            mUpdateAlertDialog = bean.buildUpdateAlertDialog(mActivity);
            mUpdateAlertDialog.show();
        } catch (Exception e) {
            GLogger.v(TAG, e);
            mUpdateAlertDialog = null;
        }
    }

    @Override
    public void beforeShow() {
        dismissUpdateProgressDialog();
    }

    protected void dismissUpdateProgressDialog() {
        // The dialog is dismissed and dropped only while the activity is still running. Otherwise
        // the reference stays set.
        if (pgUpdate != null && !mActivity.isFinishing()) {
            pgUpdate.dismiss();
            pgUpdate = null;
        }
    }

    @Override
    public void fail() {
        dismissUpdateProgressDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            // The message joins two string resources with a comma: the update failure and the
            // missing connection.
            mAlertDialog = new BSAlertDialog.Builder(mActivity)
                    .setMessage(
                            mActivity.getText(R.string.update_update_fail) + ", "
                                    + mActivity.getText(R.string.no_connect)).setCancelable(true)
                    .setPositiveButton(R.string.yes, null).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            // The orientation is set after show().
            mAlertDialog.setOrientation(Configuration.ORIENTATION_UNDEFINED, false);
        } else {
            GLogger.i("OptionAbout", "Update fail, thread callback after activity finished!");
        }
    }

    @Override
    public void isDowloading() {
        dismissUpdateProgressDialog();
        // Of the two stored download flags read here, only the APK-ready flag decides the outcome.
        // The toast appears only while the APK is not yet ready.
        SharedPreferencesSettings.getPreferences(PgCameraApplication.getAppContext(),
                "download_is_update", false);
        boolean isApkReady = SharedPreferencesSettings.getPreferences(PgCameraApplication.getAppContext(),
                "download_is_apk_ready", false);
        if (!isApkReady) {
            Toast.makeText(mActivity, R.string.update_downloading, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void noNet() {
        dismissUpdateProgressDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            mAlertDialog = new BSAlertDialog.Builder(mActivity).setCancelable(true)
                    .setMessage(R.string.network_not_with).setPositiveButton(R.string.yes, null)
                    .create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            mAlertDialog.setOrientation(Configuration.ORIENTATION_UNDEFINED, false);
        } else {
            GLogger.i("OptionAbout", "Update no wifi, thread callback after activity finished!");
        }

    }

    @Override
    public void noUpdateOutThread() {
        dismissUpdateProgressDialog();
        if (mActivity != null && !mActivity.isFinishing()) {
            mAlertDialog = new BSAlertDialog.Builder(mActivity).
                    setMessage(R.string.update_isMostUpdate).setCancelable(true)
                    .setPositiveButton(R.string.yes, null).create();
            mAlertDialog.setCanceledOnTouchOutside(false);
            mAlertDialog.show();
            mAlertDialog.setOrientation(Configuration.ORIENTATION_UNDEFINED, false);
        } else {
            GLogger.i("OptionAbout", "No update out thread, thread callback after activity finished!");
        }
    }

    @Override
    public void onGetUpdatedInformation(DialogInterface.OnCancelListener l) {
        if (mActivity != null && !mActivity.isFinishing()) {
            pgUpdate = new BSProgressDialog(mActivity);
            pgUpdate.setMessage(mActivity.getString(R.string.update_getupdateinfo));
            pgUpdate.setCancelable(true);
            pgUpdate.setCanceledOnTouchOutside(false);
            pgUpdate.setOnCancelListener(l);
            pgUpdate.show();
            pgUpdate.setOrientation(Configuration.ORIENTATION_UNDEFINED, false);
        } else {
            GLogger.i("OptionAbout", "Update is cmwap, thread callback after activity finished!");
        }
    }

    @Override
    public void onGetUpdatedInformationOK() {
        dismissUpdateProgressDialog();
    }

    @Override
    public void updateOutThread(final UpdateReturnBean bean) {
        dismissUpdateProgressDialog();
        // The bean goes to doUpdate only while the activity can still show a dialog.
        if (mActivity != null && !mActivity.isFinishing()) {
            doUpdate(bean);
        } else {
            GLogger.i("OptionAbout", "Update out thread, thread callback after activity finished!");
        }
    }
}
