/*
 * Runs a manual update check in the background and reports the result through the shared Handler
 * of AbsUpdateManager. It stores the callback and shows the progress dialog through
 * onGetUpdatedInformation. Then it starts a thread that calls getServiceInfo and posts SHOW,
 * NO_UPDATE or FAIL.
 */
package com.renbenix.camera360.updateOnline;

import android.content.DialogInterface;

import com.renbenix.Camera360Lib.log.GLogger;

public class NormalUpdateManager extends GlobalUpdateManager.AbsUpdateManager {

    @Override
    public void manualUpdate(UpdateInterface i) {
        GLogger.d("UpdateManager", "NormalUpdateManager manualUpdate");
        // The callback is stored before the thread starts so that a fast result finds it.
        setUpdateInterface(i);
        if (null != getUpdateInterface()) {
            getUpdateInterface().onGetUpdatedInformation(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    setUpdateInterface(null);
                }
            });
        }
        // The thread starts even when the callback is null. Its messages are then dropped by the
        // Handler.
        new InternalUpdateThread().start();
    }

    /*-------- 更新线程 --------*/
    private class InternalUpdateThread extends Thread {
        public InternalUpdateThread() {
        }

        @Override
        public void run() {
            try {
                UpdateReturnBean urb = getServiceInfo();
                if (urb.isUpdate()) {
                    sendMessage(urb, SHOW);
                } else {
                    sendMessage(null, NO_UPDATE);//没有更新
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendMessage(null, FAIL);//更新失败
            }
        }
    }
}
