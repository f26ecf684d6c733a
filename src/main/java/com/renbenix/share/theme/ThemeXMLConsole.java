/*
 * Keeps a local catalogue of theme templates, a JSON array file parsed into ThemeXMLStruct
 * objects, plus two one-line marker files, theme_sel for the selected id and theme_def for the
 * pushed default id, all under ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH. Static helpers parse the
 * catalogue, look entries up by style id, and read, write or delete the markers.
 * getFirstInformation picks the current theme, records a fingerprint of the catalogue and the
 * chosen theme, then starts uploadModelInfo in the background. uploadModelInfo rebuilds the
 * fingerprint and asks ThemeNetConsole to download only when the fingerprint changed, so
 * getFirstInformation must run first. uploadModel and uploadPhotoes fetch thumbnail and preview
 * images over HTTP into the save directory, one item at a time under ThemeNetConsole.lock.
 */
package com.renbenix.share.theme;

import android.annotation.SuppressLint;
import android.content.Context;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.Util;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParserError")
public class ThemeXMLConsole {
	/**
	 * Set by getFirstInformation and read by the background thread it starts.
	 */
	private Context mContext;
	/**
	 * Fallback theme id, used when the selection marker names no theme in the catalogue.
	 */
	private static final int DEFAULT_ID = 110;
	/**
	 * Concatenated fingerprint of the catalogue taken by getFirstInformation; stays null until
	 * that method has run, and null never equals the new fingerprint.
	 */
	private String strOrgTemplateString;
	/**
	 * Fingerprint rebuilt by uploadModelInfo; equality with strOrgTemplateString means the
	 * catalogue is unchanged and nothing is downloaded.
	 */
	private String strNewTemplateString;
	/**
	 * Theme chosen by the last getFirstInformation call; its id is compared with the network
	 * default in uploadModelInfo.
	 */
	private ThemeXMLStruct mPrev = null;

