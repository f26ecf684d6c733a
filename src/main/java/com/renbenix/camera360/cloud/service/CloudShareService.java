/*
 * Runs a background Android service that performs one cloud photo upload pass, wiring an analysis
 * controller, a scan controller and an upload controller together and reacting to the upload
 * controller's callbacks. The callbacks update the shared upload status, broadcast settings
 * updates, append failure reasons to a size-capped log file, and stop the service. onStartCommand
 * dispatches on the "cloud_style" extra, and an AtomicBoolean run flag keeps a second start
 * request from launching a second pass while one is running. Error log writes each run on their
 * own thread, serialized by a ReentrantLock.
 */
package com.renbenix.camera360.cloud.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.camera360.cloud.CloudUploadStatusManager;
import com.renbenix.camera360.cloud.controller.AnalysisController;
import com.renbenix.camera360.cloud.controller.ScanController;
import com.renbenix.camera360.cloud.controller.UploadController;
import com.renbenix.camera360.cloud.controller.UploadHelperController;
import com.renbenix.camera360.cloud.struct.UploadStruct;
import com.renbenix.camera360.login.model.User;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import org.renbenix.cloudshare.support.Config;
import org.renbenix.cloudshare.support.FileSupport;
import org.renbenix.cloudshare.support.HelperConsole;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

public class CloudShareService extends Service {


	public CloudShareService() {
		super();
	}

	private UploadController mUploadController = null;
	/**
	 * Both notification ids are offsets from this base: the upload id is base + 12345, and
	 * showNotificationMessageEx posts under base + 1.
	 */
	private static final int NOTIFICATION_BASE_ID = 0x10000000;
	private static final int UPLOAD_NOTIFICATION = NOTIFICATION_BASE_ID + 12345;

	/**
	 * 1024 * 1024 = 1,048,576 bytes; once the log is larger, the writer deletes and recreates it,
	 * so the log restarts empty rather than being trimmed.
	 */
	private static final long LOG_FILE_SIZE_LIMIT = 1024 * 1024;
	private static final String ERROR_LOG_FILE_NAME = Config.FILE_SUPPORT_PATH + File.separator + ".errorLog";

	private Timer informationTimer = null;
	private NotificationManager mNotificationManager = null;

	/**
	 * Created and acquired in uploadProcess and released in onDestroy, so Wi-Fi stays locked for
	 * the whole upload pass.
	 */
	private WifiManager.WifiLock mWifiWakeLock;

	/**
	 * Serializes the writer threads so an append never interleaves with another thread's append or
	 * delete-and-recreate of the log file.
	 */
	private ReentrantLock mWriteLock = new ReentrantLock();

	/**
	 * Set by a start command and cleared by myStopService, CSS_offLogin and onDestroy, so a later
	 * start command can begin a new pass.
	 */
	private AtomicBoolean mIsRunning = new AtomicBoolean(false);

	private static final String TAG = "CloudServiceManager";


	/**
	 * Static, so it runs without a service instance; a missing camera user or a blank user id
	 * leaves the pending list untouched. The entry is keyed by the cloud user id, not the camera
	 * user id.
	 */
	public static void CSS_addUploadData(String cameraImgId, String imgName, long duration, long imgSize, String createUserName, String createUserId, String rawData, Context context) throws RemoteException {
        // 只有存在相机用户且已登录时才加入待上传列表
        User.Info cameraUser = User.create(context).getInfo();
        String cameraRadioId = cameraUser == null ? "" : cameraUser.userId;

        if ("".equals(cameraRadioId)) {
        } else {
            if (HelperConsole.isLogin(context)) {
                String cloudUserId = HelperConsole.getCloudUserId(context);
                FileSupport.insertNeedUpload(cloudUserId, cameraImgId, imgName, duration, imgSize, createUserName, createUserId, rawData);
            }
        }
    }

