/*
 * Turns the queued encoder into a blocking call: synPcm2Mp3 submits itself as the listener, then
 * sleeps in 100 ms steps until dealSuccess clears running, and returns the MP3 bytes or null.
 */
package com.renbenix.camera360.save.sandbox;

public class AudioSynCompressMp3 implements AudioAsynCompressMp3.Audio2Mp3Listener {

	private byte[] data = null;
	private SoundSandBoxInfo info;
	private String srcPath;
	private int priority;
	/**
	 * This flag is written on the worker thread and read by the waiting caller; volatile makes the
	 * change visible.
	 */
	private volatile boolean running = false;

	public AudioSynCompressMp3(SoundSandBoxInfo info, String srcPath, int priority) {
		this.info = info;
		this.srcPath = srcPath;
		this.priority = priority;
		this.running = false;
	}

	@Override
	public void dealSuccess(byte[] dataMp3, SoundSandBoxInfo info, String srcPath) {
		data = dataMp3;
		running = false;
	}

	public byte[] synPcm2Mp3() {
		running = true;
		AudioAsynCompressMp3.getInstance().asynPcm2Mp3(info, this, srcPath, priority);
		while (running) {
			try {

				Thread.sleep(100);

			} catch (InterruptedException e) {
			}
		}
		return data;
	}
}
