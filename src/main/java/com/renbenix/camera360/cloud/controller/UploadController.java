/*
 * Runs a background upload of a user's pending photos to a cloud server and reports progress
 * through UploadFunction callbacks. startUploadServer checks the user, resets the cached put-URL
 * state, recreates a temporary directory and starts the single UploadThread. The thread scans
 * storage and asks the server which CRC32 values it already holds. It drops those from the local
 * pending list, then loops: it takes one pending record, refreshes the put URL when it has
 * expired, sends the image and records each success. The caller and the worker share fields such
 * as bUploadRunning, nThreading, the put-URL values and nCurrentUploadedCount, and three locks
 * serialise record reads, success bookkeeping and end-of-run handling.
 */
package com.renbenix.camera360.cloud.controller;

import android.content.Context;
import android.content.Intent;

import com.google.gson.stream.JsonReader;
import com.renbenix.camera360.cloud.exception.DisableServerException;
import com.renbenix.camera360.cloud.exception.TimeOutException;
import com.renbenix.camera360.cloud.exception.UserInvalidException;
import com.renbenix.camera360.cloud.request.GetCheckListRequestConsole;
import com.renbenix.camera360.cloud.request.ImageRequestConsole;
import com.renbenix.camera360.cloud.request.UploadURLRequestConsole;
import com.renbenix.camera360.cloud.struct.DayInformation;
import com.renbenix.camera360.cloud.struct.UploadStruct;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.login.model.User;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renbenix.cloudshare.support.Config;
import org.renbenix.cloudshare.support.FileSupport;
import org.renbenix.cloudshare.support.HelperConsole;

public class UploadController {
	private static final String TAG = "CloudServiceManager";

	/**
	 * Receives every progress and failure notification; it may be null, and each call site checks
	 * for that before calling it.
	 */
	private UploadFunction mUploadFunction = null;
	/**
	 * Result codes that uploadImage returns and run stores on the UploadStruct. The run loop
	 * treats UPLOAD_SUCCESS as success and UPLOAD_FILE_ERROR as a silent skip. Any other code gets
	 * an uploadError callback followed by a 10 second pause.
	 */
	public static final int UPLOAD_SUCCESS = 66048;
	public static final int JSON_STRING_ERRROR = 66050;
	public static final int TEXT_CHARSET_ERROR = 66051;
	public static final int UPLOAD_FILE_ERROR = 66052;
	public static final int UPLOAD_DATA_ERROR = 66053;
	public static final int UPLOAD_PARAM_ERROR = 66054;
	public static final int UPLOAD_PUTURL_ERROR = 66055;

	/**
	 * Decides what the last worker does when its loop ends. SDCARD makes it switch to DATABASE and
	 * finish. DATABASE makes it switch to SDCARD and start a second pass. stopUploadServer always
	 * leaves the value at DATABASE.
	 */
	private static final int UPLOAD_DATA_TYPE_DATABASE = 0;
	private static final int UPLOAD_DATA_TYPE_SDCARD = 1;

	private Context mContext;

	/**
	 * Set true by startFirstUploadServer and cleared by stopUploadServer, stopUpload and
	 * endWithoutUpload; the worker checks it at each loop turn and after each upload so it can
	 * exit.
	 */
	private boolean bUploadRunning = false;
	
	/**
	 * One slot, so startUpload creates exactly one worker; stopUpload interrupts whatever is
	 * stored here and clears the slot.
	 */
	private UploadThread[] mThreads = new UploadThread[1];

	/**
	 * Number of live workers: startUpload sets it to 1 to match the one slot, and the worker
	 * decrements it under mEndLock; zero makes isUploading return false.
	 */
	private int nThreading = 0;

	/**
	 * Cached server upload target: strPutUrl is split by url_information_regex into address and
	 * path, strTblName is passed on with every image, and lPutUrlSer of 0 means no URL is loaded
	 * yet.
	 */
	private String strTblName = "";
	private String strPutUrl = "";
	private String strPutUrl_Address = "";
	private String strPutUrl_Path = "";
	/**
	 * Server time in milliseconds at fetch, local time at fetch, and their difference (local minus
	 * server), which goes to ImageRequestConsole as the clock offset.
	 */
	private long lPutUrlSer = 0L;
	private long lPutUrlOffset = 0L;
	private long lPutUrlLocal = 0L;
	/**
	 * 59 * 60 * 1000 = 3,540,000 ms of local time after a fetch before putUrlTimeout asks for a
	 * new put URL.
	 */
	private long lPutUrlTimeOut = 59 * 60 * 1000;

	private AnalysisController mAnalysisController = null;
	
	private ScanController mScanController = null;

	private int nUploadDataType = UPLOAD_DATA_TYPE_SDCARD;

	/**
	 * Makes uploadAllStart fire only once per run, on the first record that reaches the send step,
	 * not on records skipped for missing files.
	 */
	private boolean bBeginUpload = false;
	
	/**
	 * mReadDataLock guards taking the next pending record, mUpdateLock guards success bookkeeping
	 * and progress callbacks, and mEndLock guards nThreading and the end-of-run decision.
	 */
	private Lock mReadDataLock = new ReentrantLock();	//同步获取数据 读数据需要锁 
	private Lock mUpdateLock = new ReentrantLock();
	private Lock mEndLock = new ReentrantLock();
	
