/*
 * Base activity that holds an orientation compensation angle, clears keep-screen-on while paused,
 * dims the system bars on resume, and offers helpers for alert dialogs, progress dialogs and
 * toasts. Each progress and toast helper passes getOrientation() to the dialog or toast class
 * along with the message. The angle stays 0 here; subclasses such as BaseRotateActivity write it.
 */
package com.renbenix.camera360.base;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;

import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;
import com.renbenix.lib.ApiHelper;

import mineRio.Android.Camera360.R;

public abstract class BaseActivity extends FragmentActivity {
    public int getOrientation() {
        return mOrientationCompensation;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The keep-screen-on flag is cleared only on these API levels; on older ones it is left as
        // set.
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    protected void onResume() {
        if (ApiHelper.AFTER_ICE_CREAM_SANDWICH) {
            View decorView = getWindow().getDecorView();
            // Low-profile mode dims the status and navigation bars; it is applied on every resume,
            // before the superclass runs.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        super.onResume();
    }

    /**
     * Rotation in degrees handed to dialogs and toasts; stays 0 unless a subclass updates it.
     */
    protected int mOrientationCompensation = 0;



    public BSAlertDialog showDialogTips(String messge, DialogInterface.OnClickListener listener) {
        return BSDialogUtils.showDialogNoTitle(this, messge,
                R.string.api_yes, -999, listener, null);
    }

    public BSProgressDialog showProgress(int messageId){
        return BSDialogUtils.showProgressDialog(this, messageId, false, getOrientation());
    }

    public BSProgressDialog showProgressCancel(int messageId){
        return BSDialogUtils.showProgressDialog(this, messageId, true, getOrientation());
    }

    public RotateTextToast showToastShort(int msgId){
        RotateTextToast toast = new RotateTextToast(this, msgId , getOrientation());
        toast.show();
        return toast;
    }

    public RotateTextToast showToastShort(String msg){
        RotateTextToast toast = new RotateTextToast(this, msg, getOrientation());
        toast.show();
        return toast;
    }
}
