/*
 * Static helpers for the cloud service: picking the next server address from Config's active
 * server list, sending stored error logs, and stopping request consoles. Each console is held in a
 * static field so that a later stop call can reach it. getActiveServer consumes the list one
 * enabled entry per call. sendUploadErrorLog reads logs through LogController and deletes them
 * from FileSupport after a successful send.
 */
package com.renbenix.camera360.cloud.controller;

import android.content.Context;

import com.google.gson.stream.JsonReader;
import com.renbenix.camera360.cloud.exception.DisableServerException;
import com.renbenix.camera360.cloud.exception.TimeOutException;
import com.renbenix.camera360.cloud.exception.UserInvalidException;
import com.renbenix.camera360.cloud.request.DayCompleteRequestConsole;
import com.renbenix.camera360.cloud.request.GetUsedSpaceRequestConsole;
import com.renbenix.camera360.cloud.request.MultiDayCompleteRequestConsole;
import com.renbenix.camera360.cloud.request.UploadErrorLogRequestConsole;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renbenix.cloudshare.support.Config;
import org.renbenix.cloudshare.support.FileSupport;

public class UploadHelperController {
    private static final String TAG = "UploadHelperController";
    private static DayCompleteRequestConsole mDayCompleteRequestConsole = null;
    private static MultiDayCompleteRequestConsole mMultiDayCompleteRequestConsole = null;
    private static GetUsedSpaceRequestConsole mGetUsedSpaceRequestConsole = null;
    private static UploadErrorLogRequestConsole mUploadErrorLogRequestConsole = null;

    /**
     * Switches to the first enabled server in the active server list and disables it there.
     *
     * @return true if an enabled server was found
     * @throws DisableServerException
     * @throws UserInvalidException
     * @throws TimeOutException
     */
    public static boolean getActiveServer()
            throws DisableServerException, UserInvalidException, TimeOutException {
        // An empty list returns false at once; a list with no enabled entry also returns false
        // after the loop.
        if (Config.ACTIVE_SERVER_LIST.size() == 0) {
            return false;
        }
        // get first is enable
        Iterator<Map<String, Object>> iter = Config.ACTIVE_SERVER_LIST.iterator();
        while (iter.hasNext()) {
            Map<String, Object> map = iter.next();
            // The value is unboxed, so every entry reached must hold a non-null Boolean under
            // "enable".
            if ((Boolean) map.get("enable")) {
                Config.ACTIVE_SERVER_ADDRESS = getUseServerAddress((String) map.get("address"));
                // Disabling the chosen entry makes repeated calls step down the list: with A and B
                // enabled, the first call picks A, the second B, and the third returns false.
                map.put("enable", false);
                return true;
            }
        }
        return false;
    }

    private static String getUseServerAddress(String address) {
        Pattern pattern = Pattern.compile("^(\\w+:\\/\\/.+?)(?:\\/.*|)$");
        Matcher matcher = pattern.matcher(address);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return "https://cloudapi.example";
    }

    /**
     * send error log to server.
     *
     * @throws DisableServerException
     * @throws UserInvalidException
     * @throws TimeOutException
     */
    public static void sendUploadErrorLog(Context context)
            throws DisableServerException, UserInvalidException, TimeOutException {
        String string = LogController.sendLog();
        // With no stored rows sendLog returns "[]", which is not blank, so an empty array is still
        // sent.
        if (string == null || string.trim().length() == 0)
            return;
        mUploadErrorLogRequestConsole = new UploadErrorLogRequestConsole("https://cloudapi.example",
                "/api/server/uploadErrorLog", string);
        mUploadErrorLogRequestConsole.setContext(context);
        // Only a successful send leads to parsing and deletion; a failed send keeps the stored
        // logs for a later attempt.
        if (mUploadErrorLogRequestConsole.sendMethod()) {
            string = mUploadErrorLogRequestConsole.getResponse();
            JsonReader reader = new JsonReader(new StringReader(string.trim()));
            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    // Keys are lowercased and trimmed, so "Status" or " STATUS " both match
                    // "status"; any other key's value is skipped.
                    String name = reader.nextName().toLowerCase(Locale.ENGLISH).trim();
                    if (name.equals("status")) {
                        String.valueOf(reader.nextInt());
                    } else if (name.equals("message")) {
                        reader.nextString();
                    } else
                        reader.skipValue();
                }
                reader.endObject();
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs once the send has succeeded, even if reading the response throws, so the
                // same logs are not sent twice.
                FileSupport.deleteAllErrorLog();
            }
        }
    }

    /**
     * Each stop method does nothing until its console field has been set, and it acts on the
     * console stored there most recently.
     */
    public static void stopDayComplete() {
        if (mDayCompleteRequestConsole != null) {
            mDayCompleteRequestConsole.stop();
        }
    }

    public static void stopMultiDayComplete() {
        if (mMultiDayCompleteRequestConsole != null) {
            mMultiDayCompleteRequestConsole.stop();
        }
    }

    public static void stopUploadErrorLog() {
        // Reassigned on each sendUploadErrorLog call that has logs to send, so this stops the
        // latest error-log request.
        if (mUploadErrorLogRequestConsole != null) {
            mUploadErrorLogRequestConsole.stop();
        }
    }

    public static void stopUsedSpace() {
        if (mGetUsedSpaceRequestConsole != null) {
            mGetUsedSpaceRequestConsole.stop();
        }
    }
}
