/*
 * Defines the contract for a nearby device-to-device transfer layer together with the value types
 * it passes around. A caller initialises it, registers NearbyTransferListener for scan results and
 * for client, server and user changes, and registers NbtfSendListener for per-transfer start,
 * progress and results. Discovery runs through asClient or asHost. Transfers are handed over as
 * NearbyTransferTask objects through add and controlled by startTask, stopTask, pause and resume.
 * DeviceInfo carries peer data to listeners, and NbtfException carries a numeric failure code.
 */
package com.renbenix.camera360.nearbytransfer.wrapper;

import android.content.Context;

import com.lenovo.channel.base.IUserListener;

import java.util.List;

public interface INearbyTransferWrapper {

    public static enum DeviceState {
        ONLINE,
        OFFLINE,
        CHANGED
    }

    public final static int FLAG_AUTO_CONNECT_BY_SOUND = 100;
    /**
     * 近场传输库
     */
    public final static int SDK_TYPE_ANY_SHARE = 1;

    /**
     * Mutable peer record that NearbyTransferWrapperUtils fills from either a library Device or a
     * UserInfo. Fields the chosen source lacks keep Java defaults (null, 0, false), so check which
     * path built an instance before relying on a field.
     */
    public static class DeviceInfo {
        private String id;
        private String name;
        private int icon;
        private boolean online;
        private String ip;
        private int port;
        /**
         * No converter in NearbyTransferWrapperUtils sets state, so it stays null unless setState
         * is called.
         */
        private DeviceState state;
        private boolean kicked;
        private boolean pending;
        private String appId;
        private int appVer;
        private int osVer;
        private int screenWidth;
        private int screenHeight;
        private String deviceType;
        private String deviceModel;
        private String releaseChannel;
        // wifi ssid
        private String ssid;
        // 事件类型
        public IUserListener.UserEventType mEventType;

        public String getAppId() {
            return appId;
        }

        public int getAppVer() {
            return appVer;
        }

        public String getDeviceModel() {
            return deviceModel;
        }

        public String getDeviceType() {
            return deviceType;
        }

        public int getIcon() {
            return icon;
        }

        public String getId() {
            return id;
        }

        public String getIp() {
            return ip;
        }

        public String getName() {
            return name;
        }

        public int getOsVer() {
            return osVer;
        }

        public int getPort() {
            return port;
        }

        public String getReleaseChannel() {
            return releaseChannel;
        }

        public int getScreenHeight() {
            return screenHeight;
        }

        public int getScreenWidth() {
            return screenWidth;
        }

        public DeviceState getState() {
            return state;
        }

        public boolean isKicked() {
            return kicked;
        }

        public boolean isOnline() {
            return online;
        }

        public boolean isPending() {
            return pending;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }

        public void setAppVer(int appVer) {
            this.appVer = appVer;
        }

