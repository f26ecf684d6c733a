/*
 * Holds the data of a theme-promotion push and turns it into a notification. getDataBean parses
 * the five JSON fields. notify clears the media cache and downloads the image, then passes the
 * data to PushActivity through Intent extras and shows a notification. It returns PushThread's
 * success or fail code, or 0 when nothing was shown.
 */
package com.renbenix.camera360.push.business.activity;

import android.content.Context;
import android.content.Intent;

import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.PushDataBean;
import com.renbenix.camera360.push.PushNotifyBean;
import com.renbenix.camera360.push.PushThread;
import com.renbenix.camera360.push.utils.FileUtils;
import com.renbenix.camera360.push.utils.PushNotify;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.share.theme.ThemeXMLConsole;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

public class PushActivityBean implements PushDataBean {
	private final static String TAG="newpush";
	/**
	 * Each key is both the JSON field read by getDataBean and the Intent extra read by
	 * PushActivity.
	 */
	public static final String KEY_TITLE = "title";
	public static final String KEY_MSG = "msg";
	public static final String KEY_IMAGE = "image";
	public static final String KEY_LINK = "link";
	public static final String KEY_STYLE_ID = "actId";

	private String title = null;
	private String msg =null;
	private String image =null;
	private String link =null;
	private String styleId =null;

	public static PushActivityBean getDataBean(String json) {
		// getString throws when any field is missing, so all five are required; any failure is
		// logged and gives null.
		try {
			GLogger.i(TAG, "json : " + json);
			JSONObject obj=new JSONObject(json);
			PushActivityBean dataBean = new PushActivityBean();
			dataBean.title = obj.getString(KEY_TITLE);
			dataBean.msg = obj.getString(KEY_MSG);
			dataBean.image = obj.getString(KEY_IMAGE);
			dataBean.link = obj.getString(KEY_LINK);
			dataBean.styleId = obj.getString(KEY_STYLE_ID);
			return dataBean;
		} catch (Exception e) {
			GLogger.i(TAG, "push error" + e);
			e.printStackTrace();
			return null;
		}
	}

	public static int notify(Context context, PushBean pushBean, int notifyId) {
		PushDataBean dataBean = pushBean.getData();
		PushNotifyBean notifyBean = pushBean.getNotifi();
		// Any other data type makes this cast throw ClassCastException, which is not caught here.
		String title = ((PushActivityBean) dataBean).getTitle();
		String link = ((PushActivityBean) dataBean).getLink();//链接
		String msg = ((PushActivityBean) dataBean).getMsg();//内容
		String picUrl = ((PushActivityBean) dataBean).getImage();//URL
		String styleID = ((PushActivityBean) dataBean).getStyleId();
		String image = null;
		image = downloadFile(context, picUrl, styleID);
		// No image or no link means no notification, and 0 is returned, which is neither
		// PUSH_SUCCESS nor PUSH_FAIL.
		if (image == null) {
			return 0;
		}
		Intent intent = new Intent(context, PushActivity.class);
		if (link == null)
			return 0;
		GLogger.i(TAG, "title: " + title + " msg: " + msg);
		intent.putExtra(PushActivityBean.KEY_TITLE, title);
		intent.putExtra(PushActivityBean.KEY_LINK, link);
		intent.putExtra(PushActivityBean.KEY_MSG, msg);
		intent.putExtra(PushActivityBean.KEY_IMAGE, image);
		intent.putExtra(PushActivityBean.KEY_STYLE_ID, styleID);
		intent.putExtra("notify_title", notifyBean.getTitle());
		intent.putExtra("notify_msg", notifyBean.getMsg());
		intent.putExtra("notify_id", notifyId);
		boolean result = PushNotify.showNotify(context, intent, notifyId,
                pushBean.getId());
		GLogger.i(TAG, "push_activity notify: " + result);
		return result ? PushThread.PUSH_SUCCESS : PushThread.PUSH_FAIL;
	}

	/**
	 * Empties the .media cache, then downloads the picture into it and returns the cache path
	 * joined with the returned value, or null on IOException. With an empty URL or no cache
	 * folder, the URL itself is returned. Only after a successful download is the theme model for
	 * styleId uploaded, and its result is only logged.
	 */
	private static String downloadFile(Context context, String picUrl, String styleId) {
		boolean isUserStyle = false;
		String pushCachePath = PushUtils.getPushCachePath(context, ".media");
		if (pushCachePath != null)//clear the rubbish file.
			deleteFiles(new File(pushCachePath));

		String image = picUrl;
		if (!PushUtils.isNull(picUrl) && pushCachePath != null) {
			try {
				image = FileUtils.downloadFile(picUrl, pushCachePath);
				image = pushCachePath + File.separator + image;
				isUserStyle = true;
			} catch (IOException e) {
				GLogger.e(TAG, e);
				image = null;
			}
		}
		if (isUserStyle) {
			try {
				ThemeXMLConsole themeXMLConsole = new ThemeXMLConsole();
				boolean success = themeXMLConsole.uploadModel(context.getApplicationContext(), styleId, true);
				GLogger.i(TAG, "upload " + success);
			} catch (Exception e) {
				GLogger.i(TAG, "upload " + false);
			}
		}
		return image;
	}

	/**
	 * Deletes everything under the folder, emptying each subfolder before deleting it because
	 * File.delete fails on non-empty folders; the folder itself is kept.
	 */
	private static void deleteFiles(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			for (File f : files) {
				if (f.isDirectory())
					deleteFiles(f);//delete the childfiles.
				f.delete();
			}
		}
	}

	public String getTitle() {
		return title;
	}

	public String getMsg() {
		return msg;
	}

	public String getImage() {
		return image;
	}

	public String getLink() {
		return link;
	}

	public String getStyleId() {
		return styleId;
	}

}
