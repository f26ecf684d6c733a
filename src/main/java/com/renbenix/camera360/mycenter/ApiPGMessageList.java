/*
 * Fetches the message-center list asynchronously. get builds a URL from the message-center
 * constant and the caller's parameters, then runs a Gson request whose success or failure goes to
 * the caller's AsyncResult. An IOException while building the URL takes the same error path, and
 * no request is sent. Data is the shape the response JSON is parsed into.
 */
package com.renbenix.camera360.mycenter;

import android.content.Context;
import android.util.Log;

import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.Camera360Lib.utils.HttpUtils;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.os.AsyncResult;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import mineRio.Android.Camera360.RemoteConstants;

public class ApiPGMessageList extends ApiAsyncTaskBase<ApiPGMessageList.Data> {
    private static final String TAG = ApiPGMessageList.class.getSimpleName();
    private Map<String, String> mParams;

    protected ApiPGMessageList(Context context, Map<String, String> params) {
        super(context);
        mParams = params;
    }

    @Override
    public void get(final AsyncResult<Data> result) {
        String url = null;
        try {
            url = HttpUtils.getUrl(RemoteConstants.MSG_CENTER_URL, mParams);
            Log.i(TAG, "url = " + url);
        } catch (IOException e) {
            postError(result, e);
            // Returning here stops a request from being built with a null url.
            return;
        }
        HttpGsonRequest<Data> request = new HttpGsonRequest<Data>(url) {
            @Override
            protected void onResponse(Data response) {
                // The call is qualified with ApiPGMessageList.this so that the outer task's
                // postResponse runs from inside the anonymous request.
                ApiPGMessageList.this.postResponse(result, response);
            }

            @Override
            protected void onErrorResponse(Exception error) {
                ApiPGMessageList.this.postError(result, error);
            }
        };
        execute(request);
    }

    public static class Data {
        public int version;
        public int status;
        public List<PGMessage> messages;
        public List<PGOrderMessage> usermsgs;
    }
}
