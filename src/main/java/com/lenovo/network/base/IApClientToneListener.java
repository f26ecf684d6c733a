package com.lenovo.network.base;

/**
 * Told, on the client side, which host a tone heard through the microphone named, before the
 * client connects to it.
 */
public interface IApClientToneListener {
    public void onToneReceived(String ssid);
}
