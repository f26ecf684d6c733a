/*
 * Builds space-separated "label:value" text records for user events, device and version data, app
 * lists, locations and error reports. It sends event records to a FeedbackManager. init loads two
 * identifiers into the static fields mEid and mUid, and every message builder writes them first,
 * so init must run before builders can report real values. The onEvent overloads start the manager
 * on first use through the application context, build the text with fbAction and pass it to the
 * manager's log method. All other builders only log their text locally through GLogger and return
 * it; the caller decides where it goes.
 */
package com.renbenix.camera360.lib.feedback;

import android.content.Context;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;

import java.util.HashSet;
import java.util.Set;

import org.renbenix.cloudshare.support.HelperConsole;

/**
 * Every member is static and the class holds no per-instance state, so callers use it without
 * creating an instance.
 */
public class FLogger {

    /**
     * Tag passed to GLogger for every local info line this class writes.
     */
    private static final String TAG = "Flogger";

    public static final boolean IS_SINGLE_QUEUE = true;

    /**
     * Both start as "_" so that a message built before init, or after init with a null context,
     * still has a non-empty value after "eid:" and "uid:". getUserEidAndUid overwrites both.
     */
    private static String mEid = "_";
    private static String mUid = "_";

    /**
     * Separator between fields. getRightParams replaces this same character inside values with
     * "_".
     */
    private static final String VALUE_SPACE = " ";

    /**
     * Each label ends in a colon, and builders append the value right after it with no space.
     */
    private static final String KEY_EID = "eid:";
    private static final String KEY_UID = "uid:";

    private static final String KEY_ADR_V = "android_version:";
    private static final String KEY_C360_V = "camera360_version:";
    private static final String KEY_WEB_V = "webview_version:";
    private static final String KEY_PHONE_NAME = "phone_name:";
    private static final String KEY_IMEI = "imei:";

    /**
     * fbGps writes the latitude after this label and the longitude after KEY_LONG.
     */
    private static final String KEY_LAT = "dlpy:";
    private static final String KEY_LONG = "dlpx:";

    private static final String KEY_APPID = "id:";
    private static final String KEY_APPNAME = "name:";

    private static final String KEY_EVENT_ID = "event_id:";

    private static final String KEY_ACTIVITY = "activity:";
    private static final String KEY_ACTION = "action:";
    private static final String KEY_MODE = "mode:";
    private static final String KEY_EFFECT = "effect:";
    private static final String KEY_ITEM = "item:";
    private static final String KEY_ACTIVITY_2 = "activity_destination:";
    private static final String KEY_SCENE = "scene:";

    private static final String KEY_EDIT = "edit:";

    /**
     * This one label is reused for several kinds of value: push, setting, gallery and other
     * arguments, and the share type in some share builders.
     */
    private static final String KEY_OTHER = "event:";
    private static final String KEY_OTHER_RESULT = "result:";
    private static final String KEY_SHARE = "share:";
    /**
     * fbActivityActionOtherString writes its record string under this label.
     */
    private static final String KEY_OTHER_3 = "count:";

    /**
     * Labels free text in three builders: the scene name in fbActivityActionSceneString, and the
     * record or share name in fbActivityActionShareActionString and fbActivityActionShareString.
     */
    private static final String KEY_SHARE_TEMP = "share_temp:";
    private static final String KEY_SHARE_SITE = "share_site:";

    private static final String KEY_NAME = "error_name:";
    private static final String KEY_LOG = "error_detail:";

    /**
     * Null until init runs. Each onEvent overload tests it to decide whether to run init first.
     */
    private static FeedbackManager sFeedbackMgr;

    public enum KEY {
        USER, PICTURE
    }

