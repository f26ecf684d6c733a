/*
 * Sends a MultipartEntity as the body of a Volley POST and hands the text answer, or the error, to
 * the subclass's two callbacks. Volley calls getBodyContentType and getBody when it sends. getBody
 * first merges the getParams fields into the entity, once only, then writes the whole entity to
 * memory. The answer is decoded with HttpStringRequest.parseText, so its charset comes from the
 * response headers. execute needs HttpRequestQueue.setInstance to have run first.
 */
package com.renbenix.Camera360Lib.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;
import java.util.Map;

/**
 * A multipart POST: the form fields from getParams() and the parts of the entity (files) go in
 * one multipart/form-data body; the answer is text.
 */
public abstract class HttpMultipartRequest extends Request<String> {

    private static final String TAG = HttpMultipartRequest.class.getSimpleName();

    /**
     * The same entity is kept and grows across calls, so the boundary, and with it the content
     * type, is the same for every attempt.
     */
    private final MultipartEntity mEntity;
    private boolean mParamsAdded = false;

    public HttpMultipartRequest(String url, MultipartEntity entity) {
        super(Method.POST, url, null);
        mEntity = entity;
    }

    protected abstract void onResponse(String response);

    protected abstract void onErrorResponse(Exception error);

    @Override
    public String getBodyContentType() {
        return mEntity.getContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A retry builds the body again: the fields are added once.
        Map<String, String> params = mParamsAdded ? null : getParams();
        // Set before the fields are added, so even if writing the body then fails, a retry does
        // not append the getParams fields a second time.
        mParamsAdded = true;
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is left out rather than passed to addPart, whose UTF-8 encoding
                // needs a non-null string.
                if (e.getValue() != null) {
                    mEntity.addPart(e.getKey(), e.getValue());
                }
            }
        }
        try {
            return mEntity.toByteArray();
        } catch (IOException e) {
            GLogger.e(TAG, e);
            // getBody may only throw AuthFailureError, so a write failure is logged and wrapped in
            // one.
            throw new AuthFailureError("Cannot write the multipart body", e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(HttpStringRequest.parseText(response),
                HttpHeaderParser.parseCacheHeaders(response));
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
}