	/**
	 * Expects {"list":[{"json":{"style_id":...}}]} and returns the inner "json" object of the
	 * first entry whose style_id equals the target; a missing key throws JSONException, which is
	 * caught, so no match and malformed input both yield null.
	 */
	public static JSONObject getActivityJson(String json, String targetStyleId) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONArray array = jsonObject.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				JSONObject tmpJsonObject = array.getJSONObject(i);
				tmpJsonObject = tmpJsonObject.getJSONObject("json");
				String styleId = tmpJsonObject.getString("style_id");
				if (styleId.equals(targetStyleId)) {
					return tmpJsonObject;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Any exception while reading or trimming the theme_def marker is printed and leaves the
	 * result null.
	 */
	public static String getPushDefault() {
		String strVal = null;
		try {
			File file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/theme_def");
			String strContent = FileUtils.getFileContent(file);
			strVal = strContent.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return strVal;
	}

	/**
	 * Same as getPushDefault but for the theme_sel marker written by setSelect.
	 */
	public static String getSelect() {
		String strVal = null;
		try {
			File file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/theme_sel");
			String strContent = FileUtils.getFileContent(file);
			strVal = strContent.trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strVal;
	}

	/**
	 * Compares against the decimal text of each id, so id 110 matches "110" but not "0110"; a null
	 * list returns null.
	 */
	public static ThemeXMLStruct getStructForStyleId(List<ThemeXMLStruct> list, String targetStyleId) {
		if (list != null) {
			for (ThemeXMLStruct info : list) {
				String styleId = String.valueOf(info.getId());
				if (targetStyleId.equals(styleId)) {
					return info;
				}
			}
		}
		return null;
	}
	/**
	 * True exactly when getStructForStyleId finds a matching entry.
	 */
	public static boolean isStyeIdIn(List<ThemeXMLStruct> list, String targetStyleId){
		return getStructForStyleId(list,targetStyleId)!=null?true:false;
	}

	public static List<ThemeXMLStruct> loadJSONFile() {
		return loadJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME);
	}

	/**
	 * The path is first mapped through ShareModuleUtil.getNewThemeFileName; a missing file gives
	 * an empty list rather than null.
	 */
	public static List<ThemeXMLStruct> loadJSONFile(String path) {
		InputStream is = null;
		path = ShareModuleUtil.getNewThemeFileName(path);
		List<ThemeXMLStruct> themeXMLStructList = new ArrayList<ThemeXMLStruct>();
		try {
			File file = new File(path);
			if (!file.exists()) {
				return themeXMLStructList;
			}
			is = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int readlen = 0;
			StringBuffer allBuffer = new StringBuffer();
			while ((readlen = is.read(buffer)) != -1) {
				allBuffer.append(new String(buffer, 0, readlen, "UTF-8"));
			}

			// The file holds a bare JSON array; wrapping it, e.g. [{"id":110}] becomes
			// {"data":[{"id":110}]}, lets JSONObject parse it.
			String strJson = "{\"data\":" + allBuffer.toString().trim() + "}";
			JSONObject jsonObj = new JSONObject(strJson);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for (int index = 0, length = jsonArray.length(); index < length; index++) {
				// id, url_prefix, small, name, preview (only its first element), activity_id, tag,
				// default and update_time are required; a missing one throws JSONException, which
				// ends the whole loop and keeps only the entries parsed so far.
				JSONObject jobject = jsonArray.getJSONObject(index);
				ThemeXMLStruct info = new ThemeXMLStruct();
				info.setId(jobject.getInt("id"));
				info.setUrlPrefix(jobject.getString("url_prefix").trim());

				info.setSmall(jobject.getString("small").trim());
				info.setTitle(jobject.getString("name").trim());

				// preview
				JSONArray previewArr = jobject.getJSONArray("preview");
				JSONObject previewObj = previewArr.getJSONObject(0);
				info.setPreviewName(previewObj.getString("name").trim());
				info.setPreviewUrl(previewObj.getString("url").trim());

				info.setActivity(jobject.getInt("activity_id"));
				info.setTag(jobject.getString("tag"));

				info.setDefault(jobject.getString("default"));
				info.setUpdate(jobject.getString("update_time").trim());

				// Optional fields: a missing description throws before content and push are read,
				// so all three are skipped, but the entry is still added.
				try {
					info.setDescription(jobject.getString("description"));
					if (jobject.getString("content") != null) {
						info.setContent(jobject.getString("content"));
					}
					if (jobject.getString("push") != null) {
						info.setPush(jobject.getString("push"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				themeXMLStructList.add(info);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// On a parse error this is the partly filled list, never null.
		return themeXMLStructList;
	}

	/**
	 * Deleting the theme_def marker makes getPushDefault return null afterwards; a failed delete
	 * is only logged.
	 */
	public static void removePushTheme() {
		File file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/theme_def");
		if (file.exists()) {
			if (!file.delete()) {
				GLogger.e("", "Delete file failed!");
			}
			;
		}
	}

	/**
	 * Deleting theme_sel makes getFirstInformation fall back to DEFAULT_ID.
	 */
	public static void removeSelect() {
		File file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/theme_sel");
		if (file.exists()) {
			if (!file.delete()) {
				GLogger.e("", "Delete file failed!");
			}
			;
		}
	}

	/**
	 * Overwrites theme_def with the id as decimal text, e.g. 110 becomes "110", creating the
	 * directory first; errors are only printed.
	 */
	public static void setPushDefault(int id) {
		File dir = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				GLogger.e("", "Create dir failed!");
			}
			;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/theme_def");
			String filePath = String.valueOf(id);
			// String.valueOf(int) yields only ASCII digits and '-', so the character count equals
			// the byte count.
			fos.write(filePath.getBytes(), 0, filePath.length());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Writes the selection marker that getSelect and getFirstInformation read back.
	 */
	public static void setSelect(int id) {
		File dir = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH);
		if (!dir.exists()) {
			if (!dir.mkdirs()) {
				GLogger.e("", "Create dir failed!");
			}
			;
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/theme_sel");
			String filePath = String.valueOf(id);
			fos.write(filePath.getBytes(), 0, filePath.length());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ignore) {
				}
			}
		}
	}

	/**
	 * Parses the given JSON array text and returns the first entry whose trimmed default is not
	 * "0"; with defaults "0","1" the second entry wins, and with none it returns null.
	 */
	public ThemeXMLStruct getDefaultInformation(String json) {
		// get theme templates
		List<ThemeXMLStruct> list = loadJSONFile(json, 0);

		for (ThemeXMLStruct info : list) {
			if (!info.getDefault().trim().equals("0")) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Same rule as the string overload, applied to an already parsed list.
	 */
	public ThemeXMLStruct getDefaultInformation(List<ThemeXMLStruct> list) {

		for (ThemeXMLStruct info : list) {
			if (!info.getDefault().trim().equals("0")) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Decides which theme to show and returns null when there is none or when a pushed theme was
	 * shown through the callback.
	 */
	@SuppressLint({"ParserError", "ParserError", "ParserError", "ParserError"})
	public ThemeXMLStruct getFirstInformation(Context context, IShowContent isc) {
		// get theme templates
		List<ThemeXMLStruct> list = loadJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME);
		// With an empty catalogue it returns before touching the fields, so no background update
		// starts.
		if (list == null || list.size() == 0) {
			return null;
		}

		// remember the current templates to detect changes later
		strOrgTemplateString = "";
		// The fingerprint covers id, title, small, URL prefix, preview name and URL, activity, tag
		// and default; changes to update_time, description, content or push alone go unnoticed.
		for (ThemeXMLStruct item : list) {
			strOrgTemplateString = strOrgTemplateString + item.getId() + item.getTitle() + item.getSmall() + item.getUrlPrefix() + item.getPreviewName() + item.getPreviewUrl() + item.getActivity()
					+ item.getTag() + item.getDefault();
		}

		// get current theme ID
		int curID = -1;
		boolean hasCurID = false;

		// Only the first 1024 bytes of the selection marker are read.
		File file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/theme_sel");
		if (file.exists()) {
			InputStream fis = null;
			try {
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			byte[] buffer = new byte[1024];
			int len = 0;
			if (fis != null) {
				try {
					len = fis.read(buffer);
				} catch (IOException e) {
					e.printStackTrace();
					len = 0;
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// A parse failure leaves hasCurID false, so only the DEFAULT_ID fallback below can
			// pick a theme.
			try {
				String sID = new String(buffer, 0, len, "UTF-8");
				curID = Integer.parseInt(sID);
				if (len == 0) {
					curID = DEFAULT_ID;
				}
				hasCurID = true;
			} catch (Exception e) {
				e.printStackTrace();
				curID = -1;
			}
		}

		// get current theme json object; pushed themes met on the way are offered to the caller
		ThemeXMLStruct curInfo = null;
		boolean isShow = false;
		// Walks the list up to and including the selected entry, offering each one with a
		// non-empty push to the callback; with no match every entry is offered, and any true
		// result is remembered in isShow.
		if (hasCurID) {
			for (ThemeXMLStruct info : list) {
				if (info.getPush() != null && !info.getPush().isEmpty() && isc != null) {
					isShow |= isc.show(info);
				}
				if (curID == info.getId()) {
					curInfo = info;
					break;
				}
			}
		}
		// fall back to the default theme
		if (curInfo == null) {
			// Fallback when the selection is missing, unreadable or not in the catalogue.
			for (ThemeXMLStruct info : list) {
				if (info.getId() == DEFAULT_ID) {
					curInfo = info;
					break;
				}
			}
		}
		// Must be set before the thread below starts, since uploadModelInfo reads mPrev and uses
		// this context.
		mContext = context;
		mPrev = curInfo;

		if (curInfo == null) {
			for (ThemeXMLStruct info : list) {
				if (info.getId() == DEFAULT_ID) {
					curInfo = info;
					break;
				}
			}
		}
		// upload theme templates
		new Thread() {
			@Override
			public void run() {
				uploadModelInfo(mContext);
			}
		}.start();

		// mPrev is already set, so the background comparison still uses curInfo even when null is
		// returned here.
		if (isShow) {
			return null;
		}
		return curInfo;
	}

	/**
	 * Same keys and partial-list behaviour as the static file reader, but parses the given text;
	 * only JSONException is caught, so null jsonData throws.
	 */
	public List<ThemeXMLStruct> loadJSONFile(String jsonData, int type) {
		List<ThemeXMLStruct> themeXMLStructList = new ArrayList<ThemeXMLStruct>();

		try {
			String strJson = "{\"data\":" + jsonData.trim() + "}";
			JSONObject jsonObj = new JSONObject(strJson);
			JSONArray jsonArray = jsonObj.getJSONArray("data");
			for (int index = 0, length = jsonArray.length(); index < length; index++) {
				JSONObject jobject = jsonArray.getJSONObject(index);
				ThemeXMLStruct info = new ThemeXMLStruct();
				info.setId(jobject.getInt("id"));
				info.setUrlPrefix(jobject.getString("url_prefix").trim());

				info.setSmall(jobject.getString("small").trim());
				info.setTitle(jobject.getString("name").trim());

				// preview
				JSONArray previewArr = jobject.getJSONArray("preview");
				JSONObject previewObj = previewArr.getJSONObject(0);
				info.setPreviewName(previewObj.getString("name").trim());
				info.setPreviewUrl(previewObj.getString("url").trim());

				info.setActivity(jobject.getInt("activity_id"));
				info.setTag(jobject.getString("tag"));

				info.setDefault(jobject.getString("default"));
				info.setUpdate(jobject.getString("update_time").trim());

				try {
					info.setDescription(jobject.getString("description"));
					if (jobject.getString("content") != null) {
						info.setContent(jobject.getString("content"));
					}
					if (jobject.getString("push") != null) {
						info.setPush(jobject.getString("push"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				themeXMLStructList.add(info);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return themeXMLStructList;
	}

	/**
	 * Overwrites the mapped path with data encoded as UTF-8, creating the parent directory and
	 * file when the file is missing.
	 */
	public void saveJSONFile(String path, String data) {
		path = ShareModuleUtil.getNewThemeFileName(path);
		File file = new File(path);

		try {
			if (!file.exists()) {
				// The mapped path must contain '/', else substring throws; mkdirs also returns
				// false when the directory already exists, so this log alone does not mean the
				// write fails.
				File f = new File(path.substring(0, path.lastIndexOf("/")));
				if (!f.mkdirs()) {
					GLogger.e("", "Create dir failed!");
				}
				;
				if (!file.createNewFile()) {
					GLogger.e("", "Create new file failed!");
				}
				;
			}
			OutputStream os = new FileOutputStream(file);
			try {
				os.write(data.getBytes("UTF-8"));
				os.flush();
			} finally {
				os.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when the thumbnail file exists afterwards, and with isUpdateModel the
	 * preview file too; an unknown style id returns false.
	 */
	public boolean uploadModel(Context context, String styleId, boolean isUpdateModel) {
		// get theme templates
		List<ThemeXMLStruct> list = loadJSONFile();
		ThemeXMLStruct targetThemeXMLStruct = getStructForStyleId(list, styleId);
		List<ThemeXMLStruct> updateList = new ArrayList<ThemeXMLStruct>();
		if (targetThemeXMLStruct == null) {
			// uploadModelInfo returns null when the fingerprint is unchanged, so the lookup then
			// finds nothing.
			List<ThemeXMLStruct> onlineList = uploadModelInfo(context);
			targetThemeXMLStruct = getStructForStyleId(onlineList, styleId);
		}
		if (targetThemeXMLStruct != null) {
			updateList.add(targetThemeXMLStruct);
		}
		boolean exists = false;
		if (updateList.size() != 0) {
			if (isUpdateModel) {
				uploadPhotoes(updateList, true);
			}
			uploadPhotoes(updateList, false);

			File file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(targetThemeXMLStruct.getSmall()));
			if (file.exists()) {
				exists = true;
			} else {
				exists = false;
			}
			if (isUpdateModel) {
				if (exists) {
					file = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" +ShareModuleUtil.getNewThemeFileName(targetThemeXMLStruct.getPreviewUrl()));
					if (file.exists()) {
						exists = true;
					} else {
						exists = false;
					}
				}
			}
		}
		// Without isUpdateModel a background thread also fetches thumbnails for the whole
		// catalogue; files already present are skipped.
		if (isUpdateModel == false) {
			new Thread() {
				@Override
				public void run() {
					List<ThemeXMLStruct> list = loadJSONFile();
					uploadPhotoes(list, false);
				}
			}.start();
		}
		return exists;
	}

	/**
	 * Returns the reloaded catalogue when its fingerprint differs from the one taken in
	 * getFirstInformation, otherwise null.
	 */
	public List<ThemeXMLStruct> uploadModelInfo(Context context) {
		// get theme information
		ThemeNetConsole console = new ThemeNetConsole(context);
		ThemeXMLStruct info = console.getNetDefaultInformation();

		List<ThemeXMLStruct> list = loadJSONFile(ThemeNetConsole.THEME_TEMPLATE_FILE_NAME);
		strNewTemplateString = "";
		for (ThemeXMLStruct item : list) {
			strNewTemplateString = strNewTemplateString + item.getId() + item.getTitle() + item.getSmall() + item.getUrlPrefix() + item.getPreviewName() + item.getPreviewUrl() + item.getActivity()
					+ item.getTag() + item.getDefault();
		}

		// download model
		List<ThemeXMLStruct> updateList = list;
		if (strNewTemplateString.equals(strOrgTemplateString)) {
			updateList = null;
		} else {
			// In the changed case simpleDownload is always called; the branches differ only in the
			// log, which depends on whether the network default differs from mPrev and on
			// simpleDownload returning 1.
			if (mPrev != null) {
				if (info != null && info.getId() != mPrev.getId()) {
					if (console.simpleDownload(info) == 1) {
						GLogger.e("E", "Theme need update");
					}
				} else {
					console.simpleDownload(info);
					GLogger.e("E", "Theme not need update");
				}
			} else {
				if (console.simpleDownload(info) == 1) {
					GLogger.e("E", "Theme need update");
				}
			}
		}
		return updateList;
	}

	/**
	 * For each entry the URL is url_prefix plus the file name and the target is that name under
	 * the save directory, e.g. prefix "P/" and small "s.png" give URL "P/s.png".
	 */
	public void uploadPhotoes(List<ThemeXMLStruct> list, boolean isPreviewPhotoUpdate) {
		for (int i = 0; i < list.size(); i++) {
			String photoPath = "";
			String sUrl = "";
			ThemeXMLStruct info = list.get(i);
			if (isPreviewPhotoUpdate) {
				sUrl = info.getUrlPrefix() + info.getPreviewUrl();
				photoPath = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(info.getPreviewUrl());
			} else {
				photoPath = ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(info.getSmall());
				sUrl = info.getUrlPrefix() + info.getSmall();
			}

			// Each item's network call and file write run while holding ThemeNetConsole.lock, so
			// this serializes with any other code that locks it.
			synchronized (ThemeNetConsole.lock) {
				HttpClient client = null;
				InputStream is = null;
				try {
					File file = new File(photoPath); // 存放路径
					// Canonical path check rejects names that leave the save directory, such as
					// "../x"; continue skips to the next item after the finally block runs.
					if (!isInSaveDir(file)) {
						GLogger.e("", "Invalid theme file name!");
						continue;
					}

					// get Content
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters, 30 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters, 30 * 1000);
					client = new DefaultHttpClient(httpParameters);
					HttpGet get = new HttpGet(sUrl);
					HttpResponse response = client.execute(get);
					// Any status other than 200 skips the item without creating a file.
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						continue;
					}
					is = response.getEntity().getContent();

					// save Content
					OutputStream os = null;
					// Existing files are never replaced, so a changed image under the same name is
					// not fetched again.
					if (!file.exists()) {
						boolean done = false;
						try {
							if (!file.createNewFile()) {
								GLogger.e("", "Create new file failed!");
							}
							;
							os = new FileOutputStream(file);
							byte[] buffer = new byte[4096];
							int readlen = 0;
							while ((readlen = is.read(buffer)) != -1) {
								os.write(buffer, 0, readlen);
							}
							os.flush();
							done = true;
						} finally {
							Util.closeSilently(os);
							// A copy that did not finish has its partial file deleted, so the next
							// run retries it.
							if (!done && !file.delete()) {
								GLogger.e("", "Delete file failed!");
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The stream and the client are released per item, including after continue.
					Util.closeSilently(is);
					if (client != null) {
						client.getConnectionManager().shutdown();
					}
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test.
	 */
	private static boolean isInSaveDir(File file) throws IOException {
		String base = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH).getCanonicalPath();
		// The trailing separator keeps a sibling such as "themes2" from matching a base of
		// "themes".
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}
}
