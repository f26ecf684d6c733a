package com.renbenix.Camera360Lib.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * A Volley request whose JSON answer is read with Gson into T, the type argument the subclass
 * (usually an anonymous one) gives. A body that does not parse is delivered to onErrorResponse as a
 * ParseError whose cause is the JsonSyntaxException.
 */
public abstract class HttpGsonRequest<T> extends Request<T> {

    private static final Gson GSON = new Gson();

    private final Type mType;

    public HttpGsonRequest(int method, String url) {
        super(method, url, null);
        mType = resolveType();
    }

    public HttpGsonRequest(String url) {
        this(Method.GET, url);
    }

    private Type resolveType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != HttpGsonRequest.class) {
            c = c.getSuperclass();
        }
        Type t = c.getGenericSuperclass();
        if (t instanceof ParameterizedType) {
            return ((ParameterizedType) t).getActualTypeArguments()[0];
        }
        return Object.class;
    }

    protected abstract void onResponse(T response);

    protected abstract void onErrorResponse(Exception error);

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String json = HttpStringRequest.parseText(response);
        try {
            T t = GSON.fromJson(json, mType);
            if (t == null) {
                return Response.error(new ParseError(new JsonSyntaxException("empty response")));
            }
            return Response.success(t, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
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