    /**
     * Reads the identifiers only when context is non-null, then gets the manager and calls
     * init(context) and start() on it in that order. A second call reads the identifiers again and
     * repeats both manager calls.
     */
    public static void init(Context context) {

        Set<String> set = new HashSet<String>();
        for (KEY k : KEY.values()) {
            set.add(k.name());
        }

        // A null context skips the lookup, so mEid and mUid keep their current values, which is
        // "_" if nothing was loaded before.
        if (context != null) {
            getUserEidAndUid(context);
        }

        sFeedbackMgr = FeedbackManager.getInstance();
        sFeedbackMgr.init(context);
        sFeedbackMgr.start();
    }

    /**
     * Builds "eid:<eid> uid:<uid> event_id:<eventId>" and logs it under key.name() with a fixed
     * tag string and false as the last argument. For example, with both ids left as "_" and
     * eventId "E1", the text is "eid:_ uid:_ event_id:E1". A null key throws NullPointerException
     * at key.name().
     */
    public static void onEvent(F.key key, String eventId) {
        if (sFeedbackMgr == null) {
            init(PgCameraApplication.getAppContext());
        }

        String msg = fbAction(eventId);
        sFeedbackMgr.log(key.name(), "_c360-adr-6.0.3_", msg, false);
    }

    /**
     * Same as the two-argument overload, but the text ends with " item:<item>" through the
     * two-argument fbAction.
     */
    public static void onEvent(F.key key, String eventId, String item) {
        if (sFeedbackMgr == null) {
            init(PgCameraApplication.getAppContext());
        }

        String msg = fbAction(eventId, item);
        sFeedbackMgr.log(key.name(), "_c360-adr-6.0.3_", msg, false);
    }

    /**
     * Gets the device identifier from PushUtils.getIMEI, using a PushPreference built on context,
     * and the user id from HelperConsole.getCloudUserId. A result that is null or shorter than
     * five characters becomes "_". For example, "1234" becomes "_", and "12345" is kept as is.
     */
    private static void getUserEidAndUid(Context context) {
        PushPreference preference = new PushPreference(context);
        mEid = PushUtils.getIMEI(context, preference);
        mUid = HelperConsole.getCloudUserId(context);

        if (mEid == null || mEid.length() < 5) {
            mEid = "_";
        }

        if (mUid == null || mUid.length() < 5) {
            mUid = "_";
        }

        if (mEid != null) {
            GLogger.i(TAG, "mEid: " + mEid);
        }

        if (mUid != null) {
            GLogger.i(TAG, "mUid: " + mUid);
        }
    }

