/*
 * Fetches feedback from the server with an HTTP GET, as an ApiAsyncTaskBase whose result is the
 * raw response string. get builds the query from the common parameters plus the device eid from
 * PushUtils. When a previous feedback record was given, its time is added as a timestamp. The
 * whole URL is then encoded and a request is handed to execute, whose callbacks forward either the
 * body or the exception to the AsyncResult.
 */
package com.renbenix.camera360.feedback;

import android.content.Context;

import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.os.AsyncResult;

import java.io.IOException;
import java.util.HashMap;

public class ApiQueryFeedbackData extends ApiAsyncTaskBase<String> {

    // Last known feedback; when set, its time is sent as the query timestamp.
    private Camera360FeedbackData mFeedbackData = null;

    public ApiQueryFeedbackData(Context context, Camera360FeedbackData data) {
        super(context);
        mFeedbackData = data;
    }

    @Override
    public void get(final AsyncResult<String> result) {
        // -1 marks that no timestamp is known, so the timestamp parameter is left out of the
        // query.
        long time = -1l;
        if (mFeedbackData != null) {
            time = mFeedbackData.getTime();
        }
        PushPreference pref = new PushPreference(mContext);
        String eid = PushUtils.getIMEI(mContext, pref);

        HashMap<String, String> params = Camera360FeedbackNetworkUtils.getCommonParams(mContext);
        params.put("eid", HttpUtils.encodeUrlInputParams(eid));
        // Values are URL-encoded one by one before being appended; the full URL is encoded again
        // below.
        if (time != -1) {
            params.put("timestamp", HttpUtils.encodeUrlInputParams(Long.toString(time)));
        }
        String url = Camera360FeedbackNetworkUtils.append(Camera360FeedbackNetworkUtils.getQueryFeedbackUrl(), params);
        // If encoding fails, the IOException is only printed and the request still goes out with
        // the URL as built.
        try {
            url = Camera360FeedbackNetworkUtils.encode(url);
            GLogger.d("test", "Feedback url: " + url);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Both callbacks hand their outcome to the base class, which delivers it to the caller's
        // AsyncResult.
        execute(new HttpStringRequest(Request.Method.GET, url) {
            @Override
            protected void onResponse(String response) {
                postResponse(result, response);
            }

            @Override
            protected void onErrorResponse(Exception ex) {
                postError(result, ex);
            }
        });
    }
}
