/*
 * Asks the account server which country the user is in. Unlike the POST requests of this package,
 * get signs the shared login parameters and puts them in the URL's query string. It then sends the
 * request and passes the reply, as nested Response, Data and Country objects, to the caller.
 */
package com.renbenix.camera360.login.i.user;

import android.content.Context;

import com.renbenix.Camera360Lib.network.HttpGsonRequest;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.lib.network.ApiAsyncTaskBase;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.os.AsyncResult;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the account server which country the user is in.
 */
public class ApiGetLocation extends ApiAsyncTaskBase<ApiGetLocation.Response> {

    public ApiGetLocation(Context context) {
        super(context);
    }

    public static class Response {
        public int status;
        public String message;
        public Data data;
    }

    public static class Data {
        public Country country;
    }

    /**
     * The code and display name of the country, found under data.country of the reply.
     */
    public static class Country {
        public String code;
        public String name;
    }

    @Override
    public void get(final AsyncResult<Response> result) {
        Map<String, String> params = new HashMap<String, String>();
        LoginConfig.prepareCommonParams(mContext, params);
        // The map holds only the common parameters, so the signature covers just those.
        params.put("sig", NetworkUtils.getSigByParamMap(params));

        try {
            // Encoding the query can throw UnsupportedEncodingException; in that case no request
            // is sent and the caller gets that exception as the error.
            String url = HttpUtils.getUrl(LoginConfig.HOST + LoginConfig.URL_LOCATION_GET, params);
            execute(new HttpGsonRequest<Response>(url) {
                @Override
                protected void onResponse(Response response) {
                    postResponse(result, response);
                }

                @Override
                protected void onErrorResponse(Exception error) {
                    postError(result, error);
                }
            });
        } catch (UnsupportedEncodingException e) {
            postError(result, e);
        }
    }
}