	/**
	 * Holds the same monitor as the other notification methods and CSS_offLogin; it also cancels
	 * the information timer if one exists.
	 */
	private void cleanNotificationMessage() {
		synchronized (this) {
			if (mNotificationManager != null)
				mNotificationManager.cancel(NOTIFICATION_BASE_ID);
			if (informationTimer != null)
				informationTimer.cancel();
			if (mNotificationManager != null)
				mNotificationManager.cancel(UPLOAD_NOTIFICATION);
		}
	}

	/**
	 * The flag is cleared before stopSelf so a start command arriving before destruction is not
	 * ignored as already running.
	 */
	private void myStopService() {
		mIsRunning.set(false);
		CloudShareService.this.stopSelf();
	}

	private void showNotificationMessageEx(String szMessage, String szTitle, String fullText) {
		synchronized (this) {
			showNotificationMesageEx(szMessage, szTitle, fullText, NOTIFICATION_BASE_ID + 1);
		}
	}

	private void showNotificationMesageEx(String szMessage, String szTitle, String fullText, int notificiationID) {
		synchronized (this) {
		}

	}

	/**
	 * The notification manager is fetched only on the upload path; when uploading is not allowed,
	 * the service stops at once and clears the run flag.
	 */
	private void startRun() {

		if (HelperConsole.isCanUpload(getApplicationContext())) {

			mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			uploadProcess();
		} else {
			myStopService();
			return;
		}
	}

