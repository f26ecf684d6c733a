/*
 * Caches message-center messages and per-user order status changes in SharedPreferences, and
 * merges server responses into them. update builds a signed parameter map and request sends it. On
 * success, handleOrderMessages merges new order messages by logic, and handlePGMessages drops
 * expired and user-deleted messages, raises the unread count for new or newer-version ones, and
 * stores the rest before the version is saved. refreshLocalMsg reads the cache back, prunes
 * expired entries, sorts them and keeps only messages Interaction validates, then resets the
 * unread count from them. setContext must run first, because both preference files are opened from
 * the stored context.
 */
package com.renbenix.camera360.mycenter;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.camera360.adv.interaction.Interaction;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.order.event.OnOrderStatusChangedEvent;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import mineRio.Android.Camera360.RemoteConstants;

public class PGMessageManager {
    private static final String TAG = PGMessageManager.class.getSimpleName();
    private static final String PREFERENCE_NAME = "msg_center";
    private static final String KEY_MSG = "msg_json";
    private static final String KEY_DELETED_MSG = "deleted_msg";
    private static final String KEY_VERSION = "msg_version";
    private static final String KEY_NEW_MSG_COUNT = "new_msg_count";
    private static final String KEY_NOT_AVAILABLE_MSG = "not_available_msg_json";
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String SIG_SECRET_KEY = "YOUR_SIG_SECRET_KEY";
    private static final String KEY_NEW_ORDER_CHANGE_COUNT = "new_order_change_count";
    private static final String KEY_ORDER_STATE_CHANGED_LIST = "oder_state_chaged_list";
    /**
     * Created lazily by getInstance under the class lock.
     */
    private static PGMessageManager sInstance;
    private Gson mGson;
    /**
     * The request in flight; request cancels it before starting another, so only the latest
     * response is processed.
     */
    private ApiPGMessageList mApiPGMessageList;
    /**
     * General store, whose file name carries the default locale; it holds cached, deleted and
     * not-available messages, the version and the unread count.
     */
    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;
    private OnUpdateMsgResult mOnUpdateMsgResult;
    private Context mContext;
    /**
     * Store scoped to the logged-in user id, or to the bare base name when there is no user; it
     * holds order-change data.
     */
    private SharedPreferences mUserPreferences;
    private SharedPreferences.Editor mUserEditor;
    /**
     * Notified only when an asynchronous validity check started in refreshLocalMsg reports valid.
     */
    private Interaction.InteractionUpdateListener updateListener = null;

    private PGMessageManager() {
        mGson = new Gson();
    }

    /**
     * Retries initPreference once if either field is missing; false means no context has been set,
     * so callers skip their read or write.
     */
    private boolean checkPreference() {
        if (null == mPreferences || null == mEditor) {
            initPreference();
        }
        if (null == mPreferences || null == mEditor) {
            return false;
        } else {
            return true;
        }
    }

