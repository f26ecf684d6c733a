/*
 * Carries the integer status and text message of a login attempt, both fixed at construction.
 */
package com.renbenix.camera360.login.model;

public class LoginResultEvent {
    private int mStatus;
    private String mMessage;

    public LoginResultEvent(int status, String message) {
        this.mStatus = status;
        this.mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getStatus() {
        return mStatus;
    }
}
