package com.renbenix.camera360.login;

import android.app.IntentService;
import android.content.Intent;

import com.renbenix.share.bind.BindManager;
import com.renbenix.share.bind.IBindProcess;

/**
 * Fetches the share site bindings that the logged-in user keeps in the cloud (command 0) and
 * broadcasts "FetchCloudBindInfoService.MyBroadCastReceiver" with the request's "rannum" once they
 * are saved, so the share pages can refresh their site lists.
 */
public class FetchCloudBindInfoService extends IntentService {
    public static final String ACTION = "com.renbenix.camera360.share.bind.FetchCloudBindInfoService";
    public static final String BROADCAST_ACTION = "FetchCloudBindInfoService.MyBroadCastReceiver";
    private static final String TAG = "FetchCloudBindInfoService";

    public FetchCloudBindInfoService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent.getIntExtra("CMD", -1) != 0) {
            return;
        }
        final long ran = intent.getLongExtra("rannum", 0);
        BindManager.syncBindInfosOfCloud(getApplicationContext(), new IBindProcess() {
            @Override
            public void beforeThread() {
            }

            @Override
            public void finishBind() {
                Intent done = new Intent(BROADCAST_ACTION);
                done.putExtra("rannum", ran);
                sendBroadcast(done);
            }

            @Override
            public void stopProgress() {
            }

            @Override
            public void fail() {
            }
        });
    }
}
