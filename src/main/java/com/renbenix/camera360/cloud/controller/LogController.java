/*
 * Reads stored error-log rows from FileSupport and turns them into a JSON array of status,
 * message, url, parameter and formatted time, and writes new rows under a class-wide lock.
 */
package com.renbenix.camera360.cloud.controller;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.FileSupport;

public class LogController {

    public static String sendLog() {
        List<Map<String, String>> result = FileSupport.selectErrorLog();
        Iterator<Map<String, String>> iter = result.iterator();
        JSONArray root = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        while (iter.hasNext()) {
            Map<String, String> element = iter.next();
            try {
                JSONObject item = new JSONObject();
                // A non-numeric code or token throws here, and the catch below drops just that row
                // while the other rows are still added.
                item.put("status", Integer.parseInt(element.get("code")));
                item.put("message", element.get("message"));
                item.put("url", element.get("url"));
                item.put("parameter", element.get("parameter"));
                // The token is parsed as milliseconds since the epoch and printed in the default
                // time zone with the pattern above.
                item.put("dateTime", format.format(new Date(Long.parseLong(element.get("token")))));
                root.put(item);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            return root.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null comes back only if serialising fails; with no rows the result is "[]".
        return null;
    }

    public static void writeLog(String strCode, String strMsg, long lToken, String strUrl, String strParameter) {
        // Locking on the class object makes concurrent inserts from different threads run one at a
        // time; sendLog does not take this lock.
        synchronized (LogController.class) {
            FileSupport.insertErrorLog(strCode, strMsg, lToken, strUrl, strParameter);
        }
    }
}
