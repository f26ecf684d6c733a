/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Listens through the microphone for a host's tone: the microphone is a device that is
 * not had here, so a started decoder hears nothing and reports nothing.
 */
package com.lenovo.anyshare.sdk.internal;

public class ToneDecoder {
    private final DecodeListener listener;
    private volatile boolean listening;

    public ToneDecoder(DecodeListener listener) {
        this.listener = listener;
    }

    public void start() {
        listening = true;
        Logger.info("ToneDecoder", "listening (no microphone here)");
    }

    public void stop() {
        listening = false;
    }
}
