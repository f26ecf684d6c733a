/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Plays a token as tones through the speaker: the speaker is a device that is not had
 * here, so the sequence runs silent for its length (one tone and one gap a character), then the
 * listener is told it played out.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public class TonePlayer {
    private final PlayerListener listener;
    private Thread playing;

    public TonePlayer(Context context, PlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void play(String token, int toneDuration, int gapDuration) {
        stop();
        final long length = (long) token.length() * (toneDuration + gapDuration);
        playing = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(length);
                } catch (InterruptedException e) {
                    return;
                }
                synchronized (TonePlayer.this) {
                    if (playing != Thread.currentThread()) {
                        return;
                    }
                    playing = null;
                }
                listener.onPlayerCompletion();
            }
        }, "TonePlayer");
        playing.setDaemon(true);
        playing.start();
    }

    public synchronized boolean isPlaying() {
        return playing != null;
    }

    public synchronized void stop() {
        if (playing != null) {
            playing.interrupt();
            playing = null;
        }
    }
}
