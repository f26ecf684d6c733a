/*
 * Receives the periodic upload-time action, connectivity changes and charger plug/unplug
 * broadcasts. On the first two it starts a cloud upload when HelperConsole says it is time, and on
 * charger changes it calls CloudServiceManager.changePower.
 */
package com.renbenix.camera360.cloud.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.share.util.ShareModuleUtil;

import org.renbenix.cloudshare.support.HelperConsole;

@SuppressLint("ParserError")
public class CloudShareServiceReceiver extends BroadcastReceiver {



	public final static String UPLOAD_TIME = "mineRio.Android.Camera360.UPLOAD_TIME";


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals(UPLOAD_TIME)) {
			if(HelperConsole.isTimeForUpload(context)){
				CloudServiceManager.startCloudUpload(context);
			}
		} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			// Loss of network does nothing; when a network is present, the alarm is re-armed even
			// if it is not yet time to upload.
			if (ShareModuleUtil.hasNet(context)) {
				if (HelperConsole.isTimeForUpload(context)) {
					CloudServiceManager.startCloudUpload(context);
				}
				CloudServiceManager.startAlarmManager(context);
			} else {
				return;
			}
		} else if (action.equals("android.intent.action.ACTION_POWER_CONNECTED")) {
			CloudServiceManager.changePower(context.getApplicationContext());
		} else if (action.equals("android.intent.action.ACTION_POWER_DISCONNECTED")) {
			CloudServiceManager.changePower(context.getApplicationContext());
		}
	}

}
