/*
 * Wraps a ToneDecoder behind IToneReceiver: start creates the decoder on first use and forwards
 * selected decoded strings to the listener, and stop drops it so isRunning turns false.
 */
package com.lenovo.tonesdk;

import com.lenovo.anyshare.sdk.internal.Checks;
import com.lenovo.anyshare.sdk.internal.DecodeListener;
import com.lenovo.anyshare.sdk.internal.ToneDecoder;

public final class ToneReceiver implements IToneReceiver {
	
	private ToneDecoder decoder = null;
	
    public boolean isRunning() {
		if (decoder != null) return true;
		return false;
	}

	@Override
	public void start(final ToneReceiverListener listener) {
		Checks.checkNotNull(listener);
		// An existing decoder is kept with its first listener; a new listener passed to a later
		// start is not used.
		if (decoder == null) {
			decoder = new ToneDecoder(new DecodeListener() {
				public void onResult(int type, String data) {
					// Passes only results whose type has any of bits 1 to 3 set, e.g. type 2 or 8
					// passes, type 1 or 16 does not.
					if ((type & 0xe) != 0) {
						if (data != null) {
							listener.onResult(data);
						}
					}					
				}
			});
		}
		
		decoder.start();
	}

	@Override
	public void stop() {
		if (decoder != null) {
			decoder.stop();
			decoder = null;
		}
	}

}
