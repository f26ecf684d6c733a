package com.renbenix.Camera360Lib.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A Volley request whose answer is the response body as text. Subclasses give the form fields
 * (getParams) and receive onResponse or onErrorResponse on the main thread.
 */
public abstract class HttpStringRequest extends Request<String> {

    public HttpStringRequest(int method, String url) {
        super(method, url, null);
    }

    public HttpStringRequest(String url) {
        this(Method.GET, url);
    }

    protected abstract void onResponse(String response);

    protected abstract void onErrorResponse(Exception error);

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(parseText(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        onResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        onErrorResponse(error);
    }

    /**
     * Adds the request to the shared queue.
     */
    public void execute() {
        HttpRequestQueue.getInstance().add(this);
    }

    static String parseText(NetworkResponse response) {
        try {
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data);
        }
    }
}
