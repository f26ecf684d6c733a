/*
 * Downloads an APK on a background thread and reports progress on one notification id.
 * onStartCommand checks the running flag under a lock and validates the url extra and the download
 * path. It then builds either a NotificationCompat builder on API 14+ or a legacy Notification
 * with RemoteViews, and starts UpdateThread. UpdateThread passes a MyDownloadProcess to
 * FileUtils.downloadFile; its rate and finish methods redraw the same notification. finish stores
 * the APK path, may launch the installer and stops the service, while a thrown exception deletes
 * the partial file, shows an error and stops the service.
 */
package com.renbenix.camera360.push.business.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.push.utils.FileUtils;
import com.renbenix.camera360.push.utils.IDownloadProcess;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

/**
 * 功能：主要用于更新APK
 *
 */
public class UpdateService extends Service {

    /**
     * Picks exactly one of mBuilder or notify to create in onStartCommand. Every later callback
     * branches on this same flag, so the branch it takes always uses the object that was built.
     */
    public static final boolean IS_4X0 = Build.VERSION.SDK_INT >= 14 ? true
            : false;

    private static final String TAG = "newpush";

    /**
     * Notification的id
     */
    public static final int DOWNLOADING = 360603;

    /**
     * 最大进度值
     */
    private static final int MAX_RATE = 100;

    /**
     * 更新界面的时间间隔
     */
    private static final int UPDATE_INTERVAL = 1000;

    /**
     * 文字颜色值
     */
    private static final int TEXT_COLOR = 0xff707070;

    /**
     * 下载的apk的url
     */
    public static final String URL = "url";
    public static final String DOWNLOADING_TITLE = "download_title";



    /**
     * Notification管理器
     */
    private NotificationManager manager = null;

    /**
     * Notification构造器
     */
    private NotificationCompat.Builder mBuilder = null;
    /**
     * Created only below API 14, and its contentView is the RemoteViews every later update mutates
     * and reposts.
     */
    private Notification notify = null;

    /**
     * 线程的标志
     */
    private boolean running = false;

    /**
     * 锁，让同一时刻只能启动一个下载线程
     */
    private byte[] lock = new byte[0];

    /**
     * Re-read from the "download_is_silent" preference on each start command. When true,
     * notifications are still built and updated but never posted, and finish skips the installer
     * launch.
     */
    private boolean mIsSilent = false;

