/*
 * Downloads an APK from the URL in the start intent into the folder given by PushUtils, shows its
 * progress in a notification, and opens the package installer when it finishes. onStartCommand
 * rejects intents without a URL and URLs already in progress, posts the first notification and
 * starts an AppDownloadThread. The thread passes a MyDownloadProcess to FileUtils.downloadFile;
 * its rate and finish callbacks update the notification stored in the static mNotifyMap. On an
 * exception the thread deletes the partly written file and shows an error. Each completed download
 * or failure removes its map entry, and the service stops once the map is empty.
 */
package com.renbenix.camera360.downLoad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renbenix.camera360.push.utils.FileUtils;
import com.renbenix.camera360.push.utils.IDownloadProcess;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import mineRio.Android.Camera360.R;

public class AppDownloadService extends Service {
	private static final String TAG = "AppDownloadService";
	public final static String URL = "url";
	public static final String DOWNLOADING_TITLE = "download_title";
	/**
	 * Chooses between a NotificationCompat builder (SDK 14 and later) and a Notification built
	 * from RemoteViews; the same test decides the type of every mNotifyMap value.
	 */
	public static final boolean IS_4X0 = Build.VERSION.SDK_INT >= 14; // Android 4.X
	private static final int TEXT_COLOR = -9408400;
	private static final int UPDATE_INTERVAL = 1000;
	/**
	 * Maximum of the progress bar; rate(n) shows n of 100, and finish fills the bar.
	 */
	private static final int MAX_RATE = 100;
	private NotificationManager manager = null;
	private boolean running = false;
	private byte[] lock = new byte[0];
	private boolean mIsSilent = false;
	/**
	 * Keyed by notification id (url.hashCode()) and holds one builder or Notification for each
	 * active download. It is static and concurrent because onStartCommand writes it while worker
	 * threads update and remove entries.
	 */
	private static Map<Integer, Object> mNotifyMap = new ConcurrentHashMap<Integer, Object>();
	/**
	 * stopSelfResult with the newest start id stops the service. It is volatile because worker
	 * threads read it after later onStartCommand calls set it.
	 */
	private volatile int mLastStartId = 0;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy(){
		GLogger.v(TAG, "UpdateService---> End");
		running = false;
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		// Recorded before any early return, so a stop issued from a worker always uses the newest
		// id.
		mLastStartId = startId;
		if (intent != null){
			GLogger.v(TAG, "UpdateService---> Start");

			String url = intent.getStringExtra(URL);
			if (url == null){
				stopSelfResult(startId);
				return super.onStartCommand(intent, flags, startId);
			}

			/// To check whether this url is in downloading.
			boolean bFound = false;
			// Duplicate check on the map keys. A second intent with the same URL finds its hash,
			// shows a toast and starts no second thread.
			Set<Integer> nids = mNotifyMap.keySet();
			Iterator<Integer> it = nids.iterator();
			while (it.hasNext()) {
				int nid = it.next();
				if (nid == url.hashCode()) {
					bFound = true;
					break;
				}
			}
			if (bFound) {
				Toast.makeText(this, getResources().getString(R.string.push_downloading), Toast.LENGTH_LONG).show();
				return super.onStartCommand(intent, flags, startId);
			}
			GLogger.i(TAG, "url: " + url);

			String filepath = PushUtils.getDownLoadPath(this);
			if (filepath == null) {
				Toast.makeText(this, getResources().getString(R.string.push_path_error), Toast.LENGTH_SHORT).show();
				stopSelfResult(startId);
				return super.onStartCommand(intent, flags, startId);
			}
			// The URL hash is both the notification id and the PendingIntent request code, so each
			// download has its own notification and intent.
			int nNotifyId = url.hashCode();
			manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			String strDownloadingTitle = intent.getStringExtra(DOWNLOADING_TITLE);
			// finish replaces this content intent with the install intent from
			// getFinishPendingIntent.
			PendingIntent pendingintent = PendingIntent.getActivity(this, nNotifyId, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
			String strText = getResources().getString(R.string.push_start_download);

			if (IS_4X0) {
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
				
				mBuilder.setSmallIcon(R.drawable.image_download);
				mBuilder.setContentTitle(strDownloadingTitle);
				mBuilder.setContentText(strText);
				mBuilder.setProgress(MAX_RATE, 0, false);
				mBuilder.setContentIntent(pendingintent);
				manager.notify(nNotifyId, mBuilder.build());
				
				// Stored so the worker's callbacks can update this same builder and post it again
				// under nNotifyId.
				mNotifyMap.put(nNotifyId, mBuilder);
			} else {
				Notification notification = new Notification();
				notification.icon = R.drawable.image_download;
				notification.tickerText = strDownloadingTitle;
				notification.contentIntent = pendingintent;
				notification.contentView = new RemoteViews(getPackageName(), R.layout.push_update_notify);
				notification.contentView.setTextColor(R.id.tv_push_noti_update, TEXT_COLOR);
				notification.contentView.setTextViewText(R.id.tv_push_noti_update, strText);
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				manager.notify(nNotifyId, notification);
				// The same Notification object is changed later and posted again under the same
				// id.
				mNotifyMap.put(nNotifyId, notification);
			}

			// The download runs off the main thread, so onStartCommand returns immediately.
			new AppDownloadThread(url, filepath, nNotifyId, startId).start();
		} else {
			stopSelfResult(startId);
		}

		return super.onStartCommand(intent, flags, startId);
	}


	/**
	 * Runs one download and handles its failure. A successful run ends in
	 * MyDownloadProcess.finish.
	 */
	private class AppDownloadThread extends Thread{
		private String url = null;
		private String downloadFolder = null;
		private int notifyId = 0;	
		private int startId = 0;

		public AppDownloadThread(String url, String downloadFolder, int notifyId, int startId){
			this.url = url;
			this.downloadFolder = downloadFolder;
			this.notifyId = notifyId;
			this.startId = startId;
			setName("Apk download Thread,url=" + url);
		}

		public void run(){

			//update download process info
			MyDownloadProcess process = new MyDownloadProcess(downloadFolder, startId);
			process.setNotifyId(notifyId);
			try{		
				FileUtils.downloadFile(url, downloadFolder, process);			
			} catch (Exception e){
				e.printStackTrace();
				// A null name means no file name was reported, so there is no partial file to
				// delete.
				String fileName = process.getFileName();
				if(fileName != null){
					File file = new File(downloadFolder + File.separator + fileName);
					file.delete();
				}
				String strText = getResources().getString(R.string.push_download_error);
				if (IS_4X0) {
					NotificationCompat.Builder mBuilder = (NotificationCompat.Builder)mNotifyMap.get(notifyId);
					mBuilder.setContentText(strText);
					mBuilder.setSmallIcon(R.drawable.image_download);
					mBuilder.setAutoCancel(true);
					manager.notify(notifyId, mBuilder.build());
				} else {
					Notification notification = (Notification)mNotifyMap.get(notifyId);
					notification.icon = R.drawable.image_download;
					notification.contentView.setTextViewText(R.id.tv_push_noti_update, strText);
					notification.contentView.setTextColor(R.id.tv_push_noti_update, android.graphics.Color.RED);
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					manager.notify(notifyId, notification);	
				}
				// With two downloads running, a failure in one leaves the other's entry, so the
				// service keeps running until that one also ends.
				mNotifyMap.remove(notifyId);
				if (mNotifyMap.isEmpty()) {
					stopSelfResult(mLastStartId);
				}
			}	

		}
	}



	//------------------------------------------------------------------------
	//inner class define for IDownloadProcess interface implement
	//------------------------------------------------------------------------

	private class MyDownloadProcess implements IDownloadProcess{
		private String downloadFolder = null;
		/**
		 * Null until setFileName is called; rate and finish build their text and paths from it.
		 */
		private String fileName = null;
		private int notifyId = 0;
		private int startId = 0;

		public MyDownloadProcess(String downloadFolder, int startId){
			this.downloadFolder = downloadFolder;
			this.startId = startId;
		}

		@Override
		public int getUpdateInterval(){
			// Handed to the downloader as the interval between progress updates.
			return UPDATE_INTERVAL;
		}

		@Override
		public void rate(int n) {
			// For n = 45 and a file named a.apk this gives "45%, a.apk"; before setFileName the
			// name shows as "null".
			String strText = n + "%, " + fileName;

			if (IS_4X0) {
				NotificationCompat.Builder mBuilder = (NotificationCompat.Builder)mNotifyMap.get(notifyId);
				mBuilder.setContentText(strText);
				mBuilder.setSmallIcon(R.drawable.image_download);
				mBuilder.setProgress(MAX_RATE, n, false);
				manager.notify(notifyId, mBuilder.build());
				return;
			}

			Notification notification = (Notification)mNotifyMap.get(notifyId);
			notification.contentView.setTextViewText(R.id.tv_push_noti_update, strText);
			notification.icon = R.drawable.image_download;
			notification.contentView.setProgressBar(R.id.pb_push_noti_update, MAX_RATE, n, false);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(notifyId, notification);
		}

		@Override
		public void finish() {

			GLogger.d(TAG, "--------------------> download finish ");
			// Built from the same path used for the immediate install below, so tapping the
			// finished notification opens the installer again.
			PendingIntent pendingintent = getFinishPendingIntent(downloadFolder + File.separator + fileName, getNotifyId());
			String strText = getResources().getString(R.string.push_download_finish) + " (" + fileName  + ')';
			String downLoadPath = downloadFolder + File.separator + fileName;
			GLogger.d(TAG, "--------------------> downloadFilePath: " + downLoadPath);
			// Launches the installer at once; the notification's content intent offers the same
			// action later.
			startAppInstall(AppDownloadService.this, downLoadPath);
			if (IS_4X0) {
				NotificationCompat.Builder mBuilder = (NotificationCompat.Builder)mNotifyMap.get(notifyId);
				mBuilder.setSmallIcon(R.drawable.image_download);
				mBuilder.setContentText(strText);
				mBuilder.setProgress(MAX_RATE, MAX_RATE, false);
				mBuilder.setContentIntent(pendingintent);
				mBuilder.setAutoCancel(true);
				manager.notify(getNotifyId(), mBuilder.build());
			} else {
				Notification notification = (Notification)mNotifyMap.get(notifyId);
				notification.icon = R.drawable.image_download;
				notification.contentView.setTextViewText(R.id.tv_push_noti_update, strText);
				notification.contentView.setProgressBar(R.id.pb_push_noti_update, MAX_RATE, MAX_RATE, false);
				notification.contentIntent = pendingintent;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				manager.notify(getNotifyId(), notification);
			}
			
			// Removing the entry also frees the URL, so a later intent for it is no longer
			// reported as downloading.
			mNotifyMap.remove(notifyId);
			if (mNotifyMap.isEmpty()) {
				stopSelfResult(mLastStartId);
			}
		}

		@Override
		public void setFileName(String fileName){
			this.fileName = fileName;
		}

		public String getFileName(){
			return fileName;
		}

		public int getNotifyId() {
			return notifyId;
		}

		public void setNotifyId(int notifyId) {
			this.notifyId = notifyId;
		}
		
		/**
		 * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the service's
		 * context, which is not an activity. A missing file is only logged.
		 */
		private void startAppInstall(Context context, String filepath){
			File mAppFile = new File(filepath);
			GLogger.i(TAG, "mAppFile: " + mAppFile);
			if (mAppFile.exists()) {
				Log.v(TAG, "startAppInstall");
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(mAppFile), "application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				Log.v(TAG, "The apk not exist!");
			}
        }
	}
	
	//private methods
	private PendingIntent getFinishPendingIntent(String downloadFilePath, int notifyId) {

		//start install intent
		Intent intent = PushUtils.getInstallIntent(downloadFilePath);  

		//combine to create PendingIntent
		PendingIntent pendingintent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The request code notifyId keeps the install intents of different downloads apart.
		return pendingintent;
	}
	

}
