/*
 * Puts the update check callbacks on screen. A single progress dialog is shown while update
 * information is fetched, and it is closed on failure, no network, an already running download, or
 * beforeShow. The failure and no-network cases then open an alert with a Yes button, and a running
 * download shows a toast. A found update is passed straight to UpdateReturnBean.doUpdate with this
 * callback's Context.
 */
package com.renbenix.camera360.updateOnline;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.renbenix.camera360.ui.dialog.BSAlertDialog;
import com.renbenix.camera360.ui.dialog.BSProgressDialog;

import mineRio.Android.Camera360.R;

public class SimpleUpdateCallBack implements UpdateInterface{

    private Context context;
    /**
     * This is created lazily on the first showUpdateProgress and reused afterwards.
     */
    private BSProgressDialog dialog;

    public SimpleUpdateCallBack(Context context){
        this.context = context;
    }

    @Override
    public void noUpdateOutThread() {

    }

    @Override
    public void updateOutThread(UpdateReturnBean updateBean) {
        doUpdate(updateBean);
    }

    @Override
    public void fail() {
        dismissUpdateProgress();
        showFailDialog(context);
    }

    private void doUpdate(UpdateReturnBean updateBean) {
        updateBean.doUpdate(context);
    }

    @Override
    public void noNet() {
        dismissUpdateProgress();
        showNoNetDialog(context);
    }

    @Override
    public void isDowloading() {
        dismissUpdateProgress();
        Toast.makeText(context, R.string.update_downloading,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void beforeShow() {
        dismissUpdateProgress();
    }

    @Override
    public void onGetUpdatedInformation(final DialogInterface.OnCancelListener listener) {
        showUpdateProgress(context, listener);
    }

    @Override
    public void onGetUpdatedInformationOK() {

    }

    private void dismissUpdateProgress(){
        if(dialog != null){
            dialog.dismiss();
        }
    }

    /**
     * The dialog is built only once, so a listener given on a later call is ignored. It can be
     * cancelled by Back but not by touching outside. Later calls only show it again.
     */
    private void showUpdateProgress(Context context,final DialogInterface.OnCancelListener listener){
        if(dialog == null){
            if(listener != null){
                dialog = BSProgressDialog.show(context, "", context.getString(R.string.update_getupdateinfo), false,true,listener);
            }else{
                dialog = BSProgressDialog.show(context, "", context.getString(R.string.update_getupdateinfo), false,true);
            }
            dialog.setCanceledOnTouchOutside(false);
        }
        dialog.show();
    }

    private void showNoNetDialog(Context context){
        BSAlertDialog mOtherModeFailDialog = new BSAlertDialog.Builder(
                context).setCancelable(true).setMessage(
                R.string.network_not_with).setPositiveButton(R.string.yes, null).show();
        mOtherModeFailDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * The message joins the two strings with ", ". Like the no-network alert, it cannot be closed
     * by touching outside.
     */
    private void showFailDialog(Context context){
        BSAlertDialog.Builder builder = new BSAlertDialog.Builder(
                context).setMessage(context.getText(R.string.update_update_fail)+", "+context.getText(R.string.no_connect)).setCancelable(true);
        builder.setPositiveButton(R.string.yes,null);
        BSAlertDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
    }
}
