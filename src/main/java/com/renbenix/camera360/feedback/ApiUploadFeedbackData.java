/*
 * Posts one feedback message to the server with an HTTP POST to the same URL the query task uses.
 * The form fields are built in getParams when the request asks for them. They consist of the
 * common parameters, the device eid, the URL-encoded message text and any extra pairs from the
 * feedback record. The response body or the error is forwarded to the AsyncResult.
 */
package com.renbenix.camera360.feedback;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.renbenix.Camera360Lib.network.HttpStringRequest;
import com.renbenix.camera360.push.utils.PushPreference;
import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.os.AsyncResult;

import java.util.HashMap;
import java.util.Map;

public class ApiUploadFeedbackData extends ApiAsyncTaskBase<String> {

    private CMessage mCMessage = null;

    public ApiUploadFeedbackData(Context context, CMessage cMessage) {
        super(context);
        mCMessage = cMessage;
    }

    @Override
    public void get(final AsyncResult<String> result) {
        execute(new HttpStringRequest(Request.Method.POST, Camera360FeedbackNetworkUtils.getQueryFeedbackUrl()) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // mCMessage and its feedbackData must be non-null here, or this throws inside the
                // request.
                Camera360FeedbackData data = mCMessage.feedbackData;
                PushPreference pref = new PushPreference(mContext);
                String eid = PushUtils.getIMEI(mContext, pref);

                HashMap<String, String> params = Camera360FeedbackNetworkUtils.getCommonParams(mContext);
                params.put("eid", HttpUtils.encodeUrlInputParams(eid));
                params.put("feedback",
                        HttpUtils.encodeUrlInputParams(data.getMessage()));
                // Extra pairs are added last and so replace same-named keys above. They are put
                // as-is, without the URL encoding applied to eid and feedback.
                if(data.getExtra() != null)params.putAll(data.getExtra());
                return params;
            }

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