	/**
	 * Handed to the UploadController in uploadProcess, which calls these methods as the upload
	 * advances; the terminal ones (all success, all failed, timeout, user unavailable, server
	 * disabled) end by stopping the service.
	 */
	private UploadController.UploadFunction uploadFunction = new UploadController.UploadFunction() {

		@Override
		public void uploadStop(UploadStruct info) {

			Intent intent = new Intent("camera360.cloud.setting.update");

			CloudShareService.this.sendBroadcast(intent);

		}

		@Override
		public void uploadAlbum() {
			Intent intent = new Intent("camera360.cloud.setting.update");

			CloudShareService.this.sendBroadcast(intent);
		}

		@Override
		public void uploadProgress(String String, int nUploaded, int nCount) {
			// Remaining count is clamped at zero: nCount 10 and nUploaded 3 give "7", while
			// nUploaded 12 gives "0".
			CloudUploadStatusManager.getInstance().setStatus(CloudShareService.this, 1, String.valueOf(nCount - nUploaded < 0 ? 0 : nCount - nUploaded));
		}

		@Override
		public void uploadAllSuccess() {

			Intent intent = new Intent("mineRio.Android.Camera360.SAVE_SHARE_PREFERENCE");
			intent.putExtra("save_type", 1);
			getApplicationContext().sendBroadcast(intent);

			// The summary notification is shown only when this pass uploaded something; status 2
			// with the count and the stop follow either way.
			int nCurrentNeedUploadedCount = mUploadController.getCurrentUploadedCount();
			GLogger.i(TAG, "nCurrentNeedUploadedCount=" + nCurrentNeedUploadedCount);
			if (nCurrentNeedUploadedCount > 0) {

				showNotificationMessageEx(getResources().getString(R.string.cloud_upload5_0_notification_body, String.valueOf(mUploadController.getCurrentUploadedCount())), getResources().getString(R.string.cloud_upload5_0_notification_title), getResources().getString(R.string.cloud_upload5_0_notification_body, String.valueOf(mUploadController.getCurrentUploadedCount())));
			}

			cleanNotificationMessage();
			CloudUploadStatusManager.getInstance().setStatus(CloudShareService.this, 2, String.valueOf(nCurrentNeedUploadedCount));
			myStopService();

		}

		@Override
		public void uploadStart(UploadStruct info) {

		}

		@Override
		public void uploadCancel(UploadStruct info) {
			writeUploadErrorMessageToLogFile("uploadCancel");

		}

		@Override
		public void uploadError(UploadStruct info) {
			writeUploadErrorMessageToLogFile("uploadError");

		}

		@Override
		public void uploadAllStart(int count) {

			try {
				// More than 100 logged errors trigger sending the error log; any exception is
				// caught so the status update below still runs.
				if (FileSupport.getErrorLogCount() > 100) {
					UploadHelperController.sendUploadErrorLog(getApplicationContext());
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			CloudUploadStatusManager.getInstance().setStatus(CloudShareService.this, 1, String.valueOf(count));

		}

		@Override
		public void uploadAllFailed(String errorMessage) {
			GLogger.e(TAG, "errorMessage:=" + errorMessage);

			writeUploadErrorMessageToLogFile(errorMessage);

			// Notifications are cleared and status reset to 0 with no text before the service
			// stops.
			cleanNotificationMessage();
			CloudUploadStatusManager.getInstance().setStatus(CloudShareService.this, 0, null);
			myStopService();


		}

		@Override
		public void uploadNetError() {
			writeUploadErrorMessageToLogFile("uploadNetError");

		}

		@Override
		public void uploadBattyError() {

			writeUploadErrorMessageToLogFile("uploadBattyError");

		}

		@Override
		public void uploading(UploadStruct currentInfo) {

		}

		@Override
		public void uploadTimeOut() {
			GLogger.e(TAG, "uploadTimeOut");

			writeUploadErrorMessageToLogFile("uploadTimeOut");

			cleanNotificationMessage();

			// The upload controller is stopped before the service so no transfer keeps running
			// after the stop.
			mUploadController.stopUploadServer();
			myStopService();


		}

		@Override
		public void uploadUserUnavailable() {
			GLogger.i(TAG, "User Unavailable Step 1");

			// Tears down in order: stop uploads, drop the camera user's pending list, stop the
			// service, close the upload activity, clear preferences, log out, wait one second,
			// then relaunch the camera.
			writeUploadErrorMessageToLogFile("uploadUserUnavailable");

			mUploadController.stopUploadServer();


			User user = User.create(CloudShareService.this);
			User.Info info = user.getInfo();

			if (info != null) {
				FileSupport.deleteNeedUpload(info.userId);
			}

			cleanNotificationMessage();
			myStopService();
			if (Config.mUploadActivity != null)
				Config.mUploadActivity.finish();

			SharedPreferencesSettings.cleanPreference(getApplicationContext());

			user.logout();
			try
			{
			Thread.sleep(1000);
			}catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}

			Intent mIntent = PgCameraApplication.getStartCameraIntent(CloudShareService.this);
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
			// context, which has no task of its own.
			startActivity(mIntent);



		}

		@Override
		public void uploadDisableServer() {
			GLogger.e(TAG, "Server Disable");

			writeUploadErrorMessageToLogFile("uploadDisableServer");

			cleanNotificationMessage();
			mUploadController.stopUploadServer();
			myStopService();

		}

		@Override
		public void uploadFailForSdcard() {
			// Logs a storage-card space message; like the other non-terminal callbacks, it does
			// not stop the upload.
			writeUploadErrorMessageToLogFile("存储卡空间不够，不能够上传照片");

		}
	};

	/**
	 * Stops when the user is invalid; otherwise it holds Wi-Fi, builds the controllers (the scan
	 * controller shares the analysis controller with the upload controller) and sets the static
	 * Config fields before startUploadServer is called.
	 */
	private void uploadProcess() {
		if (!User.create(this).isValidate()) {
			myStopService();//用户无效时停止云上传服务
			return;
		}
		WifiManager mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiWakeLock = mWifiManager.createWifiLock("cloudService");

		if(!mWifiWakeLock.isHeld())
			mWifiWakeLock.acquire();

		AnalysisController mAnalysisController = new AnalysisController();

		ScanController mScanController = new ScanController(mAnalysisController);

		mUploadController = new UploadController(getApplicationContext(), mAnalysisController, mScanController, uploadFunction);

		Config.createCloudShareDirectory();

		HelperConsole.initCurrentStatus(this);

		Config.CLIENT_SIG = HelperConsole.getAndroidID(this);

		Config.OS = HelperConsole.getOSVersion();

		mUploadController.startUploadServer();

	}

	private void writeUploadErrorMessageToLogFile(final String logMessage) {
		// Each message gets its own thread, so callers never block on file I/O; the finally below
		// releases the lock on every early return.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					mWriteLock.lock();

					File file = new File(ERROR_LOG_FILE_NAME);
					// If the file is missing and cannot be created, the message is dropped.
					if (!file.exists()) {
						boolean isCreate = false;
						try {
							isCreate = file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (!isCreate) {
							return;
						}
					}

					// If delete or recreate fails, the message is dropped rather than appended to
					// the oversized file.
					if (file.length() > LOG_FILE_SIZE_LIMIT) {
						boolean isDelete = file.delete();
						if (!isDelete) {
							return;
						}
						boolean isCreate = false;
						try {
							isCreate = file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (!isCreate) {
							return;
						}
					}

					FileOutputStream fos = null;
					try {
						fos = new FileOutputStream(file, true);
						// Each line is the timestamp (time fields joined by hyphens, then " :")
						// directly followed by the message and a newline; getBytes uses the
						// platform default charset.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss :", Locale.ENGLISH);
						String writeData = dateFormat.format(new Date(System.currentTimeMillis())) + logMessage + "\n";
						fos.write(writeData.getBytes());
					} catch (FileNotFoundException e1) {
						e1.printStackTrace();
					} catch (IOException e2) {
						e2.printStackTrace();
					} finally {
						if (fos != null) {
							try {
								fos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} finally {
					mWriteLock.unlock();
				}
			}
		};

		thread.start();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	/**
	 * 停止上传服务
	 */
	public void CSS_offLogin() {
		// Runs off the caller's thread while holding the service monitor; it clears the flag,
		// stops the controller if uploadProcess created one, and drops the pending list of a
		// still-valid user. setStyle only returns the thread so it can be started in one
		// expression.
		new Thread() {
			@Override
			public void run() {
				synchronized (CloudShareService.this) {
					mIsRunning.set(false);

					if (mUploadController != null) {
						mUploadController.stopUploadServer();
					}

					User user = User.create(CloudShareService.this);
					if (user.isValidate()) {
						FileSupport.deleteNeedUpload(user.getInfo().userId);
					}

					myStopService();
				}
			}

			public Thread setStyle() {
				return this;
			}
		}.setStyle().start();
	}

	@Override
	public void onDestroy() {
		GLogger.i(TAG, "ondestroy 停止上传服务了");
		super.onDestroy();
		// Clears the flag, cancels the upload notification and releases the Wi-Fi lock taken in
		// uploadProcess.
		mIsRunning.set(false);

		if (mNotificationManager != null)
			mNotificationManager.cancel(UPLOAD_NOTIFICATION);

		if (mWifiWakeLock != null)
			mWifiWakeLock.release();

	}


	@Override
	public int onStartCommand(Intent paramIntent, int flags, int startId) {
		GLogger.i(TAG, "-------------onStartCommand--------------------");
		{
			try{
				// onStartCommand runs on the main thread, so every start command blocks it for 400
				// ms before dispatching.
				Thread.sleep(400);
			}catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		// A missing extra yields -1 and falls to default, which calls startRun without checking or
		// setting the run flag.
		switch (paramIntent.getIntExtra("cloud_style", -1)) {
			case CloudServiceManager.CSS_STARTUPLOAD:
				GLogger.i(TAG, "-------------开启云上传-----------------mIsRunning："+mIsRunning.get());
				if(!mIsRunning.get()){
					mIsRunning.set(true);
					startRun();
				}
				break;
			case CloudServiceManager.CSS_STOPUPLOAD:
				GLogger.i(TAG, "-------------停止云上传-----------------mIsRunning："+mIsRunning.get());
				// A running pass is torn down through CSS_offLogin; otherwise the service just
				// stops.
				if(mIsRunning.get()){
					CSS_offLogin();
				} else
				{
					myStopService();
				}
				break;
			default:
				startRun();
				break;
		}

		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until a new start command arrives.
		return START_NOT_STICKY;
	}


}
