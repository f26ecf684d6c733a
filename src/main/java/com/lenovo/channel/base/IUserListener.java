package com.lenovo.channel.base;

/**
 * Callbacks for the local user (joined, rejected or dropped by the host) and for remote users (a
 * peer asking to join, accepted, gone). A remote user that asks to join comes ONLINE with pending
 * set; once the host accepts it comes ONLINE again with online set.
 */
public interface IUserListener {

    public enum UserEventType {
        ONLINE, OFFLINE
    }

    public void onLocalUserChanged(UserEventType event, UserInfo user);

    public void onRemoteUserChanged(UserEventType event, UserInfo user);
}
