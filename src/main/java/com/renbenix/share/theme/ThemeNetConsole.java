/*
 * Downloads a theme list from a REST endpoint and the thumbnail images it names into the template
 * folder. getThemeInformation fetches and parses the JSON list, adding each entry both to the
 * caller's list and to an internal queue. go then starts three worker threads that pop queued
 * entries through getNextData, download each thumbnail and report per-entry success, failure or
 * cancel to the handler given to go. stop flags running workers and pushes their current entry
 * back to the head of the queue, so a later go resumes it. getModel and simpleDownload fetch
 * single files outside the worker pool, and the "theme_info" preferences hold the time of the last
 * list check.
 */
package com.renbenix.share.theme;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.Util;
import com.renbenix.share.ShareAccess;
import com.renbenix.share.ShareConstants;
import com.renbenix.share.util.ShareModuleUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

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

/**
 * Each instance owns its own queue and worker array; the lock and the information flag are static
 * and shared by all instances.
 */
public class ThemeNetConsole {
    private static final String TAG = ThemeNetConsole.class.getSimpleName();
    public static final String SELECT_THEME_ID_TEMP = "special.temp";
    /**
     * Static monitor taken by getModel, so template downloads from any instance run one at a time;
     * the queue is guarded by the instance monitor instead.
     */
    public final static byte[] lock = new byte[1];
    /**
     * Queue of entries waiting to be downloaded. Every add and remove happens while holding this
     * instance's monitor (getThemeInformation, getNextData, stop), and index 0 is always the next
     * entry taken.
     */
    private List<ThemeXMLStruct> mDownloadList;
    private Context mContext;
    /**
     * Receives per-entry worker reports. It is null until go sets it, so workers must only be
     * started through go.
     */
    private Handler mParentHandler;
    /**
     * Read by getNetDefaultInformation, getThemeInformation and readJSONData; when true they
     * return null or an empty string instead of reading further.
     */
    private boolean bLoadCancel;
    private ThemeThread[] mThreads;
    /**
     * Cancel flag for getModel downloads only; getModel clears it on each call and cancelThread
     * sets it.
     */
    private boolean bCancelThread;
    private String strMethod = "style_get_latest";

    public final static String THEME_TEMPLATE_SAVE_PATH = ShareConstants.TEMPLATE_DATA;
    public final static String THEME_TEMPLATE_FILE_NAME = THEME_TEMPLATE_SAVE_PATH + "/" + "theme_list_new.xml";
    public final static int BUFFER_SIZE = 4 * 1024;
    public final static int CONNECTION_TIME_OUT = 30 * 1000;
    public final static int READ_TIME_OUT = 30 * 1000;
    public static int THREAD_CANCEL = 0x00010101;
    public static int THREAD_CANCEL_DOWNLOAD = 0x00010102;
    /**
     * Number of worker slots in mThreads; the constructor, go and stop each walk exactly this
     * many.
     */
    private static int THREAD_COUNT = 3;
    /**
     * Static, so a getThemeInformation call on any instance sets it for all; the only assignment
     * in this class sets it to true.
     */
    private static boolean bThemeInformation = false;

    private static final String THEME_URI = "http://theme.vendor-one.example/Rest.ashx";
    private static final String THEME_URI_TEST = "http://test.vendor-one.example/Rest.ashx";

    /**
     * Worker that drains the shared queue; several run at once, and each takes one entry at a time
     * through getNextData.
     */
    private class ThemeThread extends Thread {
        /**
         * Entry currently being processed; stop reads it from another thread to put it back on the
         * queue.
         */
        private ThemeXMLStruct mStruct = null;

        /**
         * Set false by stop to end the worker after its current step; checked before each entry is
         * taken and inside download.
         */
        private boolean bDownload = true;
        /**
         * Set false by stop to abort the entry in progress; run sets it back to true after each
         * entry that reaches download.
         */
        private boolean bCurrentDownload = true;

        private ThemeXMLStruct getCurrentStruct() {
            return mStruct;
        }

