/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The users of the share network: this device's own user and the peers the connection
 * layer reports, with the listeners told of each change.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.base.IUserListener;
import com.lenovo.channel.base.IUserListener.UserEventType;
import com.lenovo.channel.base.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public final class UserManager {
    private static final List<IUserListener> listeners = new CopyOnWriteArrayList<IUserListener>();
    private static final Map<String, UserInfo> remoteUsers = new LinkedHashMap<String, UserInfo>();
    private static UserInfo localUser = new UserInfo();

    private UserManager() {
    }

    /**
     * This installation's id, made once and kept in the SDK's settings.
     */
    public static synchronized String getDeviceId(Context context) {
        Settings settings = new Settings(context, "user");
        String id = settings.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            settings.putString("device_id", id);
        }
        return id;
    }

    /**
     * Sets up this device's user and forgets the peers of an earlier session.
     */
    public static void initLocalUser(String id, String nickname, int icon, String releaseChannel, int appVer,
            int osVer, int screenWidth, int screenHeight, String deviceType, String deviceModel, String appId) {
        UserInfo user = new UserInfo();
        user.id = id;
        user.name = nickname;
        user.icon = icon;
        user.releaseChannel = releaseChannel;
        user.appVer = appVer;
        user.osVer = osVer;
        user.screenWidth = screenWidth;
        user.screenHeight = screenHeight;
        user.deviceType = deviceType;
        user.deviceModel = deviceModel;
        user.appId = appId;
        user.ip = NetworkUtils.getLocalIpAddress();
        synchronized (UserManager.class) {
            localUser = user;
            remoteUsers.clear();
        }
    }

    public static synchronized UserInfo getLocalUser() {
        return localUser;
    }

    public static synchronized void setLocalNickname(String nickname) {
        localUser.name = nickname;
    }

    public static synchronized void setLocalIcon(int icon) {
        localUser.icon = icon;
    }

    public static synchronized UserInfo getUser(String userId) {
        if (userId != null && userId.equals(localUser.id)) {
            return localUser;
        }
        return remoteUsers.get(userId);
    }

    /**
     * The peers that are connected (accepted), in the order they came.
     */
    public static synchronized List<UserInfo> listOnlineUsers() {
        List<UserInfo> online = new ArrayList<UserInfo>();
        for (UserInfo user : remoteUsers.values()) {
            if (user.online) {
                online.add(user);
            }
        }
        return online;
    }

    /**
     * For example "2 online: Anna, Ben".
     */
    public static synchronized String getOnlineUserSummary() {
        StringBuilder sb = new StringBuilder();
        for (UserInfo user : listOnlineUsers()) {
            sb.append(sb.length() == 0 ? "" : ", ").append(user.name);
        }
        return listOnlineUsers().size() + " online: " + sb;
    }

    public static void addListener(IUserListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeListener(IUserListener listener) {
        listeners.remove(listener);
    }

    /**
     * A peer came (pending, asking to join) or was accepted (online).
     */
    static void putRemoteUser(UserInfo user) {
        synchronized (UserManager.class) {
            remoteUsers.put(user.id, user);
        }
        for (IUserListener l : listeners) {
            l.onRemoteUserChanged(UserEventType.ONLINE, user);
        }
    }

    /**
     * A peer left, was rejected or dropped; nothing happens for a peer not known.
     */
    static void removeRemoteUser(String userId, boolean kicked) {
        UserInfo user;
        synchronized (UserManager.class) {
            user = remoteUsers.remove(userId);
        }
        if (user == null) {
            return;
        }
        user.online = false;
        user.pending = false;
        user.kicked = kicked;
        for (IUserListener l : listeners) {
            l.onRemoteUserChanged(UserEventType.OFFLINE, user);
        }
    }

    /**
     * This device joined a host (ONLINE), or was rejected or dropped by it (OFFLINE).
     */
    static void notifyLocalUser(UserEventType event, boolean kicked) {
        UserInfo user;
        synchronized (UserManager.class) {
            localUser.online = event == UserEventType.ONLINE;
            localUser.kicked = kicked;
            user = localUser;
        }
        for (IUserListener l : listeners) {
            l.onLocalUserChanged(event, user);
        }
    }

    static JSONObject toJson(UserInfo user) throws JSONException {
        JSONObject js = new JSONObject();
        js.put("id", user.id);
        js.put("name", user.name);
        js.put("icon", user.icon);
        js.put("ip", user.ip);
        js.put("appid", user.appId);
        js.put("appver", user.appVer);
        js.put("osver", user.osVer);
        js.put("width", user.screenWidth);
        js.put("height", user.screenHeight);
        js.put("devicetype", user.deviceType);
        js.put("model", user.deviceModel);
        js.put("channel", user.releaseChannel);
        return js;
    }

    static UserInfo fromJson(JSONObject js) throws JSONException {
        UserInfo user = new UserInfo();
        user.id = js.getString("id");
        user.name = js.optString("name");
        user.icon = js.optInt("icon");
        user.ip = js.optString("ip", null);
        user.appId = js.optString("appid");
        user.appVer = js.optInt("appver");
        user.osVer = js.optInt("osver");
        user.screenWidth = js.optInt("width");
        user.screenHeight = js.optInt("height");
        user.deviceType = js.optString("devicetype");
        user.deviceModel = js.optString("model");
        user.releaseChannel = js.optString("channel");
        return user;
    }
}