    private boolean checkUserPreference() {
        if (null == mUserPreferences || null == mUserEditor) {
            initUserPreference();
        }
        if (null == mUserPreferences || null == mUserEditor) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Prunes the deleted list so it does not grow forever: an entry is dropped once its
     * expireTime, in seconds and scaled by 1000 to compare with milliseconds, has passed. For
     * example, expireTime 100 becomes 100000 ms. The loop runs backwards so a removal does not
     * shift entries not yet visited.
     */
    private void delLocalExpiredMsg() {
        List<PGMessage> deletedMsgList = getDeletedMsgListFromPref();
        try {
            for (int index = deletedMsgList.size() - 1; index >= 0; index--) {
                PGMessage pgMessage = deletedMsgList.get(index);
                if (1000L * pgMessage.expireTime <= System.currentTimeMillis()) {
                    deletedMsgList.remove(index);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mEditor.putString(KEY_DELETED_MSG, mGson.toJson(deletedMsgList));
        mEditor.commit();
    }

    /**
     * Always returns a fresh mutable list that callers may add to; it is empty when there is no
     * store or nothing has been saved.
     */
    private List<PGMessage> getDeletedMsgListFromPref() {
        if (!checkPreference()) {
            return new ArrayList<PGMessage>();
        }
        String deletedMsgJson = mPreferences.getString(KEY_DELETED_MSG, "");
        if (TextUtils.isEmpty(deletedMsgJson)) {
            return new ArrayList<PGMessage>();
        } else {
            return mGson.fromJson(deletedMsgJson, new TypeToken<ArrayList<PGMessage>>() {
            }.getType());
        }
    }

    public static PGMessageManager getInstance() {
        synchronized (PGMessageManager.class) {
            if (null == sInstance) {
                sInstance = new PGMessageManager();
            }
            return sInstance;
        }
    }

    private List<PGMessage> getMsgListFromPref() {
        if (!checkPreference()) {
            return new ArrayList<>();
        }
        String json = mPreferences.getString(KEY_MSG, "");
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<PGMessage>();
        } else {
            return mGson.fromJson(json, new TypeToken<ArrayList<PGMessage>>() {
            }.getType());
        }
    }

    /**
     * Unlike the other readers, returns null rather than an empty list when there is no store or
     * no data, so callers must null-check.
     */
    private List<PGMessage> getUnavailableMsgListFromPref() {
        if (!checkPreference()) {
            return null;
        } else {
            String json = mPreferences.getString(KEY_NOT_AVAILABLE_MSG, "");
            if (TextUtils.isEmpty(json)) {
                return null;
            } else {
                return mGson.fromJson(json, new TypeToken<ArrayList<PGMessage>>() {
                }.getType());
            }
        }
    }

    /**
     * Keeps only "USER_ORDER_MSG" entries and dedupes them through a HashSet, which uses
     * PGOrderMessage equality on logic, so the incoming order is lost. Entries whose logic is not
     * yet saved are then appended after the saved list. For example, saved [A,B] with incoming
     * [B,C,C] gives set {B,C}, new [C] and final [A,B,C]. The stored count is the merged size, 3,
     * not the number added. The new-order flag and event fire whenever any order message arrived,
     * even if all were already saved.
     */
    private void handleOrderMessages(List<PGOrderMessage> usermsgs) {
        if (usermsgs != null) {
            if (usermsgs.size() <= 0) {
                GLogger.i(TAG, "usermsgs size <= 0");
                return;
            }
            List<PGOrderMessage> orderUsermsgs = new ArrayList<>();
            for (PGOrderMessage pgUserMessage : usermsgs) {
                if (TextUtils.equals(pgUserMessage.type, "USER_ORDER_MSG")) {
                    orderUsermsgs.add(pgUserMessage);
                }
            }
            if (orderUsermsgs.size() > 0) {
                Set<PGOrderMessage> orderSet = new HashSet<>();
                orderSet.addAll(orderUsermsgs);
                orderUsermsgs.clear();
                orderUsermsgs.addAll(orderSet);
                List<PGOrderMessage> savedOrderList = getStateChangedOrderList();
                List<PGOrderMessage> finalList = null;
                if (savedOrderList != null) {
                    int saveListCount = savedOrderList.size();
                    int newOrderMessageCount = orderUsermsgs.size();
                    List<PGOrderMessage> inList = new ArrayList<>();
                    try {
                        for (int i = 0; i < newOrderMessageCount; i++) {
                            PGOrderMessage orderMessage = orderUsermsgs.get(i);
                            int j;
                            for (j = 0; j < saveListCount; j++) {
                                if (orderMessage.logic.equals(savedOrderList.get(j).logic)) {
                                    break;
                                }
                            }
                            // The inner loop ran to the end without a break, so no saved entry has
                            // this logic.
                            if (j >= saveListCount) {
                                inList.add(orderMessage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    savedOrderList.addAll(inList);
                    finalList = savedOrderList;
                } else {
                    // With nothing saved (or no user store), the deduplicated incoming list
                    // becomes the whole saved list.
                    finalList = orderUsermsgs;
                }
                int orderUpdateCount = finalList.size();
                if (checkUserPreference()) {
                    mUserEditor.putInt(KEY_NEW_ORDER_CHANGE_COUNT, orderUpdateCount);
                    mUserEditor.putString(KEY_ORDER_STATE_CHANGED_LIST, mGson.toJson(finalList));
                    mUserEditor.commit();
                }
                CameraBusinessSettingModel.instance().addNewFlagInMyCenter(CameraBusinessSettingModel.MY_CENTER_NEW_ORDER_FLAG);
                PGEventBus.getInstance().post(new OnOrderStatusChangedEvent());
            }
        } else {
            GLogger.i(TAG, "usermsgs == null");
        }
    }

    /**
     * A null or empty response reports that same value (possibly null) to the listener and leaves
     * the cache untouched.
     */
    private void handlePGMessages(List<PGMessage> msgList) {
        if (msgList == null || msgList.size() <= 0) {
            if (null != mOnUpdateMsgResult) {
                mOnUpdateMsgResult.onSuccess(msgList);
            }
            return;
        }
        Log.i(TAG, "onResponse response.messages.size : " + msgList.size());
        List<PGMessage> availableList = new ArrayList<>();
        List<PGMessage> notAvailableList = new ArrayList<>();
        try {
            for (PGMessage msg : msgList) {
                GLogger.i(TAG, "message = " + msg.text + " logic =" + msg.logic);
                // Every incoming message is stamped with the current time; the merge below
                // overwrites this stamp with the cached time for messages already known.
                msg.receiveTime = System.currentTimeMillis();
                if (1000L * msg.expireTime <= System.currentTimeMillis()) {
                    continue;
                } else {
                    availableList.add(msg);
                }
            }
        } catch (Exception e) {
            GLogger.e(TAG, "剔除无效数据和暂时不能用数据出错");
            e.printStackTrace();
        }
        if (notAvailableList.size() > 0) {
            Log.i(TAG, "notAvailableList.size : " + notAvailableList.size());
            mEditor.putString(KEY_NOT_AVAILABLE_MSG, mGson.toJson(notAvailableList));
            mEditor.commit();
        }
        // A deleted entry hides a message with the same id unless the server version is higher. In
        // that case the message stays and the deleted entry is removed from this copy of the list.
        try {
            List<PGMessage> deletedMsgList = getDeletedMsgListFromPref();
            for (int i = deletedMsgList.size() - 1; i >= 0; i--) {
                PGMessage deletedMsg = deletedMsgList.get(i);
                int availableCount = availableList.size();
                for (int j = availableCount - 1; j >= 0; j--) {
                    PGMessage availableMsg = availableList.get(j);
                    if (TextUtils.equals(deletedMsg.id, availableMsg.id)) {
                        if (deletedMsg.version >= availableMsg.version) {
                            availableList.remove(j);
                        } else {
                            deletedMsgList.remove(i);
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            GLogger.e(TAG, "删除已经看过的消息出错");
            e.printStackTrace();
        }
        // Each available message is matched by id against the cache. A match with a higher server
        // version counts as an update; otherwise the cached read flag and receive time carry over.
        // A matched cache entry is removed so it cannot match twice. For example, cache {a v1, b
        // v1} and available {a v2, b v1, c v1} count a and c, giving 2.
        int updateCount = 0;
        List<PGMessage> localList = getMsgListFromPref();
        try {
            if (localList.size() > 0) {
                for (PGMessage availableMsg : availableList) {
                    int i = localList.size();
                    for (i = i - 1; i >= 0; i--) {
                        PGMessage localMsg = localList.get(i);
                        if (TextUtils.equals(availableMsg.id, localMsg.id)) {
                            if (availableMsg.version > localMsg.version) {
                                Log.i(TAG, "id equal verson not message:" + availableMsg.appName);
                                updateCount++;
                            } else {
                                //更新本地已读未读状态
                                availableMsg.hasReaded = localMsg.hasReaded;
                                availableMsg.receiveTime = localMsg.receiveTime;
                            }
                            localList.remove(i);
                            break;
                        }
                    }
                    // The backward search fell through to -1, so the id is not cached and the
                    // message counts as new.
                    if (i < 0) {
                        Log.i(TAG, "i < 0 message : " + availableMsg.appName);
                        updateCount++;
                    }
                }
            } else {
                // With an empty cache, every available message counts as new.
                updateCount = availableList.size();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i(TAG, "onResponse update size : " + updateCount);
        // Adds to the stored unread count rather than replacing it, and raises the new-message
        // flag in the personal center.
        if (updateCount > 0) {
            int newCount = mPreferences.getInt(KEY_NEW_MSG_COUNT, 0);
            newCount += updateCount;
            mEditor.putInt(KEY_NEW_MSG_COUNT, newCount);
            mEditor.commit();
            CameraBusinessSettingModel.instance().addNewFlagInMyCenter(CameraBusinessSettingModel.MY_CENTER_NEW_MSG_FLAG);
        }
        // Replaces the whole cache, so cached messages absent from this response are dropped.
        putMsgJson2Pref(mGson.toJson(availableList));
        if (null != mOnUpdateMsgResult) {
            mOnUpdateMsgResult.onSuccess(availableList);
        }
        GLogger.i(TAG, "数据数量: " + availableList.size());
    }

    /**
     * The file name appends Locale.toString(), so "en_US" gives "msg_centeren_US" and each locale
     * keeps its own cache. Without a context this does nothing, and checkPreference then reports
     * false.
     */
    private void initPreference() {
        if (null == mContext) {
            GLogger.e(TAG, "initPreference context is null");
            return;
        }
        Locale locale = Locale.getDefault();
        String country = locale.toString();
        mPreferences = mContext.getSharedPreferences(PREFERENCE_NAME + country, Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }

    private void putVersion2Pref(int version) {
        if (!checkPreference()) {
            return;
        }
        mEditor.putInt(KEY_VERSION, version);
        mEditor.commit();
    }

    /**
     * Listener errors and any exception thrown while processing a success both reach
     * mOnUpdateMsgResult.onError. Orders are handled before messages, and the version is saved
     * only after both finish.
     */
    private void request(Map<String, String> map) {
        if (null != mApiPGMessageList) {
            mApiPGMessageList.cancel(true);
        }
        mApiPGMessageList = new ApiPGMessageList(mContext, map);
        mApiPGMessageList.get(new AsyncResult<ApiPGMessageList.Data>() {

            @Override
            public void onError(Exception e) {
                GLogger.e(TAG, e);
                if (null != mOnUpdateMsgResult) {
                    mOnUpdateMsgResult.onError(e);
                }
            }

            @Override
            public void onSuccess(ApiPGMessageList.Data data) {
                GLogger.i(TAG, "返回：" + new Gson().toJson(data));
                try {
                    handleOrderMessages(data.usermsgs);
                    handlePGMessages(data.messages);
                    putVersion2Pref(data.version);
                } catch (Exception e) {
                    onError(e);
                }
            }
        });
    }

    /**
     * Not-available messages that have not expired are moved into the caller's list. The unread
     * count rises by their number and the new-message flag is set. Any remaining entries that have
     * expired are then removed, and the list is rewritten only if one was removed. A non-null list
     * means checkPreference succeeded, so mEditor is set here.
     */
    private void updateUnreadMsg(List<PGMessage> msgs) {
        List<PGMessage> unavailableMsgList = getUnavailableMsgListFromPref();
        if (unavailableMsgList == null || unavailableMsgList.size() <= 0) {
            return;
        }
        List<PGMessage> matured = new ArrayList<PGMessage>();
        for (PGMessage pgMessage : unavailableMsgList) {
            if ((1000L * pgMessage.expireTime) > System.currentTimeMillis()) {
                matured.add(pgMessage);
            }
        }
        if (matured.size() > 0) {
            CameraBusinessSettingModel.instance().addNewFlagInMyCenter(CameraBusinessSettingModel.MY_CENTER_NEW_MSG_FLAG);
            msgs.addAll(matured);
            unavailableMsgList.removeAll(matured);
            mEditor.putString(KEY_NOT_AVAILABLE_MSG, mGson.toJson(unavailableMsgList));
            int unread = mPreferences.getInt(KEY_NEW_MSG_COUNT, 0);
            unread += matured.size();
            mEditor.putInt(KEY_NEW_MSG_COUNT, unread);
            mEditor.commit();
        }
        boolean refresh = false;
        try {
            if (unavailableMsgList.size() > 0) {
                for (int i = unavailableMsgList.size() - 1; i >= 0; i--) {
                    PGMessage pgMessage = unavailableMsgList.get(i);
                    if (1000L * pgMessage.expireTime <= System.currentTimeMillis()) {
                        unavailableMsgList.remove(pgMessage);
                        refresh = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!refresh) {
            return;
        }
        mEditor.putString(KEY_NOT_AVAILABLE_MSG, mGson.toJson(unavailableMsgList));
        mEditor.commit();
    }

    public void clearNewMessageFlag() {
        if (!checkPreference()) {
            return;
        }
        mEditor.putInt(KEY_NEW_MSG_COUNT, 0);
        mEditor.commit();
    }

    /**
     * Clamps at zero: stored 2 minus 5 stores 0.
     */
    public void decNewMessageCount(int count) {
        if (!checkPreference()) {
            return;
        }
        int newCount = mPreferences.getInt(KEY_NEW_MSG_COUNT, 0) - count;
        mEditor.putInt(KEY_NEW_MSG_COUNT, newCount < 0 ? 0 : newCount);
        mEditor.commit();
    }

    /**
     * The message stays in the deleted list until it expires, and handlePGMessages hides it until
     * a higher version arrives; duplicates are not checked.
     */
    public void delMsg(PGMessage message) {
        if (!checkPreference()) {
            return;
        }
        List<PGMessage> deletedMsgList = getDeletedMsgListFromPref();
        deletedMsgList.add(message);
        mEditor.putString(KEY_DELETED_MSG, mGson.toJson(deletedMsgList));
        mEditor.commit();
    }

    public void delMsg(List<PGMessage> msgs) {
        if (!checkPreference()) {
            return;
        }
        List<PGMessage> deletedMsgList = getDeletedMsgListFromPref();
        deletedMsgList.addAll(msgs);
        mEditor.putString(KEY_DELETED_MSG, mGson.toJson(deletedMsgList));
        mEditor.commit();
    }

    /**
     * This is not a plain read: it has every side effect of refreshLocalMsg, including rewriting
     * the cache and the unread count.
     */
    public List<PGMessage> getMsgList() {
        return refreshLocalMsg();
    }

    /**
     * refreshLocalMsg runs first, so the returned value is the unread count it just stored from
     * the valid messages.
     */
    public int getNewMessageCount() {
        if (!checkPreference()) {
            return 0;
        }
        refreshLocalMsg();
        return mPreferences.getInt(KEY_NEW_MSG_COUNT, 0);
    }

    /**
     * Returns the merged list size last stored by handleOrderMessages or
     * saveStateChangedOrderList.
     */
    public int getNewOrderCount() {
        if (!checkUserPreference()) {
            GLogger.e(TAG, "checkUserPreference return false");
            return 0;
        }
        return mUserPreferences.getInt(KEY_NEW_ORDER_CHANGE_COUNT, 0);
    }

    /**
     * Null means no user store or nothing saved; handleOrderMessages treats null as an empty saved
     * list.
     */
    public List<PGOrderMessage> getStateChangedOrderList() {
        if (!checkUserPreference()) {
            GLogger.e(TAG, "checkUserPreference return false");
            return null;
        }
        String json = mUserPreferences.getString(KEY_ORDER_STATE_CHANGED_LIST, "");
        if (!TextUtils.isEmpty(json)) {
            return mGson.fromJson(json, new TypeToken<ArrayList<PGOrderMessage>>() {
            }.getType());
        } else {
            return null;
        }
    }

    /**
     * Public, so it can be called again to reopen the store under the current user id. It falls
     * back to the base name when there is no user info or the id is empty.
     */
    public void initUserPreference() {
        if (null == mContext) {
            GLogger.e(TAG, "initUserPreference context is null");
            return;
        }
        User.Info userInfo = User.create(mContext).getInfo();
        if (userInfo != null) {
            String uniqueId = userInfo.userId;
            if (!TextUtils.isEmpty(uniqueId)) {
                mUserPreferences = mContext.getSharedPreferences(PREFERENCE_NAME + uniqueId, Context.MODE_PRIVATE);
                mUserEditor = mUserPreferences.edit();
            } else {
                mUserPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
                mUserEditor = mUserPreferences.edit();
            }
        } else {
            mUserPreferences = mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            mUserEditor = mUserPreferences.edit();
        }
    }

    public void putMsgJson2Pref(String json) {
        if (!checkPreference()) {
            return;
        }
        mEditor.putString(KEY_MSG, json);
        mEditor.commit();
    }

    /**
     * Steps in order: keep cached messages that have not expired, add matured not-available ones,
     * prune expired deleted entries, sort, and write the list back so expired entries leave the
     * cache. Each message is then checked by Interaction, and those failing or throwing are not
     * returned but stay cached. The unread count is overwritten with the number of unread returned
     * messages, which replaces any increments made earlier.
     */
    public List<PGMessage> refreshLocalMsg() {
        List<PGMessage> localMsgList = getMsgListFromPref();
        List<PGMessage> matured = new ArrayList<>();
        try {
            for (PGMessage pgMessage : localMsgList) {
                if ((1000L * pgMessage.expireTime) > System.currentTimeMillis()) {
                    matured.add(pgMessage);
                }
            }
        } catch (Exception e) {
            GLogger.e(TAG, "剔除过期数据error");
            e.printStackTrace();
        }
        updateUnreadMsg(matured);
        delLocalExpiredMsg();
        Collections.sort(matured);
        updateLocalMsgs(matured);
        List<PGMessage> showMsgs = new ArrayList<PGMessage>();
        for (final PGMessage pgMessage : matured) {
            boolean valid = false;
            try {
                // Returns the immediate validity; the callback may fire later and reports the
                // then-current Interaction.isValid to updateListener.
                valid = Interaction.asyncValidAndUpdate(pgMessage.logic, new Interaction.InteractionUpdateListener() {
                    @Override
                    public void valid(boolean valid) {
                        if (valid && updateListener != null) {
                            updateListener.valid(Interaction.isValid(pgMessage.logic));
                        }
                    }
                });
            } catch (Exception e) {
                // a message whose validity check fails is not shown
            }
            if (valid) {
                showMsgs.add(pgMessage);
            }
        }
        int newCount = 0;
        for (PGMessage msg : showMsgs) {
            if (!msg.hasReaded) {
                newCount++;
            }
        }
        setNewMessageCount(newCount);
        return showMsgs;
    }

    /**
     * A null list is ignored. The count is set to the list size, so an empty list clears both the
     * count and the saved list.
     */
    public void saveStateChangedOrderList(List<PGOrderMessage> orderList) {
        if (!checkUserPreference()) {
            GLogger.e(TAG, "checkUserPreference return false");
            return;
        }
        if (orderList != null) {
            mUserEditor.putInt(KEY_NEW_ORDER_CHANGE_COUNT, orderList.size());
            mUserEditor.putString(KEY_ORDER_STATE_CHANGED_LIST, mGson.toJson(orderList));
            mUserEditor.commit();
        }
    }

    /**
     * Only the first call takes effect. The application context is kept because it lives as long
     * as the process, and both stores are opened from it.
     */
    public void setContext(Context context) {
        if (null != mContext) {
            return;
        }
        Log.i(TAG, "setContext invoked");
        mContext = context.getApplicationContext();
        initPreference();
        initUserPreference();
    }

    public void setNewMessageCount(int count) {
        if (!checkPreference()) {
            return;
        }
        mEditor.putInt(KEY_NEW_MSG_COUNT, count);
        mEditor.commit();
    }

    public void setOnUpdateMsgResult(OnUpdateMsgResult l) {
        mOnUpdateMsgResult = l;
    }

    public void setUpdateListener(Interaction.InteractionUpdateListener listener) {
        this.updateListener = listener;
    }

    /**
     * A null listener keeps the previous one. The signature is computed over the map before "sig"
     * is added, and it is added only when non-empty.
     */
    public void update(OnUpdateMsgResult l) {
        if (null != l) {
            mOnUpdateMsgResult = l;
        }
        Map<String, String> map = new HashMap<>();
        RemoteConstants.prepareCommonParams(mContext, map);
        map.put("appId", APP_ID);
        String sig = NetworkUtils.getSigByParamMap(map, SIG_SECRET_KEY);
        if (!TextUtils.isEmpty(sig)) {
            map.put("sig", sig);
        }
        request(map);
        GLogger.i(TAG, "update");
    }

    public void updateLocalMsgs(List<PGMessage> msgList) {
        putMsgJson2Pref(mGson.toJson(msgList));
    }

    /**
     * onSuccess may receive null when the response carried no messages.
     */
    public static abstract class OnUpdateMsgResult extends AsyncResult<List<PGMessage>> {
    }
}