        public void run() {
            mStruct = null;
            // The loop ends when the queue is empty (getNextData returns null) or the worker has
            // been stopped, so a worker started on an empty queue exits at once.
            while (bDownload && (mStruct = getNextData()) != null) {
                if(!bDownload){
                    break;
                }
                if (bCurrentDownload) {
                    // The local file name is derived from the entry's small image path. An entry
                    // whose resolved path falls outside the template folder is reported as a
                    // failure and skipped without any request.
                    final String strFilePath = THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(mStruct.getSmall());

                    if (!isInTemplateFolder(strFilePath)) {
                        errorFunction(mStruct);
                        continue;
                    }

                    File file = new File(strFilePath);

                    // A file already on disk that decodes to a bitmap counts as done; one that
                    // does not decode is deleted and fetched again.
                    if (file.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(strFilePath);

                        if (null != bitmap) {
                            // already cached, report it as a success
                            Message message = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_SUCCESS, mStruct);
                            mParentHandler.sendMessage(message);
                            continue;
                        } else {
                            if (!file.delete()) {
                                GLogger.e(TAG, "Delete file failed!");
                            }
                        }
                    }

                    startFunction(mStruct);

                    // download returns 0, 1 or 2, and each code maps to exactly one handler
                    // report, so every entry that reaches this point produces one message.
                    switch (download(mStruct, this)) {
                        case 0: { // failed
                            errorFunction(mStruct);
                        }
                        break;

                        case 1: { // success
                            stopFunction(mStruct);
                        }
                        break;

                        case 2: { // has already stop
                            cancelFunction(mStruct);
                        }
                        break;

                        default: {
                            GLogger.w(TAG, "Invalid operation!");
                        }
                        break;
                    }

                    // Clearing the entry means a stop between entries has nothing to requeue.
                    // Resetting the flag lets the next entry run; if stop also cleared bDownload,
                    // the loop condition ends the worker instead.
                    mStruct = null;
                    bCurrentDownload = true;
                }
            }
        }
    }

    /**
     * Workers are created here but not started; only go starts them. The application context is
     * stored rather than the context passed in.
     */
    public ThemeNetConsole(Context context) {
        mThreads = new ThemeThread[THREAD_COUNT];
        mDownloadList = new ArrayList<ThemeXMLStruct>();

        bCancelThread = false;
        bLoadCancel = false;
        mParentHandler = null;
        mContext = context.getApplicationContext();

        for (int i = 0; i < THREAD_COUNT; ++i) {
            mThreads[i] = new ThemeThread();
        }
    }

    public static void startTemplateInformation() {
        bThemeInformation = true;
    }

    public static boolean getTemplateInformation() {
        return bThemeInformation;
    }

    private void goFunction(final ThemeXMLStruct struct, long size) {

    }

    private void startFunction(final ThemeXMLStruct struct) {

    }

    /**
     * Reports success with the entry as the message object; mParentHandler must already have been
     * set by go.
     */
    private void stopFunction(final ThemeXMLStruct struct) {
        Message message = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_SUCCESS, struct);
        mParentHandler.sendMessage(message);
    }

    /**
     * Failure report for one entry; the worker then goes on with the next queued entry.
     */
    private void errorFunction(final ThemeXMLStruct struct) {
        Message message = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_FAIL, struct);
        mParentHandler.sendMessage(message);
    }

    private void cancelFunction(final ThemeXMLStruct struct) {
        Message message = mParentHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_CURRENT_CANCEL, struct);
        mParentHandler.sendMessage(message);
    }

    // return code access
    // 0 - failed
    // 1 - success
    // 2 - already cancel
    private int download(final ThemeXMLStruct struct, ThemeThread thread) {
        // The URL is the entry's prefix joined to its small path. The local path uses the same
        // naming as run, so the cached-file check there and the write here target the same file.
        final String strFileUrl = struct.getUrlPrefix() + struct.getSmall();
        final String strFilePath = THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(struct.getSmall());

        // Cancellation is checked both before and after building the client, so a stop that
        // arrives early takes effect without any request being sent.
        if (!thread.bCurrentDownload || !thread.bDownload) {
            return 2;
        }

        if (!isInTemplateFolder(strFilePath)) {
            return 0;
        }

        goFunction(struct, -1);

        HttpClient conn = getConnection();

        // getConnection returns null when currentNetType reports no network; that counts as a
        // failure, not a cancel.
        if (null == conn) {
            return 0;
        }

        if (!thread.bCurrentDownload || !thread.bDownload) {
            return 2;
        }

        long lTotalCount = 0;
        InputStream is = null;
        OutputStream os = null;

        try {
            goFunction(struct, -1);

            HttpGet httpget = new HttpGet(strFileUrl);
            HttpResponse response = conn.execute(httpget);
            // A non-200 status returns 0 before any stream or file is opened, so there is nothing
            // to close or delete.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return 0;
            }
            is = response.getEntity().getContent();

            File file = new File(strFilePath);
            // FileOutputStream truncates an existing file, so a retry overwrites any earlier
            // content.
            if (!file.exists()) {
                if (!file.createNewFile()) {
                    GLogger.e(TAG, "Create new file failed!" + strFilePath);
                }
            }

            os = new FileOutputStream(file);
            byte[] bytes = new byte[BUFFER_SIZE];
            int readCount = -1;

            // The flags are checked after each chunk of up to 4 KiB is written, so a cancel stops
            // the transfer within one buffer.
            while ((readCount = is.read(bytes)) != -1) {
                os.write(bytes, 0, readCount);
                lTotalCount += readCount;
                goFunction(struct, lTotalCount);

                if (!thread.bCurrentDownload
                        || !thread.bDownload) {
                    break;
                }
            }

            // the loop was left before the end of the stream, so it was cancelled
            if (readCount != -1) {
                is.close();
                os.close();

                if (file.exists()) {
                    if (!file.delete()) {
                        GLogger.e(TAG, "Delete file failed!" + strFilePath);
                    }
                }

                return 2;
            }

            is.close();
            os.flush();
            os.close();

            return 1;
        } catch (IOException e) {
            e.printStackTrace();
            Util.closeSilently(is);
            Util.closeSilently(os);

            File file = new File(strFilePath);
            if (file.exists()) {
                if (!file.delete()) {
                    GLogger.w("", "Delete file failed!");
                }
            }
        }

        return 0;
    }

    /**
     * Both paths are made canonical, so ".." segments and symbolic links are resolved before
     * comparing. The trailing separator stops a sibling folder whose name merely starts with the
     * same text from matching. For example, with base /sd/tpl/, the path /sd/tpl/../x.png becomes
     * /sd/x.png and fails, and /sd/tplx/a.png fails too. If canonicalisation throws, the path
     * counts as outside.
     */
    private static boolean isInTemplateFolder(String strFilePath) {
        try {
            String base = new File(THEME_TEMPLATE_SAVE_PATH + "/").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return new File(strFilePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shared helper for the list-loading reports; calling it with a null handler throws
     * NullPointerException.
     */
    private void ThemeSendMessage(Handler handler, int msg, Object obj) {
        Message message = handler.obtainMessage(msg, obj);
        handler.sendMessage(message);
    }

    /**
     * Starts the download at once and returns the thread, already running. The outcome reaches
     * mFHandler as a template success, fail or cancel message with no object attached.
     */
    public Thread getModel(final Handler mFHandler, final String strFUrl, final String strFFileName) {
        // Resetting here means a cancelThread issued before this call does not affect the new
        // download, while one issued afterwards does.
        bCancelThread = false;
        Thread thread = new Thread() {
            @Override
            public void run() {
                if (bCancelThread) {
                    Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_CANCEL);
                    mFHandler.sendMessage(message);
                    return;
                }

                // The lock is held for the whole transfer, so a second call waits here until the
                // first one finishes, even across instances.
                synchronized (lock) {
                    HttpClient conn = getConnection();

                    if (conn == null) {
                        Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_FAIL);
                        mFHandler.sendMessage(message);
                        return;
                    }

                    if (bCancelThread) {
                        Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_CANCEL);
                        mFHandler.sendMessage(message);
                        return;
                    }

                    InputStream is = null;
                    OutputStream os = null;

                    try {
                        HttpGet httpget = new HttpGet(strFUrl);
                        HttpResponse response = conn.execute(httpget);
                        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                            Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_FAIL);
                            mFHandler.sendMessage(message);
                            return;
                        }
                        is = response.getEntity().getContent();

                        File file = new File(strFFileName);
                        if (!file.exists()) {
                            // Missing parent folders are created first. mkdirs also returns false
                            // when the folder already exists, so that log line alone does not mean
                            // failure.
                            File fileDir = file.getParentFile();
                            if (!fileDir.mkdirs()) {
                                GLogger.e(TAG, "Create dir failed!" + strFFileName);
                            }

                            if (!file.createNewFile()) {
                                GLogger.e(TAG, "Create file failed!" + strFFileName);
                            }
                        }

                        os = new FileOutputStream(file);
                        byte[] bytes = new byte[BUFFER_SIZE];
                        int readCount = -1;

                        while ((readCount = is.read(bytes)) != -1) {
                            os.write(bytes, 0, readCount);

                            if (bCancelThread) {
                                break;
                            }
                        }

                        // readCount is still -1 only when the stream ended; any other value means
                        // the loop broke on bCancelThread.
                        if (readCount == -1) {
                            os.flush();
                            os.close();
                            is.close();

                            Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_SUCCESS);
                            mFHandler.sendMessage(message);
                        } else {
                            os.close();
                            is.close();

                            Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_CANCEL);
                            mFHandler.sendMessage(message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Util.closeSilently(os);
                        Util.closeSilently(is);

                        Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_FAIL);
                        mFHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Util.closeSilently(os);
                        Util.closeSilently(is);

                        Message message = mFHandler.obtainMessage(ShareThemeMainActivity.DOWNLOAD_TEMPLATE_FAIL);
                        mFHandler.sendMessage(message);
                    }
                }
            }
        };

        thread.start();

        return thread;
    }

    /**
     * Runs the network work on the caller's thread. A non-empty reply is saved to
     * THEME_TEMPLATE_FILE_NAME before the defaults are taken from it; an empty reply, a cancel or
     * no network gives null.
     */
    public ThemeXMLStruct getNetDefaultInformation() {
        String strPath = getRequestPath();

        if (bLoadCancel) {
            return null;
        }

        HttpClient conn = getConnection();

        if (null == conn) {
            return null;
        }

        String strJSONData = readJSONData(conn, strPath);
        GLogger.e(TAG, "JSON:" + strJSONData);
        if (!strJSONData.isEmpty()) {
            ThemeXMLConsole console = new ThemeXMLConsole();
            console.saveJSONFile(THEME_TEMPLATE_FILE_NAME, strJSONData);
            console = new ThemeXMLConsole();
            return console.getDefaultInformation(strJSONData);
        }

        return null;
    }

    /**
     * Fetches and parses the theme list on the caller's thread and returns the trimmed JSON text.
     * Failures send msgFailed through handler and return null; a cancel returns null with no
     * message.
     */
    public String getThemeInformation(List<ThemeXMLStruct> listOutput, Handler handler, int msgSuccess, int msgFailed, int msgNotSever) {
        startTemplateInformation();

        String strPath = getRequestPath();

        if (bLoadCancel) {
            return null;
        }

        HttpClient conn = getConnection();

        // No network sends msgFailed, not msgNotSever.
        if (null == conn) {
            ThemeSendMessage(handler, msgFailed, null);
            return null;
        }

        if (!getTemplateInformation()) {
            ThemeSendMessage(handler, msgNotSever, null);
            return null;
        }

        if (bLoadCancel) {
            return null;
        }

        String strJSONData = readJSONData(conn, strPath);
        if (!strJSONData.isEmpty()) {
            strJSONData = strJSONData.trim();
            // the server answers with a bare array, wrap it into an object
            String strWrapped = "{\"data\":" + strJSONData + "}";

            try {
                // For example, a reply of [{...},{...}] becomes {"data":[{...},{...}]}, whose data
                // array holds two elements.
                JSONObject o = new JSONObject(strWrapped);
                JSONArray d = o.getJSONArray("data");

                int count = d.length();

                for (int i = 0; i < count; ++i) {
                    JSONObject s = d.getJSONObject(i);

                    ThemeXMLStruct struct = new ThemeXMLStruct();

                    // These fields are required. A missing key or wrong type throws JSONException,
                    // which aborts the whole list, and entries added before the failing element
                    // stay in both lists.
                    struct.setId(s.getInt("id"));
                    struct.setUrlPrefix(s.getString("url_prefix").trim());
                    struct.setSmall(s.getString("small").trim());
                    struct.setTitle(s.getString("name").trim());

                    // Only the first preview element is used; an empty preview array also ends in
                    // JSONException.
                    JSONObject preview = s.getJSONArray("preview").getJSONObject(0);

                    struct.setPreviewName(preview.getString("name").trim());
                    struct.setPreviewUrl(preview.getString("url").trim());

                    struct.setActivity(s.getInt("activity_id"));
                    struct.setTag(s.getString("tag"));
                    struct.setDefault(s.getString("default"));
                    struct.setUpdate(s.getString("update_time").trim());

                    // The optional fields have their own try, so a bad optional value loses only
                    // that field and the optional fields after it, not the entry.
                    try {
                        if (s.has("description")) {
                            struct.setDescription(s.getString("description"));
                        }
                        if (s.has("content")) {
                            struct.setContent(s.getString("content"));
                        }
                        if (s.has("push")) {
                            struct.setPush(s.getString("push"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Locked on this because workers may already be draining the queue while
                    // entries are added.
                    synchronized (this) {
                        mDownloadList.add(struct);
                    }
                    listOutput.add(struct);
                }

                return strJSONData;
            } catch (JSONException e) {
                e.printStackTrace();

                ThemeSendMessage(handler, msgFailed, null);
                return null;
            }
        }

        ThemeSendMessage(handler, msgFailed, null);
        return null;
    }

    /**
     * Builds a new client on each call, with 30-second connect and read timeouts; null means
     * currentNetType found no usable network.
     */
    private HttpClient getConnection() {
        if (0 == currentNetType()) {
            return null;
        }

        HttpParams httpParameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIME_OUT);

        return new DefaultHttpClient(httpParameters);
    }

    /**
     * Returns the stored check time as yyyyMMdd text, or null when the sentinel -1 shows nothing
     * was stored. Only the locale is fixed, so the date uses the device's default time zone.
     */
    public static String getLastTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences("theme_info", Context.MODE_PRIVATE);
        long lastTime = preferences.getLong("lastTime", -1L);
        String lastTimeStr = null;
        if(0 != Long.compare(lastTime, -1L)){
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
            lastTimeStr = format.format(new Date(lastTime));
        }

        return lastTimeStr;
    }
    /**
     * Builds the list request URL from the app version, locale, package, device id, network name
     * and cloud user id. Only the network name is URL-encoded; the other values are appended as
     * returned. The last parameter is added only after checkAndUpdateTimespan has stored a time.
     */
    private String getRequestPath(){
        StringBuilder builder = new StringBuilder();
        builder.append(THEME_URI);
        builder.append("?");
        builder.append("method=").append(strMethod);
        builder.append("&version=").append(ShareModuleUtil.getMyVersion(mContext));
        builder.append("&language=").append(ShareModuleUtil.getLocationInfo());
        builder.append("&pack=").append(ShareModuleUtil.getPackageInfo(mContext).packageName);
        builder.append("&imei=").append(ShareModuleUtil.getIMEI(mContext));
        builder.append("&net=").append(URLEncoder.encode(ShareModuleUtil.getNetName(mContext)));
        builder.append("&cuid=").append(ShareAccess.getCloudUserId(mContext));

        String lastTime = getLastTime(mContext);
        if(null != lastTime){
            builder.append("&last=").append(lastTime);
        }

        return builder.toString();
    }
    /**
     * Returns true and stores the current time when more than 120000 ms (two minutes) have passed
     * since the stored time; otherwise it returns false and writes nothing. With nothing stored,
     * the sentinel -1 makes the difference exceed the limit, so the first call returns true. For
     * example, stored 1,000,000 and now 1,100,000 gives 100,000, which is not over the limit.
     */
    public static boolean checkAndUpdateTimespan(Context context){
        boolean isChecked = false;
        SharedPreferences sp = context.getSharedPreferences("theme_info", Context.MODE_PRIVATE);
        long currentTime = System.currentTimeMillis();
        long lastTime = sp.getLong("lastTime", -1L);
        long diff = currentTime - lastTime;
        if(Long.compare(diff, 120000L) > 0){
            isChecked = true;
            Editor editor = sp.edit();
            editor.putLong("lastTime", currentTime);
            editor.apply();
        }
        return isChecked;
    }

    /**
     * Reads the whole response body whatever the status code. A cancel or an IOException yields an
     * empty string; any other exception falls through and returns whatever had been read.
     */
    private String readJSONData(HttpClient conn, String strPath) {
        StringBuffer result = new StringBuffer();
        InputStream is = null;

        try {
            if (bLoadCancel) {
                return "";
            }
            GLogger.i("theme", strPath);
            HttpGet httpget = new HttpGet(strPath);
            HttpResponse response = conn.execute(httpget);
            is = response.getEntity().getContent();
            byte[] bytes = new byte[BUFFER_SIZE];
            int readCount = -1;
            int totalCount = 0;
            while ((readCount = is.read(bytes)) != -1) {
                if (bLoadCancel) {
                    return "";
                }

                result.append(new String(bytes, 0, readCount, "UTF-8"));

                totalCount += readCount;
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeSilently(is);
        }
        GLogger.i("theme", result.toString());
        return result.toString();
    }

    /**
     * Downloads one entry on the caller's thread, with no cancellation. It returns 1 when a
     * decodable image is already present or the download completes, and 0 for a null entry, a path
     * outside the template folder, no network, a non-200 status or an I/O failure.
     */
    public int simpleDownload(final ThemeXMLStruct struct){

        if(null == struct){
            return 0;
        }

        final String strFileUrl = struct.getUrlPrefix() + struct.getSmall();
        final String strFilePath = THEME_TEMPLATE_SAVE_PATH + "/" + ShareModuleUtil.getNewThemeFileName(struct.getSmall());

        if (!isInTemplateFolder(strFilePath)) {
            return 0;
        }

        File file = new File(strFilePath);
        if (file.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the bounds are decoded. BitmapFactory leaves outWidth and outHeight at -1 when
            // the file cannot be decoded, and such a file is deleted and fetched again.
            BitmapFactory.decodeFile(strFilePath, options);
            boolean isEffective = options.outWidth != -1 && options.outHeight != -1;
            if (isEffective) {
                return 1;
            } else {
                if (!file.delete()) {
                    GLogger.e(TAG, "Delete file failed!" + strFilePath);
                }
            }
        }

        HttpClient conn = getConnection();

        if (null == conn) {
            return 0;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            HttpGet httpget = new HttpGet(strFileUrl);
            HttpResponse response = conn.execute(httpget);
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return 0;
            }
            is = response.getEntity().getContent();
            File file1 = new File(strFilePath);
            if (!file1.exists()) {
                if (!file1.createNewFile()) {
                    GLogger.e(TAG, "Create new file failed!" + strFilePath);
                }
            }
            os = new FileOutputStream(file1);
            byte[] tmp = new byte[1024 * 4];
            int k = -1;
            while ((k = is.read(tmp)) != -1) {
                os.write(tmp, 0, k);
            }
            is.close();
            os.flush();
            os.close();
        } catch (IOException e) {
            e.printStackTrace();
            Util.closeSilently(is);
            Util.closeSilently(os);
            File file1 = new File(strFilePath);
            if (file1.exists()) {
                if (!file1.delete()) {
                    GLogger.w("", "Delete file failed!");
                }
            }
            return 0;
        }

        return 1;
    }

    /**
     * Takes the head of the queue under the same monitor as the writers, so no two workers receive
     * the same entry; null ends the caller's loop.
     */
    private ThemeXMLStruct getNextData() {
        ThemeXMLStruct struct = null;

        synchronized (this) {
            if (null == mDownloadList || mDownloadList.size() == 0) {
                return null;
            }

            struct = mDownloadList.get(0);
            mDownloadList.remove(struct);
        }

        return struct;
    }

    /**
     * Returns 0 when there is no active network, 3 when the active network's extra info contains
     * "wap" in any case, 1 when mobile is disconnected, and 2 otherwise. States other than
     * DISCONNECTED, such as CONNECTING, count as up. For example, Wi-Fi connected with mobile
     * disconnected gives 1, and mobile connected gives 2 whatever the Wi-Fi state. Both
     * disconnected gives 0 even while some other network is active.
     */
    public int currentNetType() {
        try {
            ConnectivityManager ConnMan = (ConnectivityManager) mContext.getSystemService
                    (Context.CONNECTIVITY_SERVICE);

            if (ConnMan == null) {
                return 0;
            }

            if (ConnMan.getActiveNetworkInfo() == null) {
                return 0;
            }

            NetworkInfo.State mobile = NetworkInfo.State.DISCONNECTED;
            // getNetworkInfo returns null for a network type the device does not support; mobile
            // is then treated as disconnected.
            NetworkInfo mobileInfo = ConnMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mobileInfo != null) {
                mobile = mobileInfo.getState();
            }
            // If the Wi-Fi info is null, this throws NullPointerException, which the catch turns
            // into 0.
            NetworkInfo.State wifi = ConnMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

            String strProxy = ConnMan.getActiveNetworkInfo().getExtraInfo();
            if (null != strProxy && strProxy.toLowerCase(Locale.ENGLISH).contains("wap")) {
                return 3;
            }

            if (mobile.toString().toUpperCase(Locale.ENGLISH).equals("DISCONNECTED") && wifi.toString().toUpperCase(Locale.ENGLISH).equals("DISCONNECTED")) {
                return 0;
            } else if (mobile.toString().toUpperCase(Locale.ENGLISH).equals("DISCONNECTED")) {
                return 1;
            } else {
                return 2;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Returns the live queue itself, the same object the workers take entries from under this
     * instance's monitor.
     */
    public List<ThemeXMLStruct> getDownloadList() {
        return mDownloadList;
    }

    /**
     * Affects only getModel downloads; the worker pool is stopped with stop.
     */
    public void cancelThread() {
        bCancelThread = true;
    }

    /**
     * Call after the queue has been filled; this also sets the handler used for every worker
     * report. Slots holding a running, unstopped worker are left alone, so calling go again does
     * not start duplicates.
     */
    public void go(final Handler parentHandle) {
        mParentHandler = parentHandle;

        for (int i = 0; i < THREAD_COUNT; ++i) {
            ThemeThread thread = mThreads[i];

            // a stopped worker may still be alive inside its download; it leaves its loop without taking more
            if (!thread.isAlive() || !thread.bDownload) {
                // A Thread can be started only once, so a finished or stopped worker is replaced
                // by a new one, while one never started is reused.
                if (thread.getState() != Thread.State.NEW) {
                    mThreads[i] = new ThemeThread();
                    thread = mThreads[i];
                }

                thread.start();
            }
        }
    }

    /**
     * Workers that have already finished are skipped. Clearing bCurrentDownload makes download
     * abort within one buffer and delete the partial file, and clearing bDownload ends the
     * worker's loop.
     */
    public void stop() {
        for (int i = 0; i < THREAD_COUNT; ++i) {
            ThemeThread thread = mThreads[i];
            ThemeXMLStruct struct = thread.getCurrentStruct();

            if (thread.isAlive()) {
                thread.bCurrentDownload = false;
                thread.bDownload = false;

                // The entry goes back at index 0, so the next go downloads it first.
                if (null != struct) {
                    synchronized (this) {
                        mDownloadList.add(0, struct);
                    }
                }
            }
        }
    }
}
