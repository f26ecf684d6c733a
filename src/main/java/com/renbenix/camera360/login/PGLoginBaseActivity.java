/*
 * Common base for the login screens: it records the screen size in onCreate, closes the screen on
 * the title bar's back button, and offers helpers for one non-cancelable wait dialog, an inline
 * error line, toasts, a verification-limit dialog, hiding the keyboard and decoding down-sampled
 * resource bitmaps. Subclasses implement initView, where they assign their root view and, if they
 * show inline errors, mErrorTipText; the error helpers do nothing until that field is set.
 * onDestroy dismisses any wait dialog still open.
 */
package com.renbenix.camera360.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.camera360.ui.TitleView;
import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSDialogUtils;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;

import mineRio.Android.Camera360.R;

public abstract class PGLoginBaseActivity extends Activity implements TitleView.OnTitleViewClickListener {
    private static final String TAG = "PGLoginBaseActivity";

    /**
     * Assigned by subclasses in initView; nothing in this class reads it.
     */
    public View mRootView;
    public TextView mErrorTipText;
    private BSProgressDialog mWaitDialog;
    /**
     * Filled in onCreate, so subclasses that call super.onCreate first can use them in initView,
     * as the home screen does to size its background bitmap.
     */
    protected int mScreenHeight;
    protected int mScreenWidth;
    private BSAlertDialog mVerifyNumberDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        this.mScreenHeight = metrics.heightPixels;
        this.mScreenWidth = metrics.widthPixels;
    }

    @Override
    protected void onDestroy() {
        // A request cancelled by a subclass's onDestroy no longer dismisses its waiting dialog.
        this.dismissDialog();
        super.onDestroy();
    }

    @Override
    public void onBackClick() {
        this.finish();
    }

    @Override
    public void onRightBtnClick() {
    }

    public void showDialog () {
        // Returns early while a dialog is showing, so repeated calls keep a single dialog instead
        // of stacking them.
        if (this.mWaitDialog != null && this.mWaitDialog.isShowing()) {
            return;
        }
        this.mWaitDialog = new BSProgressDialog(this);
        this.mWaitDialog.setProgressStyle(6);
        // Back presses and outside taps cannot close it, so every path that shows it has to end in
        // dismissDialog.
        this.mWaitDialog.setCancelable(false);
        this.mWaitDialog.setCanceledOnTouchOutside(false);
        this.mWaitDialog.show();
    }

    public void showVerifyNumberLimitDialog() {
        // Same single-instance guard as the wait dialog; its OK button only dismisses it.
        if (mVerifyNumberDialog != null && mVerifyNumberDialog.isShowing()) {
            return;
        }
        this.mVerifyNumberDialog = BSDialogUtils.showDialogNoTitle(this, R.string.status_errorcode10540, R.string.share_ok, -999, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, null);
        this.mVerifyNumberDialog.setCancelable(false);
        this.mVerifyNumberDialog.setCanceledOnTouchOutside(false);
        this.mVerifyNumberDialog.setOrientation(Configuration.ORIENTATION_UNDEFINED, false);
        this.mVerifyNumberDialog.show();
    }

    public void hideErrorMessage() {
        // INVISIBLE rather than GONE keeps the error line's space in the layout, so showing it
        // later does not shift other views; the text is cleared as well.
        if (this.mErrorTipText != null && this.mErrorTipText.getVisibility() != View.INVISIBLE) {
            this.mErrorTipText.setVisibility(View.INVISIBLE);
            this.mErrorTipText.setText("");
        }
    }

    public void showErrorMessage(String message) {
        // Does nothing while the subclass has not bound mErrorTipText.
        if (this.mErrorTipText != null) {
            if (this.mErrorTipText.getVisibility() != View.VISIBLE) {
                this.mErrorTipText.setVisibility(View.VISIBLE);
            }

            this.mErrorTipText.setText(message);
        }
    }

    public void showMessage(String message) {
        RotateTextToast mToast = new RotateTextToast(PGLoginBaseActivity.this, message, Toast.LENGTH_SHORT);
        mToast.show();
    }

    public void dismissDialog() {
        if (this.mWaitDialog != null && this.mWaitDialog.isShowing()) {
            this.mWaitDialog.dismiss();
        }
        // The reference is dropped even if the dialog was not showing, so the next showDialog
        // builds a fresh one.
        this.mWaitDialog = null;
    }

    public abstract void initView();

    public void hideSoftwareKeyboard(EditText editText) {
        // Failures such as a null editText are caught and only printed.
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算实际应该加载的图片尺寸
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Doubles the factor while both half-dimensions divided by it stay above the request. A
        // 2000x1000 image with a 500x250 request gives halves 1000 and 500; factor 1 passes,
        // factor 2 gives 500 and 250, and 250 is not above 250, so 2 is returned and the decode is
        // 1000x500.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * 按目标尺寸采样解码资源图片
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills options.outWidth and outHeight without allocating pixels;
        // the second, with the computed inSampleSize, produces the bitmap.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        // ARGB_8888 uses four bytes per pixel, so the sample size is what keeps a large resource's
        // memory use down.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    public int getErrorTipVisibility() {
        // Reports GONE when no error view is bound.
        int errorTipVisibility = View.GONE;
        if (this.mErrorTipText != null) {
            errorTipVisibility = this.mErrorTipText.getVisibility();
        }
        return errorTipVisibility;
    }

    public void setRootViewBackground(View rootView) {
        rootView.setBackgroundColor(0xffe8e8e8);
    }

}
