/*
 * Callbacks an update check reports to: fetching started or finished, no update, an update bean to
 * act on, failure, no network, a download already running, and the moment before showing a result.
 */
package com.renbenix.camera360.updateOnline;

import android.content.DialogInterface;

public interface UpdateInterface {
     void noUpdateOutThread();
     void updateOutThread(UpdateReturnBean updateBean);
     void fail();
     void noNet();
     void isDowloading();
     void beforeShow();
     void onGetUpdatedInformation(DialogInterface.OnCancelListener listener);
     void onGetUpdatedInformationOK();
}
