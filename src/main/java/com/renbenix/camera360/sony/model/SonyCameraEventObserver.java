/*
 * Runs a background polling loop against the camera's event API and turns each reply into cached
 * state, shared parameter updates and listener callbacks. start() launches a thread that calls
 * mRemoteApi.getEvent repeatedly, sorts the reply by error code, then runs the find* parsers, each
 * of which reads one fixed slot of the reply's "result" array. Values that differ from the cached
 * fields are stored and passed to fire* methods, which post the callback to the Activity's UI
 * thread. Several parsers also write current and candidate values into the SonyCameraParameters
 * singleton. The flag mWhileEventMonitoring and the counter mMonitorGeneration tie start(), stop()
 * and the polling thread together, so that only the newest thread keeps running and clears the
 * flag.
 */
package com.renbenix.camera360.sony.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.sony.SonyCameraParameters;
import com.renbenix.camera360.sony.utils.SimpleHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SonyCameraEventObserver {

    private static final String TAG = SonyCameraEventObserver.class.getSimpleName();

    private Activity mActivity;
    private SonyRemoteApi mRemoteApi;

    private ChangeListener mListener;

    /**
     * Volatile because stop() writes it from a caller thread without the lock while the polling
     * thread reads it at every loop check.
     */
    private volatile boolean mWhileEventMonitoring = false;
    /**
     * Incremented by each successful start(); each polling thread captures its own value and runs
     * only while it still matches. For example, start() sets 1, stop() is called, then start()
     * sets 2 before thread 1 rechecks; thread 1 sees 1 != 2 and exits without clearing the flag
     * that thread 2 relies on.
     */
    private volatile int mMonitorGeneration = 0;
    /**
     * Written as a side effect of findStillPictureSize and read right after it in the same loop
     * pass, when the still-size change is fired; both happen on the polling thread.
     */
    private boolean mStillSizeCheckAvailability;

    /**
     * This and the following cached values are written only by the polling thread and compared
     * against each reply to detect changes; the public getters read them from other threads
     * without locking.
     */
    private boolean mLiveviewStatus;
    /**
     * Starts at 0, and findLiveviewOrientation returns this cached value when slot 4 is absent, so
     * a missing entry never looks like a change.
     */
    private int mLiveviewOrientation;
    private int mZoomPosition;
    private String mCameraStatus;
    private String mShootMode;
    private String mStillSize;
    private String mFocusMode;
    private String mFNumber;
    private String mPostViewSize;
    /**
     * Default used by findTouchAFPosition when slot 34 is absent.
     */
    private boolean mTFCurrentSet = false;

    /**
     * Both arguments are checked up front, so a null fails here with IllegalArgumentException
     * rather than later on the polling thread.
     */
    public SonyCameraEventObserver(Context context, SonyRemoteApi apiClient) {
        super();
        if (context == null) {
            throw new IllegalArgumentException("context is null.");
        }
        if (apiClient == null) {
            throw new IllegalArgumentException("apiClient is null.");
        }
        // The cast throws ClassCastException for any Context that is not an Activity; the Activity
        // is needed for runOnUiThread in every fire* method.
        mActivity = (Activity) context;
        mRemoteApi = apiClient;
    }

    /**
     * リスナーをクリアします。<br>
     */
    public void clearEventChangeListener() {
        // Callbacks already posted to the UI thread read mListener only when they run, so after
        // this they find null and drop their event.
        mListener = null;
    }

    /**
     * 保持しているカメラのステータスを取得します。<br>
     *
     * @return カメラのステータス。接続されていない場合・未取得の場合はnullを返します。<br>
     */
    public String getCameraStatus() {
        return mCameraStatus;
    }

    /**
     * 保持しているLiveviewのステータスを取得します。<br>
     *
     * @return Liveviewのステータス。未取得の場合はfalseを返します。<br>
     */
    public boolean getLiveviewStatus() {
        return mLiveviewStatus;
    }

    /**
     * 保持しているShootModeを取得します。<br>
     *
     * @return ShootMode。接続されていない場合・未取得の場合はnullを返します。<br>
     */
    public String getShootMode() {
        return mShootMode;
    }

    /**
     * 保持しているZoomPositionを取得します。<br>
     *
     * @return ZoomPosition。接続されていない場合・未取得の場合は0を返します。<br>
     */
    public int getZoomPosition() {
        return mZoomPosition;
    }

    /**
     * Turns false as soon as stop() runs, even though the polling thread may still be blocked
     * inside getEvent and can still deliver callbacks from that reply.
     */
    public boolean isStarted() {
        return mWhileEventMonitoring;
    }

    /**
     * リスナーを登録します。<br>
     *
     * @param listener
     */
    public void setEventChangeListener(ChangeListener listener) {
        // The fire* runnables read this field when they run, not when they are posted, so a
        // listener set after an event was queued still receives that event.
        mListener = listener;
    }

    /**
     * getEventを実行し、カメラの状態監視を開始します。<br>
     * getEventのレスポンスでカメラ状態に変化があったことを検知した場合は, リスナに通知します。 <br>
     * 以下の場合、カメラ状態監視（getEvent実行）は終了します。<br>
     * ・別スレッドでstop()メソッドが実行された場合<br>
     * ・getEvent実行結果でエラーが返ってきた場合 (カメラとの接続が切れた場合を含む)<br>
     *
     * @return 連続getEvent処理を開始した場合はtrue、すでに開始済みのため何もしなかった場合はfalse<br>
     */
    public synchronized boolean start() {
        // 実行中の場合はスルー
        if (mWhileEventMonitoring) {
            Log.w(TAG, "start() already starting.");
            return false;
        }

        // Setting the flag inside this synchronized method, before the thread starts, makes a
        // concurrent start() see it and return false.
        mWhileEventMonitoring = true;
        final int generation = ++mMonitorGeneration;
        // invoking getEvent in loop.
        new Thread() {

            @Override
            public void run() {
                Log.d(TAG, "start() exec.");

                // Becomes false only after a reply passes error handling and every parser; retries
                // through continue keep it true, so the next request is made again with long
                // polling off.
                boolean isFirstResponse = true;
                // Re-evaluated after every continue, so stop() or a newer start() is noticed
                // between requests but not during one.
                loop: while (mWhileEventMonitoring && generation == mMonitorGeneration) {
                    try {
                        JSONObject replyJson = null;

                        // 初回以外はロングポーリング実行
                        replyJson = mRemoteApi.getEvent(isFirstResponse ? false : true);
                        int errorCode = findErrorCode(replyJson);

                        Log.d(TAG, "getEvent errorCode: " + errorCode);

                        // Code 0 goes on to parsing, 2 re-polls at once, 40402 waits five seconds
                        // and re-polls, and 1, 12 or any other value ends the loop.
                        switch (errorCode) {
                            case 0:
                                // no error.
                                break;
                            // Retries with no delay and skips the isFirstResponse update below.
                            case 2:
                                // ignore and retry.
                                continue;
                            case 40402:
                                // 5秒待ってリトライする
                                try {
                                    // The interruption is swallowed and the loop continues, and
                                    // stop() does not shorten this wait, so monitoring can take
                                    // over five seconds to end after stop().
                                    Thread.sleep(5 * 1000);
                                } catch (InterruptedException e) {
                                    // ignore.
                                }
                                continue;
                            case 1:
                            case 12:
                                // stop monitoring.
                                break loop;
                            default:
                                Log.w(TAG, "SimpleCameraEventObserver: Unexpected error: " + errorCode);
                                break loop;
                        }

                        // パース処理
                        List<String> availableApis = findAvailableApiList(replyJson);
                        // No cached list exists, so any non-empty API list is posted on every
                        // reply, even when it is unchanged.
                        if (!availableApis.isEmpty()) {
                            fireApiListModifiedListener(availableApis);
                        }
                        String cameraStatus = findCameraStatus(replyJson);
                        // A null value means the slot was absent or held another type; only a real
                        // change is stored and posted.
                        if (cameraStatus != null && !cameraStatus.equals(mCameraStatus)) {
                            mCameraStatus = cameraStatus;
                            fireCameraStatusChangeListener(cameraStatus);
                        }
                        Boolean status = findLiveviewStatus(replyJson);
                        // The equals call autoboxes the primitive mLiveviewStatus, so the
                        // comparison is by value.
                        if (status != null && !status.equals(mLiveviewStatus)) {
                            mLiveviewStatus = status;
                            fireLiveviewStatusChangeListener(status);
                        }

                        // findShootMode writes the shoot mode and its candidates into
                        // SonyCameraParameters on every reply that carries slot 21, even when no
                        // change is fired here.
                        String shootModeCurrent = findShootMode(replyJson);

                        if (shootModeCurrent != null && !shootModeCurrent.equals(mShootMode)) {
                            mShootMode = shootModeCurrent;
                            fireShootModeChangeListener(shootModeCurrent);
                        }

                        int zoomPos = findZoomInformation(replyJson);
                        // -1 is the parser's sentinel for no zoom entry. Any other value is stored
                        // and posted on each reply that carries it, changed or not. Only zoomPos
                        // reaches the listener, because the fire method ignores the three zeros.
                        if (zoomPos != -1) {
                            mZoomPosition = zoomPos;
                            fireZoomInformationChangeListener(0, 0, zoomPos, 0);
                        }

                        // 获取照片URL
                        String imageUrl = findTakePictureUrl(replyJson);
                        if (!TextUtils.isEmpty(imageUrl)) {
                            // 撮影処理中の場合は監視スレッドを終了する
                            if (mListener != null && !mListener.getPictureStatusIdle()) {
                                // Leaving the loop here resets mWhileEventMonitoring at the end
                                // of run(), so start() can be called again. The picture at this
                                // URL is not fetched.
                                break loop;
                            }
                            // Called directly on the polling thread rather than posted, so the
                            // listener runs this off the UI thread and before the download starts.
                            firePictureTakenOrientationRest();

                            try {
                                // The download is synchronous on the polling thread, so the next
                                // getEvent waits until it finishes or fails.
                                byte[] datas = SimpleHttpClient.getUrlContentToByte(imageUrl);
                                if (datas == null || datas.length == 0) {
                                    fireTakePictureFailListener();
                                } else {
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    // Only the image header is read: the decode fills outWidth and
                                    // outHeight without allocating a bitmap, and leaves them at -1
                                    // when the bytes cannot be decoded.
                                    options.inJustDecodeBounds = true;
                                    BitmapFactory.decodeByteArray(datas, 0, datas.length, options);
                                    SizeInfo sizeInfo = new SizeInfo(options.outWidth, options.outHeight);

                                    firePictureTakenListener(datas, sizeInfo);
                                }
                            } catch (Exception e) {
                                fireTakePictureFailListener();
                            } finally {
                                // Posted after the taken or fail callback, so on the UI thread the
                                // post-taken callback always runs after that outcome.
                                firePicturePostTakenListener();
                            }
                        }

                        // Compared against the cache; a missing slot 4 returns the cached value,
                        // so no change is fired for it.
                        int orientation = findLiveviewOrientation(replyJson);
                        if (orientation != mLiveviewOrientation) {
                            mLiveviewOrientation = orientation;
                            fireLiveviewOrientationChangeListener(orientation);
                        }

                        // findStillPictureSize refreshes mStillSizeCheckAvailability first, so the
                        // callback gets the current flag. A change in that flag alone, with the
                        // same aspect and size, fires nothing.
                        String stillSize = findStillPictureSize(replyJson);
                        if (stillSize != null && !stillSize.equals(mStillSize)) {
                            mStillSize = stillSize;
                            fireStillSizeChangeListener(mStillSize, mStillSizeCheckAvailability);
                        }

                        // Null comes back when slot 28 is absent or holds another type, so neither
                        // case fires.
                        String focusMode = findFocusMode(replyJson);
                        if (focusMode != null && !focusMode.equals(mFocusMode)) {
                            mFocusMode = focusMode;
                            fireFocusModeChangeListener(mFocusMode);
                        }

                        // An absent slot 27 returns the cached mFNumber, which equals itself, so
                        // no change is fired.
                        String fnumber = findFNumber(replyJson);
                        if (fnumber != null && !fnumber.equals(mFNumber)) {
                            mFNumber = fnumber;
                            fireFnumberChangeListener(mFNumber);
                        }


                        // Set only after a reply has passed every parser without throwing.
                        isFirstResponse = false;
                    } catch (IOException e) {
                        // getEvent: ioexception (SocketTimeoutException ...)
                        Log.d(TAG, "getEvent timeout by client trigger.");
                        // This break leaves the while loop, not the switch, so a timeout or
                        // dropped connection ends monitoring.
                        break;
                    } catch (JSONException e) {
                        // Thrown by any parser, for example when "result" is missing or a slot has
                        // the wrong JSON type, and it ends monitoring.
                        Log.w(TAG, "getEvent: JSON format error. " + e.getMessage());
                        break;
                    }
                }
                Log.d(TAG, "getEvent thread end.");
                // Takes the same lock as start(), so the reset cannot interleave with a new
                // start(). The generation check keeps an outdated thread from clearing the flag of
                // a newer run.
                synchronized (SonyCameraEventObserver.this) {
                    if (generation == mMonitorGeneration) {
                        mWhileEventMonitoring = false;
                    }
                }
            }
        }.start();
        return true;
    }

    /**
     * getEvent実行を停止します。<br>
     * 実行中のgetEventの通信処理は中断されず、次のループで監視が終了します。<br>
     */
    public void stop() {
        // Not synchronized and does not change the generation; a reply already in flight is still
        // parsed, and its callbacks can still fire.
        mWhileEventMonitoring = false;
    }

    /**
     * レスポンスのエラーコードを取得します。<br>
     *
     * @param replyJson
     * @return エラーコード。エラーがない場合は0<br>
     * @throws JSONException
     */
    private static int findErrorCode(JSONObject replyJson) throws JSONException {
        // Returns the first element of the "error" array, for example {"error":[12]} gives 12, or
        // 0 when there is no "error" key; a non-array "error" throws JSONException and ends the
        // loop.
        return replyJson.has("error") ? replyJson.getJSONArray("error")
                .getInt(0) : 0;
    }

    /**
     * レスポンスから利用可能なAPIの一覧を取得します。<br>
     *
     * @param replyJson
     * @return APIの一覧。取得されなかった場合は空のリスト<br>
     * @throws JSONException
     */
    private static List<String> findAvailableApiList(JSONObject replyJson) throws JSONException {
        // Reads slot 0 of "result". isNull is also true for an index past the end of the array, so
        // a short reply counts as no result.
        JSONObject resultsObj = null;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");
        List<String> availableApiList = new ArrayList<String>();
        if (!resultArrayJson.isNull(0)) {
            resultsObj = resultArrayJson.getJSONObject(0);
        } else {
            // no result.
            return availableApiList;
        }

        String type = resultsObj.getString("type");
        // A different type returns the empty list, and the caller posts nothing for an empty list.
        if (!"availableApiList".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (0: AvailableApiList) " + type);
            return availableApiList;
        }

        JSONArray names = resultsObj.getJSONArray("names");
        for (int i = 0; i < names.length(); i++) {
            availableApiList.add(names.getString(i));
        }

        return availableApiList;
    }

    /**
     * Reads slot 1 and returns null when it is absent or of another type; getString throws if the
     * "cameraStatus" key is missing.
     */
    private static String findCameraStatus(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");
        // /cameraStatus
        String cameraStatus = null;
        if (!resultArrayJson.isNull(1)) {
            resultsObj = resultArrayJson.getJSONObject(1);
        } else {
            // no result.
            return cameraStatus;
        }
        String type = resultsObj.getString("type");
        if (!"cameraStatus".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (1: CameraStatus) " + type);
            return cameraStatus;
        }

        cameraStatus = resultsObj.getString("cameraStatus");
        return cameraStatus;
    }

    /**
     * Reads slot 3 and returns a nullable Boolean, so absent or mismatched entries can be told
     * apart from false.
     */
    private static Boolean findLiveviewStatus(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        Boolean liveviewStatus = null;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        // /liveviewStatus
        if (!resultArrayJson.isNull(3)) {
            resultsObj = resultArrayJson.getJSONObject(3);
        } else {
            // no result.
            return liveviewStatus;
        }
        String type = resultsObj.getString("type");
        if (!"liveviewStatus".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (3: LiveviewStatus) " + type);
            return liveviewStatus;
        }

        liveviewStatus = resultsObj.getBoolean("liveviewStatus");
        return liveviewStatus;
    }

    /**
     * Reads slot 19 and stores the current size under "post-view". When candidates exist, it
     * stores them comma-joined under "post-view-values", for example ["2M","Original"] gives
     * "2M,Original". When the candidate list is missing, the JSONException is swallowed and
     * "post-view-values" keeps its earlier value.
     */
    private static String findPostViewSize(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        String postviewImageSize = null;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        // /postviewImageSize
        if (!resultArrayJson.isNull(19)) {
            resultsObj = resultArrayJson.getJSONObject(19);
        } else {
            // no result.
            return postviewImageSize;
        }
        String type = resultsObj.getString("type");
        if (!"postviewImageSize".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (19: postviewImageSize) " + type);
            return null;
        }

        postviewImageSize = resultsObj.getString("currentPostviewImageSize");

        SonyCameraParameters.getInstance().set("post-view", postviewImageSize);

        try {
            JSONArray supportedCandidates = resultsObj.getJSONArray("postviewImageSizeCandidates");
            int len = supportedCandidates.length();
            if (len > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    sb.append(supportedCandidates.getString(i)).append(",");
                }
                // Removes the trailing comma the loop appends; the len > 0 guard ensures the
                // buffer is not empty.
                sb.deleteCharAt(sb.length() - 1);
                SonyCameraParameters.getInstance().set("post-view-values", sb.toString());
            }
        } catch (JSONException e) {
            // ignore.
        }

        return postviewImageSize;
    }

    /**
     * Reads slot 21 and writes "shoot-mode" plus the comma-joined candidates into the shared
     * parameters, using the same pattern as the postview parser.
     */
    private static String findShootMode(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        String shootMode = null;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        // /shootMode
        if (!resultArrayJson.isNull(21)) {
            resultsObj = resultArrayJson.getJSONObject(21);
        } else {
            // no result.
            return shootMode;
        }
        String type = resultsObj.getString("type");
        if (!"shootMode".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (21: ShootMode) " + type);
            return null;
        }

        shootMode = resultsObj.getString("currentShootMode");

        SonyCameraParameters.getInstance().set("shoot-mode", shootMode);

        try {
            JSONArray supportedCandidates = resultsObj.getJSONArray("shootModeCandidates");

            int len = supportedCandidates.length();
            if (len > 0) {
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < len; i++) {
                    sb.append(supportedCandidates.getString(i)).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                SonyCameraParameters.getInstance().set("shoot-mode-values", sb.toString());
            }
        } catch (JSONException e) {
            // ignore.
        }

        return shootMode;
    }

    /**
     * Reads slot 4. It is an instance method because it falls back to the cached
     * mLiveviewOrientation when the slot is absent. An entry of another type returns 0, which the
     * caller compares like any other value.
     */
    private int findLiveviewOrientation(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        int liveviewOrientation = mLiveviewOrientation;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        // /liveviewOrientation
        if (!resultArrayJson.isNull(4)) {
            resultsObj = resultArrayJson.getJSONObject(4);
        } else {
            // no result.
            return liveviewOrientation;
        }

        String type = resultsObj.getString("type");
        if (!"liveviewOrientation".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (2: zoomInformation) " + type);
            return 0;
        }

        liveviewOrientation = resultsObj.getInt("liveviewOrientation");
        return liveviewOrientation;
    }

    /**
     * Reads slot 2 and returns -1 when the entry is absent or of another type; getInt throws when
     * "zoomPosition" is missing.
     */
    private static int findZoomInformation(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        int zoomPosition = -1;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        // /getEvent[2] zoomInformation
        if (!resultArrayJson.isNull(2)) {
            resultsObj = resultArrayJson.getJSONObject(2);
        } else {
            // no result.
            return zoomPosition;
        }

        String type = resultsObj.getString("type");
        if (!"zoomInformation".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (2: zoomInformation) " + type);
            return zoomPosition;
        }

        zoomPosition = resultsObj.getInt("zoomPosition");
        return zoomPosition;
    }

    /**
     * Slot 5 holds an array rather than an object; only its first object and that object's first
     * URL are read. Every no-picture path returns "".
     */
    private String findTakePictureUrl(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        JSONArray resultsArrayJson;

        String takePictureUrl = "";
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        // /getEvent[5] TakePicture
        if (!resultArrayJson.isNull(5)) {
            // getJSONArray throws if slot 5 is a plain object, which ends monitoring.
            resultsArrayJson = resultArrayJson.getJSONArray(5);
        } else {
            // no result.
            return takePictureUrl;
        }

        if (!resultsArrayJson.isNull(0)) {
            resultsObj = resultsArrayJson.getJSONObject(0);
        } else {
            // no result.
            return takePictureUrl;
        }

        String type = resultsObj.getString("type");
        if (!"takePicture".equals(type)) {
            Log.w(TAG, "Event reply: Illegal Index (5: takePicture) " + type);
            return takePictureUrl;
        }

        JSONArray shootUrlArray = resultsObj.getJSONArray("takePictureUrl");
        if (!shootUrlArray.isNull(0)) {
            takePictureUrl = shootUrlArray.getString(0);
        }

        return takePictureUrl;
    }

    // 静止画サイズを取得
    private String findStillPictureSize(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        String currentAspect;
        String currentSize;

        if (!resultArrayJson.isNull(14)) {
            resultsObj = resultArrayJson.getJSONObject(14);
            String type = resultsObj.getString("type");
            if (!"stillSize".equals(type)) {
                Log.w(TAG, "Event reply: Illegal Index (14: stillSize) " + type);
                return null;
            }
            currentAspect = resultsObj.getString("currentAspect");
            currentSize = resultsObj.getString("currentSize");
            mStillSizeCheckAvailability = resultsObj.getBoolean("checkAvailability");
        } else {
            // no result.
            return null;
        }
        return currentAspect + " " + currentSize;
    }

    /**
     * Reads slot 27 and writes "fnumber" to the shared parameters. A slot of another type returns
     * null, and the caller then fires nothing.
     */
    private String findFNumber(JSONObject replyJson) throws JSONException {
        JSONArray resultArrayJson = replyJson.getJSONArray("result");
        JSONObject json;
        String currentFnumber = null;
        if (!resultArrayJson.isNull(27)) {
            json = resultArrayJson.getJSONObject(27);
            String type = json.getString("type");
            if (!("fNumber".equals(type))) {
                return currentFnumber;
            }
            currentFnumber = json.getString("currentFNumber");

            SonyCameraParameters parameters = SonyCameraParameters.getInstance();
            parameters.set("fnumber", currentFnumber);
            try {
                JSONArray revJson = json.getJSONArray("fNumberCandidates");
                // Without candidates "fnumber-values" keeps its earlier value, while "fnumber" was
                // already updated above.
                StringBuffer sb = new StringBuffer();
                boolean first = true;
                // The first flag puts commas only between entries, for example ["2.8","4.0"] gives
                // "2.8,4.0"; an empty candidate array writes "".
                for (int i = 0; i < revJson.length(); i++) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(",");
                    }
                    sb.append(revJson.getString(i));
                }
                parameters.set("fnumber-values", sb.toString());
                Log.i("test", "支持的F ：" + sb.toString());
            } catch (Exception e) {
            }
        } else {
            // no result.
            return mFNumber;
        }
        return currentFnumber;
    }

    /**
     * Reads slot 28 and returns null whenever the slot is absent or of another type.
     * "focus-mode-values" is written only when at least one candidate exists.
     */
    private String findFocusMode(JSONObject replyJson) throws JSONException {
        JSONArray resultArrayJson = replyJson.getJSONArray("result");

        JSONObject json;
        String type;
        String focusModeCurrent = null;
        if (!resultArrayJson.isNull(28)) {
            json = resultArrayJson.getJSONObject(28);
            type = json.getString("type");
            if ("focusMode".equals(type)) {
                focusModeCurrent = json.getString("currentFocusMode");

                SonyCameraParameters.getInstance().set("focus-mode", focusModeCurrent);

                try {
                    JSONArray revJson = json.getJSONArray("focusModeCandidates");
                    int len = revJson.length();
                    if (len > 0) {
                        StringBuffer sb = new StringBuffer();
                        boolean first = true;
                        for (int i = 0; i < len; i++) {
                            if (first) {
                                first = false;
                            } else {
                                sb.append(",");
                            }
                            sb.append(revJson.getString(i));
                        }
                        Log.i("test", "focusModeList:" + sb.toString());
                        SonyCameraParameters.getInstance().set("focus-mode-values", sb.toString());
                    }
                } catch (JSONException e) {
                    // ignore.
                }
            }
        }
        return focusModeCurrent;
    }

    /**
     * Reads slot 34. An absent slot returns the cached mTFCurrentSet, and an entry of another type
     * returns false.
     */
    private boolean findTouchAFPosition(JSONObject replyJson) throws JSONException {
        JSONObject resultsObj;
        JSONArray resultArrayJson = replyJson.getJSONArray("result");
        boolean currentSet = mTFCurrentSet;

        // /getEvent[34] touchAFPosition
        if (!resultArrayJson.isNull(34)) {
            resultsObj = resultArrayJson.getJSONObject(34);
        } else {
            // no result.
            return currentSet;
        }

        String type = resultsObj.getString("type");
        if (!"touchAFPosition".equals(type)) {
            return false;
        }

        currentSet = resultsObj.getBoolean("currentSet");
        return currentSet;
    }

    // ----------------------- オブザバーバ通知-----------------------------//
    private void fireApiListModifiedListener(final List<String> availableApis) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onApiListModified(availableApis);
                }
            }
        });
    }

    /**
     * The byte array goes to the UI-thread callback, and this class keeps no other reference to
     * it.
     */
    private void firePictureTakenListener(final byte[] datas, final SizeInfo sizeInfo) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSonyPictureTaken(datas, sizeInfo);
                }
            }
        });
    }

    /**
     * Unlike the other fire* methods this one calls the listener synchronously on the calling
     * thread, which here is the polling thread.
     */
    private void firePictureTakenOrientationRest() {
        if (mListener != null) {
            mListener.notifyTakePictureOrientationRest();
        }
    }


    private void firePicturePostTakenListener() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSonyPicturePostTaken();
                }
            }
        });
    }

    private void fireTakePictureFailListener() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onSonyTakePictureFail();
                }
            }
        });
    }

    private void fireCameraStatusChangeListener(final String cameraStatus) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onCameraStatusChanged(cameraStatus);
                }
            }
        });
    }

    private void fireLiveviewStatusChangeListener(final boolean status) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLiveviewStatusChanged(status);
                }
            }
        });
    }

    /**
     * Only zoomPosition reaches the listener; the other three parameters are carried in but not
     * forwarded.
     */
    private void fireZoomInformationChangeListener(final int zoomIndexCurrentBox,
                                                   final int zoomNumberBox, final int zoomPosition,
                                                   final int zoomPositionCurrentBox) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onZoomPositionChanged(zoomPosition);
                }
            }
        });
    }

    private void fireLiveviewOrientationChangeListener(final int liveviewOrientation) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onLiveViewOrientationChanged(liveviewOrientation);
                }
            }
        });
    }

    private void firePostViewSizeChangeListener(final String postViewSize) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onPostViewSizeChanged(postViewSize);
                }
            }
        });
    }

    private void fireStillSizeChangeListener(final String stillSize, final boolean checkAvailability) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStillSizeChanged(stillSize, checkAvailability);
                }
            }
        });
    }

    private void fireFocusModeChangeListener(final String focusMode) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFocusModeChanged(focusMode);
                }
            }
        });
    }

    private void fireFnumberChangeListener(final String fnumber) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onFNumberChanged(fnumber);
                }
            }
        });
    }

    private void fireShootModeChangeListener(final String shootMode) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onShootModeChanged(shootMode);
                }
            }
        });
    }

    private void fireTouchAFCurrentSetListener(final boolean currentSet) {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onTouchAFPositionSetChanged(currentSet);
                }
            }
        });
    }

    /**
     * Most methods are invoked through runOnUiThread. getPictureStatusIdle and
     * notifyTakePictureOrientationRest are invoked directly on the polling thread, and their
     * implementations must allow for that.
     */
    public interface ChangeListener {
        public void onApiListModified(List<String> apiList);

        public void onSonyCameraOpenFail(IOException e);

        public void onSonyCameraOpen();

        public void notifyTakePictureOrientationRest();

        public void onSonyPicturePostTaken();

        public void onSonyPictureTaken(byte[] datas, SizeInfo sizeInfo);

        public void onSonyTakePictureFail();

        /**
         * Called on the polling thread before a picture is fetched. Returning false ends
         * monitoring at once and resets the started flag.
         */
        public boolean getPictureStatusIdle();

        public void onCameraStatusChanged(String status);

        public void onLiveviewStatusChanged(boolean status);

        public void onZoomPositionChanged(int zoomPosition);

        public void onLiveViewOrientationChanged(int degree);

        public void onShootModeChanged(String shootMode);

        public void onFNumberChanged(String fNumber);

        public void onFocusModeChanged(String currentFocusMode);

        public void onTouchAFPositionSetChanged(boolean currentSet);

        public void updatePreviewScale(float scale);

        public void onFocusResult(boolean isMovingLastResult);

        public void onPostViewSizeChanged(String current);

        public void onStillSizeChanged(String current, boolean checkAvailability);

        public void updateSonyTopBarView();
    }

    /**
     * Declares four parameterless callbacks, start, end, success and fail; nothing in this class
     * invokes them.
     */
    public interface FNumberSetInterface {
        public void success();

        public void fail();

        public void start();

        public void end();
    }
}