    // -------------------------------------------- action ----------------------------------------
    public static String fbAction(String eventId) {
        // Field order is eid, uid, event_id. The last field gets no trailing space, so the text
        // ends with the event id.
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Same as the one-argument form with " item:<item>" added after the event id. A null item is
     * written as "null" by StringBuffer.
     */
    public static String fbAction(String eventId, String item) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId).append(VALUE_SPACE);
        msg.append(KEY_ITEM).append(item);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Calls name() on activity and action. A null for either throws NullPointerException before
     * anything is logged or returned.
     */
    public static String fbActivityAction(F.activity activity,
                                          F.action action, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The second activity value is written under "activity_destination:", between the action and
     * the event id.
     */
    public static String fbActivityActionActivity(F.activity activity,
                                                  F.action action,
                                                  F.activity activityCatalog,
                                                  String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY_2).append(activityCatalog.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * mode is a plain string and is appended as is, so a null mode appears as "mode:null".
     */
    public static String fbActivityActionMode(F.activity activity,
                                              F.action action, String mode,
                                              String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_MODE).append(mode).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The push value's name goes under the shared "event:" label.
     */
    public static String fbActivityActionPush(F.activity activity,
                                              F.action action, F.push push,
                                              String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(push.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The setting value's name goes under the shared "event:" label, the same label used for push
     * and gallery values.
     */
    public static String fbActivityActionSetting(F.activity activity,
                                                 F.action action,
                                                 F.setting setting,
                                                 String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(setting.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * effect is a raw string under "effect:". It is not passed through getRightParams, so any
     * spaces stay in the text.
     */
    public static String fbActivityActionEffect(F.activity activity,
                                                F.action action, String effect,
                                                String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_EFFECT).append(effect).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The gallery value's name goes under the shared "event:" label.
     */
    public static String fbActivityActionGallery(F.activity activity,
                                                 F.action action,
                                                 F.gallery gallery,
                                                 String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(gallery.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * "action:" appears twice: first for action, then for actionPost. record is appended with no
     * label. For example, with activity A, action B, gallery G, actionPost P, record "r" and event
     * id E, the text is "eid:_ uid:_ activity:A action:B event:G action:P r event_id:E".
     */
    public static String fbActivityActionGalleryActionString(F.activity activity,
                                                             F.action action,
                                                             F.gallery gallery,
                                                             F.action actionPost,
                                                             String record, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(gallery.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(actionPost.name()).append(VALUE_SPACE);
        msg.append(record).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * item is a raw string under "item:", placed between the action and the event id.
     */
    public static String fbActivityActionItem(F.activity activity,
                                              F.action action, String item,
                                              String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_ITEM).append(item).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }


    /**
     * The edit value's name goes under "edit:".
     */
    public static String fbActivityActionEdit(F.activity activity,
                                              F.action action,
                                              F.edit edit, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_EDIT).append(edit.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * This builder writes no "activity:" or "action:" labels. The activity name stands alone, and
     * the action and effect names are joined by a colon. For example, action X and effect Y give
     * the field "X:Y".
     */
    public static String getUserEffectFB(F.activity activity,
                                         F.action action, F.effect effect,
                                         String item, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(activity.name()).append(VALUE_SPACE);
        msg.append(action.name()).append(":").append(effect.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The scene value's name goes under "scene:", and the free-text scene name goes under
     * "share_temp:".
     */
    public static String fbActivityActionSceneString(F.activity activity,
                                                     F.action action,
                                                     F.scene scene, String sceneName,
                                                     String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_SCENE).append(scene.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE_TEMP).append(sceneName).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The share value's name goes under "share:".
     */
    public static String fbActivityActionShare(F.activity activity,
                                               F.action action, F.share shareName,
                                               String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE).append(shareName.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * After the share, a second "action:" field carries actionPost, and record goes under
     * "share_temp:".
     */
    public static String fbActivityActionShareActionString(F.activity activity,
                                                           F.action action,
                                                           F.share shareName, F.action
                                                                   actionPost, String record, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE).append(shareName.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(actionPost.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE_TEMP).append(record).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The other value's name goes under the shared "event:" label.
     */
    public static String fbActivityActionOther(F.activity activity,
                                               F.action action,
                                               F.other other, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(other.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Like fbActivityActionOther, plus record under "count:" before the event id.
     */
    public static String fbActivityActionOtherString(F.activity activity,
                                                     F.action action,
                                                     F.other other,
                                                     String record, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(other.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER_3).append(record).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Both extra arguments are share values. The first goes under "event:" and the second under
     * "share:".
     */
    public static String fbActivityActionOtherShare(F.activity activity,
                                                    F.action action,
                                                    F.share other, F.share shareName,
                                                    String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(other.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE).append(shareName.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Three values are written in order: the share type under "event:", the share name under
     * "share:" and the result under "result:".
     */
    public static String fbActivityActionShareShareOther(F.activity activity,
                                                         F.action action,
                                                         F.share shareType,
                                                         F.share shareName,
                                                         F.other result, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(shareType.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE).append(shareName.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER_RESULT).append(result.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Like fbActivityActionShareShareOther without the share-name field.
     */
    public static String fbActivityActionShareOther(F.activity activity,
                                                    F.action action, F.share other,
                                                    F.other result, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER).append(other.name()).append(VALUE_SPACE);
        msg.append(KEY_OTHER_RESULT).append(result.name()).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Here the share value goes under "share:" instead of "event:", and the free-text name goes
     * under "share_site:". result is appended through StringBuffer.append(Object), so its
     * toString() text appears, and a null result gives "result:null".
     */
    public static String fbActivityActionShareStringOther(F.activity activity,
                                                          F.action action,
                                                          F.share other, String shareName,
                                                          F.other result, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE).append(other.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE_SITE).append(shareName).append(VALUE_SPACE);
        msg.append(KEY_OTHER_RESULT).append(result).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The share value's name goes under "share:", and the free-text name goes under "share_temp:".
     */
    public static String fbActivityActionShareString(F.activity activity,
                                                     F.action action, F.share other,
                                                     String shareName, String eventId) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity.name()).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE).append(other.name()).append(VALUE_SPACE);
        msg.append(KEY_SHARE_TEMP).append(shareName).append(VALUE_SPACE);
        msg.append(KEY_EVENT_ID).append(eventId);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Only the two identifiers are added. record supplies every other field, with its own labels
     * and spacing, and is appended unchanged.
     */
    public static String fbAppendString(String record) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(record);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * The text ends with a trailing space after the name, unlike the event builders. The local log
     * line uses the prefix "app:" instead of "fbdata:".
     */
    public static String fbApps(String appId, String appName) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_APPID).append(appId).append(VALUE_SPACE);
        msg.append(KEY_APPNAME).append(appName).append(VALUE_SPACE);

        GLogger.i(TAG, "app: " + msg.toString());
        return msg.toString();
    }

    /**
     * The latitude goes under KEY_LAT and the longitude under KEY_LONG, followed by the fixed
     * field "action:_". For example, "1.5" and "2.5" give "eid:_ uid:_ dlpy:1.5 dlpx:2.5
     * action:_".
     */
    public static String fbGps(String latitude, String longitude) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_LAT).append(latitude).append(VALUE_SPACE);
        msg.append(KEY_LONG).append(longitude).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append("_");

        GLogger.i(TAG, "gps: " + msg.toString());
        return msg.toString();
    }

    /**
     * The first four values pass through getRightParams, so a null in any of them throws
     * NullPointerException. A phone name of "Model X" is written as "phone_name:Model_X". imei is
     * appended unchanged as the last field.
     */
    public static String fbCloudData(String andrV, String camera360V, String xWalkV,
                                     String phoneName, String imei) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ADR_V).append(getRightParams(andrV)).append(VALUE_SPACE);
        msg.append(KEY_C360_V).append(getRightParams(camera360V)).append(VALUE_SPACE);
        msg.append(KEY_WEB_V).append(getRightParams(xWalkV)).append(VALUE_SPACE);
        msg.append(KEY_PHONE_NAME).append(getRightParams(phoneName)).append(VALUE_SPACE);
        msg.append(KEY_IMEI).append(imei);

        GLogger.i(TAG, "fbdata: " + msg.toString());
        return msg.toString();
    }

    /**
     * Unlike the event builders, activity and action are plain strings here, written without
     * name(). The error detail comes last with no trailing space, and the local log line uses the
     * prefix "error log:".
     */
    public static String fbErrorLogReport(String activity, String action, String errorName,
                                          String errorLog) {
        StringBuffer msg = new StringBuffer();
        msg.append(KEY_EID).append(mEid).append(VALUE_SPACE);
        msg.append(KEY_UID).append(mUid).append(VALUE_SPACE);
        msg.append(KEY_ACTIVITY).append(activity).append(VALUE_SPACE);
        msg.append(KEY_ACTION).append(action).append(VALUE_SPACE);
        msg.append(KEY_NAME).append(errorName).append(VALUE_SPACE);
        msg.append(KEY_LOG).append(errorLog);

        GLogger.i(TAG, "error log: " + msg.toString());
        return msg.toString();
    }

    /**
     * Replaces every single-space character with "_". For example, "a b c" becomes "a_b_c", and an
     * empty string comes back empty. Other whitespace such as tabs is left as is, and a null
     * argument throws NullPointerException.
     */
    public static String getRightParams(String cloudParams) {
        return cloudParams.replace(VALUE_SPACE, "_");
    }

}