	/**
	 * Paths appended to Config.ACTIVE_SERVER_ADDRESS; this class itself sends only CHECK_LIST_URL
	 * and PUT_URL_URL.
	 */
	public static final String LOGIN_URL = "/api/User/Login";
	public static final String CHECK_LIST_URL = "/api/Sync/GetCheckList";
	public static final String GET_USER_SPACE_URL = "/api/Sync/GetUsedSpace";
	public static final String PUT_URL_URL = "/api/Sync/PutUrl";
	public static final String GET_SERVER_LIST_URL = "/api/server/getServerList";
	public static final String REGISTER_EMAIL_URL = "/api/User/RegisterEmail";
	public static final String MULTI_DAY_COMPLETE_URL = "/api/Sync/multiDayComplete";
	public static final String UPLOAD_ERROR_LOG_URL = "/api/server/uploadErrorLog";

	/**
	 * Kept as fields so stopCheckList and stopUploadURL can cancel a request that is still in
	 * flight from another thread.
	 */
	private GetCheckListRequestConsole mCheckListRequestConsole = null;
	private UploadURLRequestConsole mUploadURLRequestConsole = null;

	private static final Pattern url_information_regex = Pattern
			.compile("^(\\w+:\\/\\/.+?)(\\/.+)$");

	/**
	 * Leaves the put-URL state empty so that the first upload always fetches one; the controllers
	 * and callback are held for the object's lifetime.
	 */
	public UploadController(Context context,
			AnalysisController analysisController, ScanController scanController, UploadFunction function) {
		mContext = context;
		mAnalysisController = analysisController;
		mScanController = scanController;
		mUploadFunction = function;
		strTblName = "";
		strPutUrl = "";
		lPutUrlSer = 0L;
		lPutUrlOffset = 0L;
		lPutUrlLocal = 0L;
	}

	/**
	 * Clears the CRC32 data held by the analysis controller and, when a user is logged in, resets
	 * that user's pending-upload status in local storage.
	 */
	private void cleanUploadData() {
		mAnalysisController.cleanCRC32Data();
		User user = User.create(mContext);
		User.Info info = user.getInfo();
		if (info != null) {
			FileSupport.resetNeedUploadStatus(info.userId);
		}
	}

	/**
	 * Empties and recreates Config.TEMP_PICTURE_PATH. Only direct children are deleted, so a
	 * non-empty subdirectory makes the directory delete fail, which is only logged. If listFiles
	 * returns null the method returns without creating the directory.
	 */
	private void createTmpDir() {
		GLogger.i(TAG, "createTmpDir");
		File tempFile = new File(Config.TEMP_PICTURE_PATH);
		if (tempFile.exists()) {
			File[] files = tempFile.listFiles();
			if (files == null) {
				return;
			}
			for (File f : files) {
				if (!f.delete())
					GLogger.w(TAG, "Delete file failed!");
			}
			if (!tempFile.delete())
				GLogger.w(TAG, "Delete file failed!");
		}
		if (!tempFile.mkdir()) {
			GLogger.w(TAG, "Create file failed!");
			return;
		}
	}

	private boolean getThreadStatus() {
		if (nThreading == 0)
			return false;
		else
			return true;
	}

	private int getUploadDataType() {
		return nUploadDataType;
	}

