package com.renbenix.camera360.sony.model;

import com.renbenix.camera360.sony.utils.SimpleHttpClient;
import com.renbenix.Camera360Lib.log.GLogger;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The camera's Web API: each call is one JSON-RPC request ({"method", "params", "id", "version"})
 * POSTed to the "camera" service endpoint of the device description, and returns the camera's JSON
 * reply as it came ("result" or "error"). Calls block, so they run on worker threads. Failures of
 * the connection and replies that are not JSON are thrown as IOException.
 */
public class SonyRemoteApi {
    private static final String TAG = SonyRemoteApi.class.getSimpleName();

    private static final String SERVICE_CAMERA = "camera";

    /** getEvent with long polling waits on the camera until something changes. */
    private static final int LONG_POLL_TIMEOUT = 20000;

    private final ServerDevice mDevice;
    private int mRequestId;

    public SonyRemoteApi(ServerDevice device) {
        mDevice = device;
    }

    private synchronized int nextId() {
        return ++mRequestId;
    }

    private JSONObject call(String method, JSONArray params) throws IOException {
        return call(method, params, 0);
    }

    private JSONObject call(String method, JSONArray params, int timeout) throws IOException {
        String url = mDevice.getApiServiceUrl(SERVICE_CAMERA);
        if (url == null) {
            throw new IOException("the camera has no " + SERVICE_CAMERA + " service");
        }
        try {
            JSONObject request = new JSONObject();
            request.put("method", method);
            request.put("params", params);
            request.put("id", nextId());
            request.put("version", "1.0");
            GLogger.d(TAG, "request: " + request);
            String reply = timeout > 0
                    ? SimpleHttpClient.httpPost(url, request.toString(), timeout)
                    : SimpleHttpClient.httpPost(url, request.toString());
            GLogger.d(TAG, "reply: " + reply);
            return new JSONObject(reply);
        } catch (JSONException e) {
            throw new IOException(method + ": " + e.getMessage());
        }
    }

    private static JSONArray params(Object... values) {
        JSONArray array = new JSONArray();
        for (Object value : values) {
            array.put(value);
        }
        return array;
    }

    public JSONObject getAvailableApiList() throws IOException {
        return call("getAvailableApiList", params());
    }

    public JSONObject getApplicationInfo() throws IOException {
        return call("getApplicationInfo", params());
    }

    public JSONObject startRecMode() throws IOException {
        return call("startRecMode", params());
    }

    public JSONObject stopRecMode() throws IOException {
        return call("stopRecMode", params());
    }

    public JSONObject getShootMode() throws IOException {
        return call("getShootMode", params());
    }

    public JSONObject setShootMode(String shootMode) throws IOException {
        return call("setShootMode", params(shootMode));
    }

    public JSONObject setFNumber(String fNumber) throws IOException {
        return call("setFNumber", params(fNumber));
    }

    /** direction "in" or "out"; movement "start", "stop" or "1shot". */
    public JSONObject actZoom(String direction, String movement) throws IOException {
        return call("actZoom", params(direction, movement));
    }

    public JSONObject setStillSize(String aspect, String size) throws IOException {
        return call("setStillSize", params(aspect, size));
    }

    public JSONObject setFocusMode(String focusMode) throws IOException {
        return call("setFocusMode", params(focusMode));
    }

    /** x and y in percent of the live view's width and height. */
    public JSONObject setTouchAFPosition(double x, double y) throws IOException {
        try {
            return call("setTouchAFPosition", new JSONArray().put(x).put(y));
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
    }

    public JSONObject cancelTouchAFPosition() throws IOException {
        return call("cancelTouchAFPosition", params());
    }

    public JSONObject actTakePicture() throws IOException {
        return call("actTakePicture", params());
    }

    /** Without long polling the camera answers at once with its whole state. */
    public JSONObject getEvent(boolean longPolling) throws IOException {
        return call("getEvent", params(longPolling), longPolling ? LONG_POLL_TIMEOUT : 0);
    }

    /** The result holds the URL of the live-view stream. */
    public JSONObject startLiveview() throws IOException {
        return call("startLiveview", params());
    }

    public JSONObject stopLiveview() throws IOException {
        return call("stopLiveview", params());
    }
}
