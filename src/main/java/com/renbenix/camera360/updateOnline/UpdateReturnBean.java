/*
 * Holds one update check result: version name and code, APK MD5, message text, title, download
 * path and an update flag. It acts on that result in two ways. buildUpdateAlertDialog wraps the
 * result in a CheckUpdateDialog whose update button checks free storage, then either installs an
 * APK already marked ready or calls doUpdate. doUpdate stores download flags and queues the file
 * through DownLoadTool, falling back to an older method if that throws.
 */
package com.renbenix.camera360.updateOnline;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.downLoad.DownLoadServiceInfor;
import com.renbenix.camera360.downLoad.DownLoadTool;
import com.renbenix.camera360.lib.ui.RotateTextToast;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.UtilStorage;

import java.io.File;

import org.renbenix.cloudshare.support.SharedPreferencesSettings;

import mineRio.Android.Camera360.R;

public class UpdateReturnBean {
	private String newVersionName;
	private String newVersionCode;
	private String apkMd5;
	/**
	 * This is a String, not an Android Context. getContext() passes it to
	 * CheckUpdateDialog.initDialog along with the version name.
	 */
	private String context;
	private String title;
	private String path;
	private boolean isUpdate;

	public Dialog buildUpdateAlertDialog(final Activity activity) {
		// The shown flag is stored when the dialog is built, before it is shown.
		SharedPreferencesSettings.setPreferences(activity,
				"download_had_show_dialog", true);
		CheckUpdateDialog updateAlertDialog = new CheckUpdateDialog(activity);
		updateAlertDialog.initDialog(getContext(), getNewVersionName(),
				0, "",
				new CheckUpdateDialog.UpdateDialogListener() {

					@Override
					public void onClickUpdate() {
						// Free space is measured on the picture save path. Only exactly 0 blocks
						// the update with a toast; any positive value goes on.
						String mCurrentPath = CameraBusinessSettingModel.instance()
								.getPictureSavePath();
						long memory = UtilStorage.getInstance()
								.getAvailableStorage(mCurrentPath);
						if (0 == memory) {
							GLogger.i("appDownLoad", "Storage can not used");
							new RotateTextToast(activity, activity
									.getString(R.string.download_no_memory), 0)
									.show(2000);
							return;
						}
						// If no APK is marked ready, a download starts and a "downloading" toast
						// appears. Otherwise the stored APK path is installed directly.
						if (!SharedPreferencesSettings.getPreferences(
								activity,
								"download_is_apk_ready",
								false)) {
							doUpdate(activity);
							new RotateTextToast(activity, activity
									.getString(R.string.update_downloading), 0)
									.show(2000);
						} else {
							String apkPath = SharedPreferencesSettings
									.getPreferences(
											activity,
											"download_apk_ready_path",
											"");
							DownLoadTool.startAppInstall(activity, new File(
									apkPath));
						}
					}

					@Override
					public void onClickPatchUpdate() {
					}

					@Override
					public void onClickCancelUpdate() {
					}
				});
		return updateAlertDialog;
	}

	/**
	 * The three flags are stored before the download is attempted, so they stay set even if it
	 * fails.
	 */
	public void doUpdate(Context context) {
		SharedPreferencesSettings.setPreferences(context,
				"download_is_update", true);
		SharedPreferencesSettings.setPreferences(context,
				"download_is_silent", false);
		SharedPreferencesSettings.setPreferences(context,
				"download_from_push", false);
		try {
			String downloadfilePath = null;
			// The target name follows the path: a path containing ".apk" anywhere gives
			// Downloads/Camera360_update.apk, otherwise ".patch" gives the .patch file. A path
			// with neither leaves the target null.
			if (path != null && path.contains(".apk")) {
				downloadfilePath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS)
						+ File.separator + "Camera360_update" + ".apk";

			} else if (path.contains(".patch")) {
				downloadfilePath = Environment
						.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_DOWNLOADS)
						+ File.separator
						+ "Camera360_update"
						+ ".patch";
			}
			DownloadManager downloadManager = (DownloadManager) context
					.getSystemService(Context.DOWNLOAD_SERVICE);
			DownLoadServiceInfor downLoadServiceInfor = new DownLoadServiceInfor();
			downLoadServiceInfor.setDownloadManager(downloadManager);
			downLoadServiceInfor.setTitle("Camera360_update");
			downLoadServiceInfor
					.setDownloadFilePath(downloadfilePath);
			downLoadServiceInfor.setUrl(path);
			downLoadServiceInfor.setSilent(false);
			// The MD5 from the check result is passed on with the download request.
			downLoadServiceInfor.setMd5(apkMd5);
			DownLoadTool.doUpdateDownLoad(downLoadServiceInfor);
		} catch (Exception e) {
			// The fallback uses the same path with the push update notification text.
			e.printStackTrace();
			DownLoadTool.startOldUpdataMethod(context, getPath(),
					context.getString(R.string.push_update_notify));
		}
	}

	public boolean isUpdate() {
		return isUpdate;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdate = isUpdate;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public String getNewVersionCode() {
		return newVersionCode;
	}

	public void setNewVersionCode(String newVersionCode) {
		this.newVersionCode = newVersionCode;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