    /**
     * @param filePath 安装的APK
     */
    private PendingIntent getFinishPendingIntent(String filePath) {
        // Wraps PushUtils' install intent so that tapping the finished notification opens it for
        // the downloaded file.
        Intent it = PushUtils.getInstallIntent(filePath);
        return PendingIntent.getActivity(this, DOWNLOADING, it,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {

        GLogger.v(TAG, "UpdateService---> End");
        // Clearing the flag lets a later start command begin a new download. Both finish and the
        // error path reach here through stopSelf.
        running = false;
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	mIsSilent = SharedPreferencesSettings.getPreferences(this, "download_is_silent", false);
        if (intent == null) {
            // The system delivers a null intent when it restarts the service, which
            // super.onStartCommand's default return value allows, and then there is no url to act
            // on.
            this.stopSelfResult(-1);
            return super.onStartCommand(intent, flags, startId);
        }

        GLogger.v(TAG, "UpdateService---> Start");

        // 判断线程是否已经启动
        synchronized (lock) {
            // Allows one download at a time: a second start shows a toast and returns without
            // touching the running thread.
            if (running) {
                Toast.makeText(this,
                        getResources().getString(R.string.push_downloading),
                        Toast.LENGTH_LONG).show();

                this.stopSelfResult(-1);
                return super.onStartCommand(intent, flags, startId);
            }

            // Set inside the lock so two concurrent starts cannot both pass the check. Every early
            // return after this point must reset it, as the url and path checks below do.
            running = true;
        }

        // 获取传递进来的参数
        String url = intent.getStringExtra(URL);
        if (url == null) {
            running = false;
            this.stopSelfResult(startId);
            return super.onStartCommand(intent, flags, startId);
        }
        GLogger.i(TAG, "url: " + url);

        // 获取下载到本地的路径
        String path = PushUtils.getDownLoadPath(this);
        if (path == null) {
            Toast.makeText(this,
                    getResources().getString(R.string.push_path_error),
                    Toast.LENGTH_SHORT).show();

            running = false;
            this.stopSelfResult(startId);
            return super.onStartCommand(intent, flags, startId);
        }

        // 初始化Notification
        manager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        String title = intent.getStringExtra(DOWNLOADING_TITLE);
        // Placeholder content intent built from an empty Intent; finish replaces it with the
        // install intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                DOWNLOADING, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        String start = this.getResources().getString(
                R.string.push_start_download);

        if (IS_4X0) {
            // 兼容android4.0
            mBuilder = new NotificationCompat.Builder(this);
            mBuilder.setSmallIcon(R.drawable.image_download);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(start);
            // Starts a determinate bar at 0 of MAX_RATE (100).
            mBuilder.setProgress(MAX_RATE, 0, false);
            mBuilder.setContentIntent(contentIntent);
            if(!mIsSilent){
            	manager.notify(DOWNLOADING, mBuilder.build());
            }
        } else {
            // 其他版本
            notify = new Notification();
            notify.icon = R.drawable.image_download;
            notify.tickerText = title;
            notify.contentIntent = contentIntent;
            // The legacy path draws its text and progress bar through the push_update_notify
            // layout.
            notify.contentView = new RemoteViews(getPackageName(),
                    R.layout.push_update_notify);
            notify.contentView.setTextColor(R.id.tv_push_noti_update,
                    TEXT_COLOR);
            notify.contentView.setTextViewText(R.id.tv_push_noti_update, start);

            notify.flags = Notification.FLAG_AUTO_CANCEL;
            if(!mIsSilent){
            	manager.notify(DOWNLOADING, notify);
            }
        }

        // 下载Apk
        new UpdateThread(url, path).start();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 功能：下载程序
     */
    private class UpdateThread extends Thread {

        /**
         * 网络连接url
         */
        private String url = null;
        /**
         * 下载的本地目录
         */
        private String downloadFolder = null;

        public UpdateThread(String url, String downloadFolder) {
            this.url = url;
            this.downloadFolder = downloadFolder;
            setName("Apk download Thread,url=" + url);
        }

        @SuppressWarnings("deprecation")
        public void run() {

            // Created before the try so the catch can read any file name already reported and
            // delete the partial file.
            MyDownloadProcess process = new MyDownloadProcess(downloadFolder);
            try {
                FileUtils.downloadFile(url, downloadFolder, process);

            } catch (Exception e) {
                // 获取下载文件名
                String downloadFileName = process.getFileName();
                // Null when the failure came before a file name was reported, so there is nothing
                // to delete.
                if (downloadFileName != null) {// 下载失败，删除文件
                    File f = new File(downloadFolder + File.separator
                            + downloadFileName);
                    f.delete();
                }

                // 更新UI
                String string = UpdateService.this.getResources().getString(
                        R.string.push_download_error);
                if (IS_4X0) {
                    mBuilder.setContentText(string);
                    mBuilder.setSmallIcon(R.drawable.image_download);
                    mBuilder.setAutoCancel(true);
                    if(!mIsSilent){
                    	manager.notify(DOWNLOADING, mBuilder.build());
                    }
                } else {
                    notify.icon = R.drawable.image_download;
                    notify.contentView.setTextViewText(R.id.tv_push_noti_update,
                            string);
                    notify.contentView.setTextColor(R.id.tv_push_noti_update,
                            Color.RED);
                    notify.flags = Notification.FLAG_AUTO_CANCEL;
                    if(!mIsSilent){
                    	manager.notify(DOWNLOADING, notify);
                    }
                }
                // On success run simply returns, and finish is what stops the service.
                UpdateService.this.stopSelf(); // 关闭更新服务
            }

        }


    }

    /**
     * Holds the folder and the reported file name so finish can build the full path as folder +
     * separator + fileName.
     */
    private class MyDownloadProcess implements IDownloadProcess {

        private String downloadFolder = null;

        private String fileName = null;

        public MyDownloadProcess(String downloadFolder) {
            this.downloadFolder = downloadFolder;
        }

        @Override
        public void setFileName(String fileName) {
            this.fileName = fileName;

        }

        public String getFileName() {
            return fileName;
        }

        @Override
        public int getUpdateInterval() {
            // Reports UPDATE_INTERVAL, 1000, as the interval the IDownloadProcess contract asks
            // for.
            return UPDATE_INTERVAL;
        }

        @Override
        public void rate(int rate) {
            // Example: rate 45 with file "app.apk" shows "45%, app.apk" and a bar at 45 of 100.
            // Before setFileName runs, the text reads "45%, null".
            String sRate = rate + "%, " + fileName;
            if (IS_4X0) {
                mBuilder.setContentText(sRate);
                mBuilder.setSmallIcon(R.drawable.image_download);
                mBuilder.setProgress(MAX_RATE, rate, false);
                if(!mIsSilent){
                	manager.notify(DOWNLOADING, mBuilder.build());
                }
            } else {
                // 其他版本
                notify.contentView.setTextViewText(R.id.tv_push_noti_update,
                        sRate);
                notify.icon = R.drawable.image_download;
                notify.contentView.setProgressBar(R.id.pb_push_noti_update,
                        MAX_RATE, rate, false);
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                if(!mIsSilent){
                	manager.notify(DOWNLOADING, notify);
                }
            }
        }

        @Override
        public void finish() {
            // The "download_is_update" preference, read on each finish, decides whether
            // DownLoadTool.checkApkFile runs.
            boolean isAutoInstall = SharedPreferencesSettings.getPreferences(UpdateService.this, "download_is_update" , false);           
            
			GLogger.d(TAG, "--------------------> download finish ");
			PendingIntent contentIntent = getFinishPendingIntent(downloadFolder
					+ File.separator + fileName);
			String sFinish = UpdateService.this.getResources().getString(
	                R.string.push_download_finish)
	                + " ("
	                + fileName + ')';
			String downloadFilePath = downloadFolder + File.separator + fileName;
			GLogger.d(TAG, "--------------------> downloadFilePath: " + downloadFilePath);
			// Written before checkApkFile and the installer launch, so the ready path is already
			// in preferences when either runs.
			SharedPreferencesSettings.setPreferences(UpdateService.this, "download_apk_ready_path", downloadFilePath);
			
			if(isAutoInstall){
				DownLoadTool.checkApkFile(UpdateService.this);
			}
			
			// In silent mode the installer is not launched here; only the stored path and the
			// optional checkApkFile follow.
			if(!mIsSilent){
				startAppInstall(UpdateService.this, downloadFilePath);
			}

            if (IS_4X0) {
                // 兼容android4.0
                mBuilder.setSmallIcon(R.drawable.image_download);
                mBuilder.setContentText(sFinish);
                // Fills the bar to MAX_RATE and sets auto cancel, so tapping the finished
                // notification opens the installer and dismisses it.
                mBuilder.setProgress(MAX_RATE, MAX_RATE, false);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setAutoCancel(true);

                if(!mIsSilent){
                	manager.notify(DOWNLOADING, mBuilder.build());
                }
            } else {
                // 其他版本
                notify.icon = R.drawable.image_download;
                notify.contentView.setTextViewText(R.id.tv_push_noti_update,
                        sFinish);
                notify.contentView.setProgressBar(R.id.pb_push_noti_update,
                        MAX_RATE, MAX_RATE, false);
                notify.contentIntent = contentIntent;
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                if(!mIsSilent){
                	manager.notify(DOWNLOADING, notify);
                }
            }

            // stopSelf leads to onDestroy, which clears running for the next download.
            UpdateService.this.stopSelf(); // 关闭服务
        }

		/**
		 * Opens the package installer with a file Uri and the APK MIME type.
		 * FLAG_ACTIVITY_NEW_TASK is required because the context is a Service, and a missing file
		 * is only logged.
		 */
		private void startAppInstall(Context context, String appUrl)
        {
			File mAppFile = new File(appUrl);
			GLogger.i(TAG, "mAppFile: " + mAppFile);
			if (mAppFile.exists()) {
				Log.v(TAG, "startAppInstall");
				Intent intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(mAppFile),
						"application/vnd.android.package-archive");
				context.startActivity(intent);
			} else {
				Log.v(TAG, "The apk not exist!");
			}
        }
    }

}