        public void setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public void setKicked(boolean kicked) {
            this.kicked = kicked;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setOnline(boolean online) {
            this.online = online;
        }

        public void setOsVer(int osVer) {
            this.osVer = osVer;
        }

        public void setPending(boolean pending) {
            this.pending = pending;
        }

        public void setPort(int port) {
            this.port = port;
        }

        public void setReleaseChannel(String releaseChannel) {
            this.releaseChannel = releaseChannel;
        }

        public void setScreenHeight(int screenHeight) {
            this.screenHeight = screenHeight;
        }

        public void setScreenWidth(int screenWidth) {
            this.screenWidth = screenWidth;
        }

        public void setSsid(String ssid) {
            this.ssid = ssid;
        }

        public void setState(DeviceState state) {
            this.state = state;
        }

        /**
         * Identity is the id alone: records with id "a" and names "X" and "Y" are equal, and two
         * records with null ids are equal too, so List.contains, List.remove and HashSet treat a
         * refreshed copy of a peer as the same entry.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DeviceInfo)) return false;
            DeviceInfo that = (DeviceInfo) o;
            if (id != null ? !id.equals(that.id) : that.id != null) return false;
            return true;
        }

        /**
         * Matches equals by hashing only id, with 0 for a null id, so id must not change while the
         * record sits in a hash-based collection.
         */
        @Override
        public int hashCode() {
            return id != null ? id.hashCode() : 0;
        }

        public String getSsid() {
            return ssid;
        }

        /**
         * Prints every field except ssid and mEventType; a null string prints as the text null
         * inside the quotes.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("DeviceInfo{");
            sb.append("state=").append(state);
            sb.append(", id='").append(id).append('\'');
            sb.append(", name='").append(name).append('\'');
            sb.append(", icon=").append(icon);
            sb.append(", online=").append(online);
            sb.append(", ip='").append(ip).append('\'');
            sb.append(", port=").append(port);
            sb.append(", kicked=").append(kicked);
            sb.append(", pending=").append(pending);
            sb.append(", appId='").append(appId).append('\'');
            sb.append(", appVer=").append(appVer);
            sb.append(", osVer=").append(osVer);
            sb.append(", screenWidth=").append(screenWidth);
            sb.append(", screenHeight=").append(screenHeight);
            sb.append(", deviceType='").append(deviceType).append('\'');
            sb.append(", deviceModel='").append(deviceModel).append('\'');
            sb.append(", releaseChannel='").append(releaseChannel).append('\'');
            sb.append('}');
            return sb.toString();
        }
    }

    /**
     * Checked exception whose only extra state is an integer code, meant to be one of the
     * constants below (0 to 9). Every constructor requires a code, and none checks that the value
     * is one of them.
     */
    public static class NbtfException extends Exception {
        public final static int GeneralError = 0;
        public final static int NetworkError = 1;
        public final static int DownloadError = 2;
        public final static int UploadError = 3;
        public final static int BadFile = 4;
        public final static int FileNotFound = 5;
        public final static int PeerDisconnected = 6;
        public final static int NotEnoughSpace = 7;
        public final static int Canceled = 8;
        public final static int TargetNotSupportReceiveCollection = 9;

        public NbtfException(int code, Throwable throwable) {
            super(throwable);
            this.mCode = code;
        }

        public NbtfException(int code, String msg, Throwable throwable) {
            super(msg, throwable);
            this.mCode = code;
        }

        public NbtfException(int code, String msg) {
            super(msg);
            this.mCode = code;
        }

        public int getCode() {
            return mCode;
        }

        /**
         * Written once in each constructor and read through getCode; nothing else assigns it.
         */
        private int mCode;
    }

    /**
     * Peer lists in onScanResult and single records in the user-changed callbacks are DeviceInfo
     * values, whose equals compares only id.
     */
    public interface NearbyTransferListener {
        public void onScanFailed();

        public void onScanResult(List<DeviceInfo> devices);

        public void onClientStatusChanged(boolean running);

        public void onServerStatusChanged(boolean running);

        public void onLocalUserChanged(DeviceInfo device);

        public void onRemoteUserChanged(DeviceInfo device);
    }

    /**
     * Serves both directions, since addSendListener and addReceiveListener both take this type.
     * Each callback carries the transfer uuid first, so one listener can follow several transfers
     * by that key.
     */
    public static interface NbtfSendListener {

        /**
         * The uuid ties this start to the later onProgress, onOneResult and onResult calls for the
         * same transfer.
         */
        public void onStart(String uuid, long total);

        // 总传输结果回调
        public void onResult(String uuid, List<String> successUri, List<String> failUri);

        // 单文件传输结果回调
        public void onOneResult(String uuid, String uri, boolean isSuccess, INearbyTransferWrapper.NbtfException exception);

        public void onProgress(String uuid, long progress, long speed);

    }

    /**
     * type selects the SDK; SDK_TYPE_ANY_SHARE is the only such value declared in this interface.
     */
    public void init(Context context, String appId, boolean isNoConfig, int type);

    public void addNearbyTransferListener(NearbyTransferListener listener);

    public void removeNearbyTransferListener(NearbyTransferListener listener);

    public void asClient(int type);

    /**
     * Unlike asClient, this returns a boolean result to the caller.
     */
    public boolean asHost(int type);

    public void stopClient();

    public void stopHost();

    public void addSendListener(NbtfSendListener listener);

    public void removeSendListener(NbtfSendListener listener);

    public void addReceiveListener(NbtfSendListener listener);

    public void removeReceiveListener(NbtfSendListener listener);

    public void onPause();

    public void onResume();

    /**
     * Takes a NearbyTransferTask, whose device, pathList, uri and saveOnlySuccess fields describe
     * one transfer.
     */
    public void add(NearbyTransferTask task);

    public void startTask();

    public void stopTask();

    public void pause();

    public void resume();

    public void destroy();

    public void connect(String ip);

    public List<String> getReceivedFiles(INearbyTransferWrapper.DeviceInfo deviceInfo);

    public void acceptUser(String userId, boolean isPassWord);

}
