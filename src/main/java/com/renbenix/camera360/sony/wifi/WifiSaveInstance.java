/*
 * Keeps one process-wide record of Wi-Fi state so that recoverWifiState can restore it later:
 * whether Wi-Fi was on, the previously connected network, and the network held in mSonyWifiInfo.
 * Callers fill these through the setters and must call setSaveWifiInstance(true), because recovery
 * does nothing while mSaveWifi is false. Recovery leaves the mSonyWifiInfo network, rejoins the
 * saved one, and turns Wi-Fi off if it was recorded as off. By default it then calls reset, which
 * keeps mSaveWifi set, while clear also turns it off.
 */
package com.renbenix.camera360.sony.wifi;

import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class WifiSaveInstance {

    private WifiInfo mConnectedWifiInfo = null;
    private WifiInfo mSonyWifiInfo;
    private static volatile WifiSaveInstance mInstance;
    private boolean mWifiIsOpen = false;
    private boolean mSaveWifi;
    private WifiSaveInstance(){
        mSaveWifi = false;
    }

    public static WifiSaveInstance getInstance(){
        // The lock is taken on every call, so only the first caller creates the instance and every
        // later caller gets that same object.
        synchronized (WifiSaveInstance.class){
           if (mInstance == null) {
                mInstance = new WifiSaveInstance();
            }

            return mInstance;
        }
    }

    /**
     * Clears the saved wifi info and turns off saving.
     */
    public void clear() {
        mSonyWifiInfo = null;
        mConnectedWifiInfo = null;
        mWifiIsOpen = false;
        mSaveWifi = false;
    }


    public WifiInfo getConnectWifiInfo() {
        return mConnectedWifiInfo;
    }

    public WifiInfo getSonyWifiInfo() {
        return mSonyWifiInfo;
    }

    public void recoverWifiState(WifiManager wifiManager) {
        //auto reset.
        recoverWifiState(wifiManager, true);
    }

    /**
     * set wifi status back to the saved state, based on the wifiIsOpen, sonyWifiInfo, connectedWifiInfo
     * option.
     */
    public void recoverWifiState(WifiManager wifiManager, boolean needReset) {
        if (mSaveWifi) {
            // The fields are read once into locals so the rest of the method works on one
            // consistent set of values.
            final WifiInfo sonyWifiInfo = mSonyWifiInfo;
            final WifiInfo connectedWifiInfo = mConnectedWifiInfo;
            final boolean wifiIsOpen = mWifiIsOpen;

            // A missing info counts as network id -1, so when both are null the ids match and no
            // network switching happens.
            int sonyNetId = sonyWifiInfo != null ? sonyWifiInfo.getNetworkId() : -1;
            int connectedNetId = connectedWifiInfo != null ? connectedWifiInfo.getNetworkId() : -1;

            if (sonyNetId != connectedNetId) {
                if (sonyWifiInfo != null && wifiManager.isWifiEnabled() && (sonyWifiInfo.getNetworkId() != -1)){
                    wifiManager.disableNetwork(sonyWifiInfo.getNetworkId());
                    wifiManager.disconnect();
                }
                if (connectedWifiInfo != null && wifiManager.isWifiEnabled() && (connectedWifiInfo.getNetworkId() != -1)) {
                    // Passing true asks the platform to disable all other networks while joining
                    // this one; reassociate then forces the connection attempt.
                    wifiManager.enableNetwork(connectedWifiInfo.getNetworkId(), true);
                    wifiManager.reassociate();
                }
            }

            // mWifiIsOpen defaults to false, so if setWifiIsOpen(true) was never called, recovery
            // switches Wi-Fi off.
            if (!wifiIsOpen) {
                wifiManager.setWifiEnabled(false);
            }
            if (needReset) {
                reset();
            }
        }
    }

    /**
     * Unlike clear, this leaves mSaveWifi unchanged, so a later recovery still runs; with null
     * infos it only adjusts Wi-Fi power.
     */
    public void reset() {
        mWifiIsOpen = false;
        mConnectedWifiInfo = null;
        mSonyWifiInfo = null;
    }

    public void setConnectWifiInfo(WifiInfo info) {
        mConnectedWifiInfo = info;
    }

    public void setSaveWifiInstance(boolean open) {
        mSaveWifi = open;
    }
    public void setSonyWifiInfo(WifiInfo info) {
        mSonyWifiInfo = info;
    }

    public void setWifiIsOpen(boolean isOpen) {
        mWifiIsOpen = isOpen;
    }


}
