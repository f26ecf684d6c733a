/*
 * Runs on the IntentService worker thread: reads the Bundle under the "data" extra and, for
 * command 0, sends its URL and SITES strings to ServiceConnection.setAttention and logs the reply.
 */
package com.renbenix.share.bind;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.net.ServiceConnection;

public class AttentionProcessService extends IntentService {
    public static final String CALL_ACTION = "com.renbenix.camera360.share.bind.AttentionProcessService";
    public static final String URL = "URL";
    public static final String SITES = "SITES";
    public final static String TAG = "AttentionProcessService";
    public static final String CMD = "CMD";

	public AttentionProcessService() {
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle data = intent.getBundleExtra("data");
		// A missing CMD key reads as 0, so it still takes the setAttention branch; any other
		// command does nothing.
		int command = data.getInt(CMD);
		switch (command) {
		case 0:
			String url = data.getString(URL);
			String site = data.getString(SITES);
			try {
				String temp = ServiceConnection.setAttention(url, site);
				GLogger.i(TAG, "result = " + temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		default:
			break;
		}

	}
}
