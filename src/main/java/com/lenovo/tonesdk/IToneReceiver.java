/*
 * Contract for a tone listener that can be started with a result callback and stopped.
 */
package com.lenovo.tonesdk;

public interface IToneReceiver {

	public boolean isRunning();
	public void start(ToneReceiverListener listener);
	public void stop();

}