	/**
	 * Sends a multipart/form-data POST with a random UUID boundary and returns the response body
	 * on HTTP 200, or null for any other status. params must be non-null because it is iterated;
	 * files may be null. Streams and the connection are released in finally even when an
	 * IOException escapes.
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) throws IOException {

		String BOUNDARY = UUID.randomUUID().toString();
		String PREFIX = "--";
		String LINE_END = "\r\n";
		String CONTENT_TYPE = "multipart/form-data";
		String CHARSET = "UTF-8";

		HttpURLConnection conn = null;
		DataOutputStream outputSteam = null;
		BufferedReader in = null;

		try {
			URL serverUrl = new URL(url);
			conn = (HttpURLConnection) serverUrl.openConnection();

			// Connect gives up after 5 s and each read after 35 s; either failure surfaces as an
			// IOException to the caller.
			conn.setReadTimeout(35 * 1000);
			conn.setConnectTimeout(5 * 1000);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("connection", "keep-alive");
			conn.setRequestProperty("Charsert", CHARSET);
			conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
					+ BOUNDARY);
			StringBuilder sb = new StringBuilder();
			// Each text field becomes its own part, and all of them go out before any file so the
			// body order is fields first, then files.
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append(LINE_END);
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"" + LINE_END);
				sb.append("Content-Type: text/plain; charset=" + CHARSET
						+ LINE_END);
				sb.append("Content-Transfer-Encoding: 8bit" + LINE_END);
				sb.append(LINE_END);
				sb.append(entry.getValue());
				sb.append(LINE_END);
			}

			outputSteam = new DataOutputStream(conn.getOutputStream());
			outputSteam.write(sb.toString().getBytes());
			// Every file goes under the form field name "file", using the map key as its filename
			// and image/jpeg as its content type.
			if (files != null)
				for (Map.Entry<String, File> file : files.entrySet()) {
					StringBuilder sb1 = new StringBuilder();
					sb1.append(PREFIX);
					sb1.append(BOUNDARY);
					sb1.append(LINE_END);
					sb1.append("Content-Disposition: form-data; name=\"file\"; filename=\""
							+ file.getKey() + "\"" + LINE_END);
					sb1.append("Content-Type: image/jpeg; charset=" + CHARSET
							+ LINE_END);
					sb1.append(LINE_END);
					outputSteam.write(sb1.toString().getBytes());
					// Copies in 8 KB chunks; the finally closes the file even if a write to the
					// connection fails midway.
					InputStream is = new FileInputStream(file.getValue());
					try {
						byte[] buffer = new byte[8192];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							outputSteam.write(buffer, 0, len);
						}
					} finally {
						is.close();
					}
					outputSteam.write(LINE_END.getBytes());
				}
			// The closing delimiter is the boundary with "--" on both sides; without it the server
			// cannot tell where the last part ends.
			byte[] end_data = (PREFIX + BOUNDARY + PREFIX + LINE_END)
					.getBytes();
			outputSteam.write(end_data);
			outputSteam.flush();
			// readLine drops line terminators, so a multi-line response comes back joined into one
			// string.
			if (conn.getResponseCode() == 200) {
				in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()));
				StringBuilder sb2 = new StringBuilder();
				String line = "";
				while ((line = in.readLine()) != null) {
					sb2.append(line);
				}
				return sb2.toString();
			}
		} finally {
			if (in != null)
				in.close();
			if (outputSteam != null)
				outputSteam.close();
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}

	/**
	 * Returns true when no URL has been loaded (lPutUrlSer is 0) or the local time since the fetch
	 * exceeds lPutUrlTimeOut. Math.abs also catches a clock set backwards. Example: fetched at
	 * 1,000,000 ms and checked at 4,600,000 ms gives 3,600,000 > 3,540,000, so reload.
	 */
	private boolean putUrlTimeout() {
		if (lPutUrlSer == 0L
				|| Math.abs(System.currentTimeMillis() - lPutUrlLocal) > lPutUrlTimeOut) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Fetches a new put URL for the logged-in user and stores the URL, table name and clock
	 * values. It returns false when putUrl returns null or serTime fails to parse. Server-side
	 * refusals propagate as the three declared exceptions so the worker can report them.
	 */
	private boolean reloadPutUrl() throws DisableServerException,
			UserInvalidException, TimeOutException {
		try {
			User user = User.create(mContext);
			if (!user.isValidate()) {
				throw new UserInvalidException();
			}
			final User.Info info = user.getInfo();
			Map<String, String> hashmap = putUrl(info.token, info.userId,
					mContext);
			if (hashmap == null)
				return false;
			strPutUrl = hashmap.get("putURL");
			String s = hashmap.get("serTime");
			// serTime arrives in seconds, so "000" is appended to get milliseconds. For example,
			// "1500" gives 1,500,000, and with a local time of 1,500,200 the offset is 200. A
			// missing serTime becomes "null000" and ends in the NumberFormatException branch.
			lPutUrlLocal = System.currentTimeMillis();
			lPutUrlSer = Long.valueOf((new StringBuilder(String.valueOf(s)))
					.append("000").toString());
			lPutUrlOffset = lPutUrlLocal - lPutUrlSer;
			strTblName = hashmap.get("tblName");
			return true;
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		} catch (DisableServerException ex) {
			throw ex;
		} catch (UserInvalidException ex) {
			throw ex;
		} catch (TimeOutException ex) {
			throw ex;
		}
		return false;

	}

	/**
	 * Deletes the direct children of the temp directory and then the directory itself, logging any
	 * child that cannot be deleted.
	 */
	private void removeTmpDir() {
		GLogger.i(TAG, "removeTmpDir");
		File tempFile = new File(Config.TEMP_PICTURE_PATH);
		if (tempFile.exists()) {
			File[] files = tempFile.listFiles();
			if (files != null) {
				for (File file : files) {
					if (!file.delete())
						GLogger.w("", "Delete file failed!");
				}
			}
			tempFile.delete();
		}
	}

	private void setUploadData_DataBase() {
		nUploadDataType = UPLOAD_DATA_TYPE_DATABASE;
	}

	private void setUploadData_Sdcard() {
		nUploadDataType = UPLOAD_DATA_TYPE_SDCARD;
	}

	/**
	 * Starts a fresh run. An invalid user gets uploadAllFailed and nothing starts; otherwise the
	 * counters and put-URL cache are reset, the temp directory is rebuilt, and the recorder is
	 * reloaded for the user before the worker is launched.
	 */
	private void startFirstUploadServer() {
		User user = User.create(mContext);
		if (!user.isValidate()) {
			if (mUploadFunction != null)
				mUploadFunction.uploadAllFailed("用户不合法");
			return;
		}
		User.Info info = user.getInfo();
		bUploadRunning = true;
		nCurrentUploadedCount = 0;
		bBeginUpload = false;
		strTblName = "";
		strPutUrl = "";
		lPutUrlSer = 0L;
		lPutUrlOffset = 0L;
		lPutUrlLocal = 0L;
		createTmpDir();

		mAnalysisController.reloadRecorder(info.userId);
		startUpload();
	}

	/**
	 * Starts the second pass, called by the last worker while it holds mEndLock. It does nothing
	 * once the run has been stopped. It clears the user's pending records and launches a new
	 * worker, which scans again.
	 */
	private void startSecondUploadServer() throws DisableServerException, UserInvalidException, TimeOutException {
		if (!bUploadRunning) {
			return;
		}
		User user = User.create(mContext);
		if (user.isValidate()) {
			User.Info info = user.getInfo();
			FileSupport.deleteNeedUpload(info.userId);
			startUpload();
		}
	}

	/**
	 * nThreading is set before the thread starts, so the worker's later decrement brings it back
	 * to zero.
	 */
	private void startUpload() {
		nThreading = 1;
		for (int i = 0; i < mThreads.length; i++) {
			UploadThread thread = new UploadThread();
			thread.start();
			mThreads[i] = thread;
		}
	}

	/**
	 * Cancels scanning and every pending server request, resets pending status, clears
	 * bUploadRunning, then interrupts each worker and cancels its image request. The flag is
	 * cleared before the interrupt so a worker woken from sleep sees it and leaves its loop.
	 * Finally the temp directory is removed.
	 */
	private void stopUpload() {

		mScanController.stopScanPath();

		UploadHelperController.stopUsedSpace();

		stopCheckList();

		UploadHelperController.stopDayComplete();

		UploadHelperController.stopMultiDayComplete();

		stopUploadURL();

		UploadHelperController.stopUploadErrorLog();

		User user = User.create(mContext);
		User.Info info = user.getInfo();
		if (info != null) {
			FileSupport.resetNeedUploadStatus(info.userId);
		}

		this.bUploadRunning = false;

		for (int i = 0; i < mThreads.length; i++) {
			UploadThread thread = mThreads[i];
			if (thread != null) {
				thread.interrupt();
				thread.stopImageRequest();
			}
			mThreads[i] = null;
		}
		removeTmpDir();
	}

	/**
	 * Stops the whole run first, so the callback sees a stopped controller, then passes the
	 * message to uploadAllFailed.
	 */
	private void uploadFailed(String try_again_message) {
		stopUploadServer();
		if (mUploadFunction != null) {
			mUploadFunction.uploadAllFailed(try_again_message);
		}
	}

	/**
	 * Stops the run and then reports uploadAllSuccess; the declared exceptions are never thrown by
	 * the shown body.
	 */
	private void uploadFinish() throws DisableServerException, UserInvalidException, TimeOutException {
		stopUploadServer();
		if (mUploadFunction != null)
			mUploadFunction.uploadAllSuccess();
	}
	
	public boolean checkUploading() {
		if (!this.bUploadRunning) {
			return false;
		} 
		return true;
	}

	/**
	 * 获取服务器上有的照片
	 */
	public HashSet<Long> getCheckList(String userId, String date,
			String token, Context context) throws DisableServerException,
			UserInvalidException, TimeOutException {
		// Asks the server which photos it holds for the comma-separated dates. It returns null
		// when the request fails, the status is missing or the status is not 200. A 200 with
		// missing or blank crc32_values returns an empty set. The values are hexadecimal, so
		// "1a,ff" becomes {26, 255}. A bad hex item stops parsing, and the set filled so far is
		// returned.
		GLogger.i(TAG, "getCheckList date=" + date);
		HashSet<Long> hashSet = null;
		try {
			mCheckListRequestConsole = new GetCheckListRequestConsole(
					Config.ACTIVE_SERVER_ADDRESS,
					CHECK_LIST_URL, userId, token,
					date);
			mCheckListRequestConsole.setContext(context);
			if (mCheckListRequestConsole.sendMethod()) {
				JsonReader jsonReader = new JsonReader(new StringReader(
						mCheckListRequestConsole.getResponse()));
				jsonReader.beginObject();
				String sCheckListStatus = null;
				String sCheckListCRC32 = null;
				while (jsonReader.hasNext()) {
					// Keys are lower-cased with an English locale and trimmed, so "Status" or "
					// CRC32_values" still match; unknown keys are skipped so the reader stays in
					// step.
					String tagName = jsonReader.nextName().toLowerCase(
							Locale.ENGLISH).trim();
					if (tagName.equals("status")) {
						sCheckListStatus = String.valueOf(jsonReader.nextInt());
					} else if (tagName.equals("crc32_values")) {
						sCheckListCRC32 = jsonReader.nextString().trim();
					} else {
						jsonReader.skipValue();
					}
				}
				jsonReader.endObject();
				jsonReader.close();
				if (sCheckListStatus == null) {
					return null;
				}
				boolean status = (sCheckListStatus.equals("200")) ? true
						: false;
				if (status) {
					hashSet = new HashSet<Long>();
					if (sCheckListCRC32 == null) {
						return hashSet;
					}
					sCheckListCRC32 = sCheckListCRC32.trim();
					if (sCheckListCRC32.length() == 0) {
						return hashSet;
					}
					String[] arrayOfCRC32Str = sCheckListCRC32.split(",");
					for (String item : arrayOfCRC32Str) {
						hashSet.add(Long.valueOf(item, 16));
					}
					return hashSet;
				}
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		} catch (DisableServerException ex) {
			throw ex;
		} catch (UserInvalidException ex) {
			throw ex;
		} catch (TimeOutException ex) {
			throw ex;
		}
		return hashSet;
	}

	/**
	 * Reset to 0 at the start of a run and incremented under mUpdateLock once per confirmed
	 * upload; it feeds the progress callback.
	 */
	private int nCurrentUploadedCount = 0; // 当前已经上传的数量

	public int getCurrentUploadedCount() {
		return nCurrentUploadedCount;
	}

	//当前的uploading状态，在uploading过程为true,不然为false
	public boolean getUploadStatus() {
		return bUploadRunning;
	}
	
	/**
	 * Reads nThreading, not bUploadRunning, so it stays true until the worker has actually
	 * decremented its count, even after a stop request.
	 */
	public boolean isUploading() {
		if (getThreadStatus()) 
			return true;
		else
			return false;
	}

	/**
	 * 获取服务器存放图片的地址
	 */
	public Map<String, String> putUrl(String token, String userId,
			Context context) throws DisableServerException,
			UserInvalidException, TimeOutException {
		// Builds a new request on each call and keeps it in a field for stopUploadURL. It returns
		// null if sending fails. Otherwise it returns a map with "tblName", "serTime" (the integer
		// as text) and "putURL" (URL-decoded as UTF-8) for whichever keys appeared. On a parse
		// error the partly filled map is returned.
		mUploadURLRequestConsole = new UploadURLRequestConsole(
				Config.ACTIVE_SERVER_ADDRESS, PUT_URL_URL,
				token, userId);
		mUploadURLRequestConsole.setContext(context);
		Map<String, String> hashMap = null;
		try {
			if (!mUploadURLRequestConsole.sendMethod()) {
				return null;
			}
			hashMap = new HashMap<String, String>();
			JsonReader jsonreader = new JsonReader(new StringReader(
					mUploadURLRequestConsole.getResponse().trim()));
			jsonreader.beginObject();
			while (jsonreader.hasNext()) {
				String tagName = jsonreader.nextName().toLowerCase(
						Locale.ENGLISH).trim();
				if (tagName.equals("status")) {
					jsonreader.nextInt();
				} else if (tagName.equals("message")) {
					jsonreader.nextString();
				} else if (tagName.equals("tblname")) {
					hashMap.put("tblName", jsonreader.nextString());
				} else if (tagName.equals("sertime")) {
					hashMap.put("serTime", String.valueOf(jsonreader.nextInt()));
				} else if (tagName.equals("puturl")) {
					hashMap.put("putURL",
							URLDecoder.decode(jsonreader.nextString(), "UTF-8"));
				} else {
					jsonreader.skipValue();
				}
			}
			jsonreader.endObject();
			jsonreader.close();
			return hashMap;
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		} catch (DisableServerException ex) {
			throw ex;
		} catch (UserInvalidException ex) {
			throw ex;
		} catch (TimeOutException ex) {
			throw ex;
		}
		return hashMap;
	}

	/**
	 * Setting lPutUrlSer to 0 makes putUrlTimeout report expiry, so the worker fetches a new URL
	 * before its next send; the cached address and path are left as they are.
	 */
	public void resetPutUrl() {
		strTblName = "";
		strPutUrl = "";
		lPutUrlSer = 0L;
		lPutUrlOffset = 0L;
		lPutUrlLocal = 0L;
	}

	public void setCurrentUploadedCount(int nCurrentUploadedCount) {
		this.nCurrentUploadedCount = nCurrentUploadedCount;
	}

	public void startUploadServer() {
		startFirstUploadServer();
	}

	public void stopCheckList() {
		if (mCheckListRequestConsole != null) {
			mCheckListRequestConsole.stop();
		}
	}

	/**
	 * Clears the running flag before stopUpload so no worker starts another upload in between,
	 * then drops CRC32 data and sets the DATABASE type.
	 */
	public void stopUploadServer() {
		this.bUploadRunning = false;
		stopUpload();
		cleanUploadData();
		setUploadData_DataBase();
	}

	public void stopUploadURL() {
		if (mUploadURLRequestConsole != null) {
			mUploadURLRequestConsole.stop();
		}
	}

	/*
	 * 
	 * 
	 * 内部类
	 */
	public class UploadThread extends Thread {
		/**
		 * Record being uploaded; it is assigned under mReadDataLock in run, read by uploadImage,
		 * and set back to null after each attempt.
		 */
		private UploadStruct mUploadObject = null;
		private ImageRequestConsole mImageRequestConsole = null;

		public UploadThread() {
			super();
		}

		/**
		 * Runs one pass. It prepares the pending list: scan, server check list, removal of photos
		 * the server already has. It then uploads records one by one until none remain, the run is
		 * stopped or auto-upload is turned off. Network or battery problems pause the loop instead
		 * of ending it. The worker that brings nThreading to zero decides whether to finish, start
		 * the second pass or report failure.
		 */
		@Override
		public void run() {
			User user = User.create(mContext);
			if (!user.isValidate()) {
				if (mUploadFunction != null)
					mUploadFunction.uploadAllFailed("用户不合法");
				return;
			}
			User.Info info = user.getInfo();
			
			// Clears the user's pending records before the storage scan runs.
			FileSupport.deleteNeedUpload(info.userId);
			
			//扫描SD路径
			if (mScanController != null && mScanController.startScanPath() == 1) {
				// A scan result of 1 takes this branch: it reports uploadFailForSdcard and then
				// uploadAllSuccess, and ends the run through endWithoutUpload without sending
				// anything.
				GLogger.i(TAG, "sdcard空间不够，不能够上传照片");
				if (mUploadFunction != null) {
					mUploadFunction.uploadFailForSdcard();
					mUploadFunction.uploadAllSuccess();
				}
				endWithoutUpload();
				return;
			}

			HashSet<Long> checkList_result = null;
			// A null map means nothing is pending, and the else branch ends the run as a success;
			// otherwise the dates are joined with commas and the trailing comma removed, so "a,b,"
			// becomes "a,b".
			HashMap<String, DayInformation> uploadDataMap = FileSupport.getNeedUploadCountByDate(info.userId);
			if (uploadDataMap != null) {
				StringBuilder dateList = new StringBuilder();
				for (DayInformation dayInfor : uploadDataMap.values()) {
					dateList.append(dayInfor.getDate()).append(",");
				}
				dateList.delete(dateList.length() - 1, dateList.length());
				// Server or user errors are reported through their callbacks and leave
				// checkList_result null, which then leads to uploadFailed below.
				try {
					checkList_result = getCheckList(info.userId, dateList.toString(), info.token, mContext);
				} catch (DisableServerException ex) {
					ex.printStackTrace();
					if (mUploadFunction != null) {
						mUploadFunction.uploadDisableServer();
					}
				} catch (UserInvalidException ex) {
					ex.printStackTrace();
					if (mUploadFunction != null) {
						mUploadFunction.uploadUserUnavailable();
					}
				} catch (TimeOutException ex) {
					ex.printStackTrace();
					if (mUploadFunction != null) {
						mUploadFunction.uploadTimeOut();
					}
				}
				// Values the server already has are joined as decimal text, so hex "ff" from the
				// server is passed on as "255", and their local pending records are deleted in one
				// call.
				StringBuilder strIds = new StringBuilder();
				
				if (checkList_result != null) {
					for (Long item : checkList_result) {
					strIds.append(item).append(",");
					}
				} else {
					uploadFailed("从服务器获取已经上传照片的crc32列表失败");
					return;
				}
				if (strIds.length() != 0) {
					strIds.delete(strIds.length() - 1, strIds.length());
					if (!FileSupport.deleteNeedUploadForCrc32s(
							info.userId, strIds.toString())) {
						uploadFailed("删除本地数据库已经上传了的照片记录失败");
						return;
					}
				}
			} else {
				GLogger.i(TAG, "no photoes need upload");
				if (mUploadFunction != null) {
					mUploadFunction.uploadAllSuccess();
				}
				endWithoutUpload();
				return;
			}
			UmengStatistics.Cloud.cloudOnceUploadNum(FileSupport.getNeedUploadCount(info.userId));
			// Checked before every record, so turning off auto-upload or stopping the run ends the
			// loop at the next turn. An InterruptedException during the 10 second waits is only
			// logged, and the loop condition is checked again.
			while (bUploadRunning && HelperConsole.getCurrentAutoUpload(mContext)) {
				boolean currenNetEnable = HelperConsole.getCurrentNetEnable(mContext);
				if (!currenNetEnable) {
					if (mUploadFunction != null) {
						mUploadFunction.uploadNetError();
					}
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					continue;
				}
				boolean currentBatEnable = HelperConsole
						.getCurrentBattyEnable(mContext);
				if (!currentBatEnable) {
					if (mUploadFunction != null) {
						mUploadFunction.uploadBattyError();
					}
					try {
						Thread.sleep(10 * 1000);
					} catch (InterruptedException ex) {
						ex.printStackTrace();
					}
					continue;
				}
				//获取现在需要上传的照片数量
				int uploadPicCount = FileSupport
						.getNeedUploadCount(info.userId);
				// Read before the next record is taken, so this count includes the record about to
				// be sent; it becomes the total in uploadAllStart and in progress reports.
				GLogger.i(TAG, "需要上传的图片总的数量 uploadPicCount:" + uploadPicCount);
				try {
					// Taking the next record is serialised; null means nothing is left, and the
					// break still runs the finally that releases the lock.
					mReadDataLock.lock();
					//获取需要上传的一张照片的信息
					mUploadObject = FileSupport.getNeedUpload(info.userId);
					GLogger.i(TAG, "需要上传的图片信息:" + mUploadObject);
					
					if (mUploadObject == null) {
						// 没有需要上传的照片，结束循环
						break;
					}
				} finally{
					mReadDataLock.unlock();
				}
				try {
					//判断需要上传图片是否存在
					File file = new File(mUploadObject.getFilePath());
					// A record whose file is gone is deleted from the pending list and the loop
					// moves on at once, without a pause or a callback.
					if (!file.exists()) {
						// 文件不存在，删除此文件对应的数据库的条目。
						FileSupport.deleteNeedUpload(info.userId,
								mUploadObject.getCRC32());
						continue;
					}
					// The inner loop retries every 10 seconds until a URL is loaded and splits
					// into address and path, or the run is stopped. Exceptions from reloadPutUrl
					// go to the outer catches, and the outer loop then tries again.
					if (putUrlTimeout()) {
						while (bUploadRunning) {
							boolean bReloadPutRaw = reloadPutUrl();
							if (!bReloadPutRaw || strPutUrl == null) {
								Thread.sleep(10 * 1000);
								continue;
							}
							Matcher matcher = url_information_regex
									.matcher(strPutUrl);
							if (matcher.find()) {
								strPutUrl_Address = matcher.group(1);
								strPutUrl_Path = matcher.group(2);
								break;
							} else {
								Thread.sleep(10 * 1000);
							}
						}
						if (!bUploadRunning)
							break;
					}
					if (!bBeginUpload) {
						if (mUploadFunction != null)
							mUploadFunction.uploadAllStart(uploadPicCount);
						bBeginUpload = true;
					}

					long uploadStart = System.currentTimeMillis();
					
					if (mUploadFunction != null) {
						mUploadFunction.uploadStart(mUploadObject);
					}
					
					GLogger.w(TAG, "上傳照片路進 : " + mUploadObject.getFilePath());
					
					mUploadObject.setStatus(UploadStruct.UPLOAD_START);
					// The user is validated again before every send, and a user who is no longer
					// valid ends the loop.
					user = User.create(mContext);
					if (!user.isValidate()) {
						break;
					}
					info = user.getInfo();
					mUploadObject.setResult(uploadImage(info.token,
							info.userId));
					if (!bUploadRunning) {
						break;
					}
					// A failed record is not removed here, so it remains pending; only non-file
					// errors pause for 10 seconds and notify uploadError.
					if (mUploadObject.getResult() != UPLOAD_SUCCESS) {
						if (mUploadObject.getResult() == UPLOAD_FILE_ERROR) {
							mUploadObject
									.setStatus(UploadStruct.UPLOAD_ERROR);
						} else {
							mUploadObject
									.setStatus(UploadStruct.UPLOAD_ERROR);
							if (mUploadFunction != null) {
								mUploadFunction
										.uploadError(mUploadObject);
							}
							Thread.sleep(10 * 1000);
						}
						mUploadObject = null;
						continue;
					}
					UmengStatistics.Cloud
							.cloudUploadPicTime(System.currentTimeMillis()
									- uploadStart);
					GLogger.w(TAG, "Count : " + nCurrentUploadedCount
							+ " Type : " + getUploadDataType()
							+ " Success : " + mUploadObject.getFilePath());
					
					// Success bookkeeping runs under mUpdateLock. The total reported is count - 1
					// + uploadPicCount. Example: 2 already done and 5 pending when read gives
					// current 3 and total 3 - 1 + 5 = 7, which is the 2 done plus the 5 pending.
					mUploadObject.setStatus(UploadStruct.UPLOAD_SUCCESS);
					try {
						mUpdateLock.lock();
						//插入一张记录说此类图片已经上传成功
						mAnalysisController.insertCRC32Recorder(info.userId,
								mUploadObject.getCRC32(),
								mUploadObject.getServerID(),
								mUploadObject.getFileLastModified());
						nCurrentUploadedCount++;
						Intent intent = new Intent("mineRio.Android.Camera360.SAVE_SHARE_PREFERENCE");
				        intent.putExtra("save_type", 2);// 任务的类型
				        mContext.sendBroadcast(intent);
						//发送进度变化
						if (mUploadFunction != null && mUploadObject != null)
							mUploadFunction.uploadProgress(
									mUploadObject.getFilePath(),
									nCurrentUploadedCount, nCurrentUploadedCount - 1 + uploadPicCount);
						if (mUploadFunction != null)
							mUploadFunction.uploadStop(mUploadObject);
					} finally {
						mUpdateLock.unlock();
					}
					mUploadObject = null;
				} catch (DisableServerException ex) {
					ex.printStackTrace();
					if (mUploadFunction != null) {
						mUploadFunction.uploadDisableServer();
					}
				} catch (UserInvalidException ex) {
					ex.printStackTrace();
					if (mUploadFunction != null) {
						mUploadFunction.uploadUserUnavailable();
					}
				} catch (TimeOutException ex) {
					ex.printStackTrace();
					if (mUploadFunction != null) {
						mUploadFunction.uploadTimeOut();
					}
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
			}
			// Runs under mEndLock so only the worker that brings nThreading to zero acts. If the
			// run is still on, it finishes or starts the second pass according to the data type.
			// This happens only when a callback is set. If the run was stopped, it reports
			// uploadFailed. Any exception from these steps is reported as uploadDisableServer.
			try {
				mEndLock.lock();
				nThreading--;
				if (!getThreadStatus()) {
					if (bUploadRunning) {
						if (mUploadFunction != null) {
							if (getUploadDataType() == UPLOAD_DATA_TYPE_SDCARD) {
								setUploadData_DataBase();
								uploadFinish();
							} else {
								setUploadData_Sdcard();
								startSecondUploadServer();
							}
						}
					} else {
						uploadFailed("线程 running:" + bUploadRunning);
					}
				}
			} catch (Exception ex) {
				GLogger.e(TAG, ex);
				if (mUploadFunction != null) {
					mUploadFunction.uploadDisableServer();
				}
			} finally{
				mEndLock.unlock();
			}
		}

		/**
		 * Ends a pass that uploaded nothing: it drops the thread count and the running flag under
		 * mEndLock, without the finish or second-pass logic.
		 */
		private void endWithoutUpload() {
			mEndLock.lock();
			try {
				nThreading--;
				bUploadRunning = false;
			} finally {
				mEndLock.unlock();
			}
		}

		/**
		 * Called from stopUpload on another thread to abort a send in progress, and from
		 * uploadImage's finally once each attempt is done.
		 */
		public void stopImageRequest() {
			if (mImageRequestConsole != null) {
				mImageRequestConsole.stop();
			}
		}

		/**
		 * Builds an ImageRequestConsole from the put-URL parts, table name, clock offset and the
		 * record's fields, then sends it. It returns UPLOAD_FILE_ERROR if the request reports
		 * itself not enabled and UPLOAD_DATA_ERROR if sending fails. Otherwise it returns
		 * UPLOAD_SUCCESS only when the response status is 200. The temp file named by getDstName
		 * is deleted on every path after a send attempt.
		 */
		public int uploadImage(String token, String user_id)
				throws DisableServerException, UserInvalidException,
				TimeOutException {
			String dstName = null;
			try {
				if (mUploadObject == null)
					return UPLOAD_DATA_ERROR;

				if (mUploadFunction != null) {
					mUploadFunction.uploading(mUploadObject);
				}

				mUploadObject.setStatus(UploadStruct.UPLOAD_ING);
				mImageRequestConsole = new ImageRequestConsole(
						strPutUrl_Address, strPutUrl_Path, user_id, strTblName,
						mUploadObject.getFilePath(),
						mUploadObject.getType(),
						lPutUrlOffset,
						mUploadObject.getContentId(),
						mUploadObject.getCRC32(),
						mUploadObject.getCameraModel(),
						mUploadObject.getEffectParam(),
						mUploadObject.getTokenMillis(),
						mContext);
				mUploadObject.setFileSize(mImageRequestConsole.getFileSize());
				dstName = mImageRequestConsole.getDstName();
				mImageRequestConsole.setContext(mContext);
				mImageRequestConsole.setUploadController(UploadController.this);

				if (mUploadFunction != null && mImageRequestConsole.getEnable()) {
					mUploadFunction.uploadStart(mUploadObject);
				}

				if (!mImageRequestConsole.getEnable()
						|| !mImageRequestConsole.sendMethod()) {
					if (mImageRequestConsole.getEnable()) {
						if (dstName != null) {
							File file = new File(dstName);
							if (file.exists()) {
								file.delete();
							}
						}
					} else {
						return UPLOAD_FILE_ERROR;
					}
					return UPLOAD_DATA_ERROR;
				}
				// Status, server ID and album and picture counts are read from the response. A
				// parse error is only logged, and if no status was read the method returns
				// UPLOAD_PARAM_ERROR.
				String status = null;
				try {
					String json_result = mImageRequestConsole.getResponse().trim();
					JsonReader jsonReader = new JsonReader(new StringReader(json_result));
					jsonReader.beginObject();
					while (jsonReader.hasNext()) {
						String tagName = jsonReader.nextName();
						if (tagName.toLowerCase(Locale.ENGLISH).trim().equals("status")) {
							status = String.valueOf(jsonReader.nextInt());
						} else if (tagName.toLowerCase(Locale.ENGLISH).trim().equals("message")) {
							mUploadObject.setServerID(jsonReader.nextString());
						} else if (tagName.toLowerCase(Locale.ENGLISH).trim().equals("album_count")) {
							HelperConsole.saveUserUploadedAlbum(mContext, jsonReader.nextInt());
						} else if (tagName.toLowerCase(Locale.ENGLISH).trim().equals("picture_count")) {
							HelperConsole.saveUserUploadedPicture(mContext, jsonReader.nextInt());
						} else {
							jsonReader.skipValue();
						}
					}
					jsonReader.endObject();
					jsonReader.close();
				} catch (NumberFormatException ex) {
					ex.printStackTrace();
				} catch (IllegalStateException ex) {
					ex.printStackTrace();
				}
				if (dstName != null) {
					File file = new File(dstName);
					if (file.exists()) {
						if (!file.delete())
							GLogger.w("", "Delete file failed!");
					}
				}
				if (status != null) {
					boolean upload_status = (status.equals("200")) ? true
							: false;
					if (upload_status) {
						return UPLOAD_SUCCESS;
					}
				}
				return UPLOAD_PARAM_ERROR;
			} catch (UnsupportedEncodingException ex) {
				ex.printStackTrace();
				if (dstName != null) {
					File file = new File(dstName);
					if (file.exists()) {
						file.delete();
					}
				}
				return TEXT_CHARSET_ERROR;
			} catch (IOException ex) {
				ex.printStackTrace();
				if (dstName != null) {
					File file = new File(dstName);
					if (file.exists()) {
						file.delete();
					}
				}
				return JSON_STRING_ERRROR;
			} catch (DisableServerException ex) {
				throw ex;
			} catch (UserInvalidException ex) {
				throw ex;
			} catch (TimeOutException ex) {
				throw ex;
			} finally {
				stopImageRequest();
			}
		}
	}

	/**
	 * Callbacks come mostly from the UploadThread, so implementations run off the caller's thread.
	 * Failure callbacks from uploadFailed may also come from the thread that stopped the run.
	 */
	public interface UploadFunction {

		void uploadStart(final UploadStruct uploadObject);

		void uploading(final UploadStruct uploadObject);

		/**
		 * current is the number of uploads confirmed in this run, and total is that count plus
		 * what was still pending before the latest upload.
		 */
		void uploadProgress(final String fileName, final int current, final int total);

		void uploadAlbum();

		void uploadStop(final UploadStruct uploadObject);

		/**
		 * Called once per run, with the pending count read just before the first record is sent.
		 */
		void uploadAllStart(final int needUploadCount);

		void uploadCancel(final UploadStruct uploadObject);

		void uploadAllSuccess();

		void uploadAllFailed(final String failedMessage);

		void uploadError(final UploadStruct uploadObject);

		void uploadUserUnavailable();

		void uploadDisableServer();

		void uploadNetError();

		void uploadBattyError();

		void uploadTimeOut();
		
		void uploadFailForSdcard();
	}
}
