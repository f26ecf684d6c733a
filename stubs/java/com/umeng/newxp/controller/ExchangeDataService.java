/*
 * Stand-in for the Umeng exchange SDK's ExchangeDataService (an ad service, not rebuilt here): asks
 * the stand-in's promoter list (local.ExchangeServer in stubs/servers, at PROMOTERS_URL) for one
 * page of promoters of a slot and its keywords, and hands them to the listener on the main thread.
 */
package com.umeng.newxp.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.umeng.common.Log;
import com.umeng.newxp.DataLoadState;
import com.umeng.newxp.Promoter;
import com.umeng.newxp.common.CommonKeys;
import com.umeng.newxp.common.ExchangeConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExchangeDataService {

    public static final String PROMOTERS_URL = "http://xp.exchange.example/v1/promoters";

    public String slot_id;
    public String sessionId = "";
    /** The page asked for next; 0 and 1 both mean the first page. */
    public int page_index = 0;
    public boolean pagination = false;
    public int autofill = 1;
    public int layoutType = 0;
    public XpListenersCenter.InitializeListener initializeListener;
    public DataLoadState preloadData;
    /** Request start, answer, view build start, view build end (milliseconds). */
    public long[] timeLine = new long[4];

    private String mKeywords = "";

    public ExchangeDataService(String slotId) {
        slot_id = slotId;
    }

    public void setKeywords(String keywords) {
        mKeywords = keywords == null ? "" : keywords;
    }

    public String getKeywords() {
        return mKeywords;
    }

    /** From the request's start to the end of the view's build, 0 before both are known. */
    public long getTimeConsuming() {
        long t = timeLine[3] - timeLine[0];
        return timeLine[0] > 0 && t > 0 ? t : 0;
    }

    public void requestDataAsyn(final Context context, final XpListenersCenter.ExchangeDataRequestListener listener) {
        timeLine[0] = System.currentTimeMillis();
        final String url = Uri.parse(PROMOTERS_URL).buildUpon()
                .appendQueryParameter(CommonKeys.slotId, slot_id)
                .appendQueryParameter(CommonKeys.keywords, mKeywords)
                .appendQueryParameter(CommonKeys.autofill, String.valueOf(autofill))
                .appendQueryParameter("page_index", String.valueOf(Math.max(1, page_index)))
                .appendQueryParameter(CommonKeys.sid, sessionId)
                .appendQueryParameter("only_chinese", String.valueOf(ExchangeConstants.ONLY_CHINESE))
                .appendQueryParameter(CommonKeys.locale, Locale.getDefault().toString())
                .build().toString();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("xp-request") {
            @Override
            public void run() {
                int status = 0;
                List<Promoter> promoters = null;
                try {
                    JSONObject answer = new JSONObject(get(url));
                    status = answer.optInt(CommonKeys.status);
                    if (status != 0) {
                        sessionId = answer.optString(CommonKeys.sid, sessionId);
                        promoters = new ArrayList<Promoter>();
                        JSONArray list = answer.getJSONArray(CommonKeys.promoters);
                        for (int i = 0; i < list.length(); i++) {
                            promoters.add(new Promoter(list.getJSONObject(i)));
                        }
                    }
                } catch (Exception e) {
                    Log.error(ExchangeConstants.LOG_TAG, "request failed: " + url + " " + e);
                    status = 0;
                    promoters = null;
                }
                timeLine[1] = System.currentTimeMillis();
                final int s = status;
                final List<Promoter> p = promoters;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.dataReceived(s, p);
                    }
                });
            }
        }.start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new IllegalStateException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
