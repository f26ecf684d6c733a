/*
 * Wraps the QQ SDK for picture sharing. Each instance creates its QQAuth and then its QQShare
 * once, on first use, and reuses them afterwards. Both sharePicture overloads fill a Bundle, call
 * shareToQQ on a new thread and forward the listener's cancel, complete or error to an optional
 * IQQShareCallback. validateInstall is a separate static check on the installed QQ package
 * version.
 */
package com.renbenix.share.local;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.renbenix.share.ShareConstants;
import com.renbenix.ui.widget.R;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class LocalQQShare {

	/**
	 * Outcome of a sharePicture call; a null callback is allowed, and a setup failure reaches
	 * onFailed on the calling thread before any thread starts.
	 */
	public interface IQQShareCallback {
		void onSuccessed();

		void onCancelled();

		void onFailed(String reason);
	}

	private QQAuth mQQAuth = null;
	private QQShare mQQShare = null;

	/**
	 * Creates QQAuth from the app key only when none is held, and returns whether one is held now.
	 */
	private boolean checkQQAuthInstance(Activity activity) {
		if (mQQAuth == null) {
			mQQAuth = QQAuth.createInstance(ShareConstants.QQ_APPKEY, activity);
		}
		return mQQAuth != null;
	}

	/**
	 * Ensures mQQAuth first, then builds mQQShare from its token once; later calls reuse it even
	 * when given a different activity.
	 */
	private boolean checkQQShareInstance(Activity activity) {
		if (mQQAuth == null && !checkQQAuthInstance(activity)) {
			return false;
		}

		if (mQQShare == null) {
			mQQShare = new QQShare(activity, mQQAuth.getQQToken());
		}

		return true;
	}

	/**
	 * True only when the QQ package is installed with versionCode 50 or higher, so 49 gives false;
	 * a missing package throws NameNotFoundException, which ends in false.
	 */
	public static boolean validateInstall(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager
					.getPackageInfo("com.tencent.mobileqq", 0);

			if (packageInfo == null) {
				return false;
			}

			boolean isQQSupport = packageInfo.versionCode >= 50 ? true : false;

			return isQQSupport;
		} catch (PackageManager.NameNotFoundException e) {
		}

		return false;
	}

	/**
	 * Shares a local image file: imageUrl goes under SHARE_TO_QQ_IMAGE_LOCAL_URL with the
	 * image-only type, and no title or link is sent.
	 */
	public void sharePicture(final Activity activity,
			final IQQShareCallback callback, String imageUrl) {

		String appName = activity.getResources().getString(R.string.app_name);
		int cflag = 0;
		cflag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;        // 不自动打开分享到QZone的对话框。
		cflag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;        // 不隐藏分享到QZone按钮。

		final Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL,imageUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME, appName);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_IMAGE);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, cflag);
		// If the SDK objects cannot be created, the callback gets onFailed with a fixed message
		// and no thread starts.
		if (!checkQQShareInstance(activity)) {
			if (callback != null) {
				callback.onFailed("Failed to create QQShare instance!");
			}
			return;
		}

		// Each call starts its own thread for shareToQQ; on error the listener passes the SDK's
		// error message to onFailed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						if (callback != null) {
							callback.onCancelled();
						}
					}

					@Override
					public void onComplete(Object response) {
						if (callback != null) {
							callback.onSuccessed();
						}
					}

					@Override
					public void onError(UiError error) {
						if (callback != null) {
							callback.onFailed(error.errorMessage);
						}
					}
				});
			}
		}).start();
	}
	/**
	 * Same flow as the other overload, but sends title, summary, picture URL and target URL with
	 * the default share type instead of a local image.
	 */
	public void sharePicture(final Activity activity,
							 final IQQShareCallback callback, String title, String summary, String pictureUrl,
							 String targetUrl) {

		String appName = activity.getResources().getString(R.string.app_name);
		int cflag = 0;
		cflag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN;        // 不自动打开分享到QZone的对话框。
		cflag &= ~QQShare.SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE;        // 不隐藏分享到QZone按钮。
		
		
		final Bundle params = new Bundle();
		params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
		params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, targetUrl);
		params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
		params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, pictureUrl);
		params.putString(QQShare.SHARE_TO_QQ_APP_NAME,appName);
		params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
				QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, cflag);
		if (!checkQQShareInstance(activity)) {
			if (callback != null) {
				callback.onFailed("Failed to create QQShare instance!");
			}
			return;
		}


		new Thread(new Runnable() {

			@Override
			public void run() {
				mQQShare.shareToQQ(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						if (callback != null) {
							callback.onCancelled();
						}
					}

					@Override
					public void onComplete(Object response) {
						if (callback != null) {
							callback.onSuccessed();
						}
					}

					@Override
					public void onError(UiError error) {
						if (callback != null) {
							callback.onFailed(error.errorMessage);
						}
					}
				});
			}
		}).start();
	}
}
