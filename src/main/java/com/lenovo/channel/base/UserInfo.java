package com.lenovo.channel.base;

/**
 * A user of the share network: this device's own user or a peer. Plain public fields, read by the
 * app's NearbyTransferWrapperUtils.
 */
public class UserInfo {
    public String id;
    public String name;
    public int icon;
    public boolean online;
    public boolean pending;
    public boolean kicked;
    public String ip;
    public int port;
    public String appId;
    public int appVer;
    public int osVer;
    public int screenWidth;
    public int screenHeight;
    public String deviceType;
    public String deviceModel;
    public String releaseChannel;

    @Override
    public String toString() {
        return "UserInfo [id = " + id + ", name = " + name + ", online = " + online + ", pending = "
                + pending + ", kicked = " + kicked + ", ip = " + ip + "]";
    }
}
