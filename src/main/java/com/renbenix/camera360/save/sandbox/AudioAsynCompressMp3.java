/*
 * Queues jobs that encode PCM files to MP3, orders them by priority, and runs them one at a time
 * on a single background thread. asynPcm2Mp3 adds a job under the shared lock and starts a worker
 * if none is alive. The worker polls jobs, encodes each through RecMicToMp3, joins the chunks and
 * reports to the job's listener. poll clears the thread field under the same lock once the queue
 * is empty, so the next submission starts a fresh worker.
 */
package com.renbenix.camera360.save.sandbox;

import com.renbenix.android.mp3recvoice.RecMicToMp3;

import java.io.ByteArrayOutputStream;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

public class AudioAsynCompressMp3 {
	public interface Audio2Mp3Listener {
		public void dealSuccess(byte[] dataMp3, SoundSandBoxInfo info, String srcPath);
	}

	private static class Audio2Mp3Info {
		private SoundSandBoxInfo info = null;
		private String srcPath = null;
		private int priority = 0;
		private Audio2Mp3Listener listener = null;

		Audio2Mp3Info(SoundSandBoxInfo info, Audio2Mp3Listener listener, String srcPath, int priority) {
			this.info = info;
			this.priority = priority;
			this.srcPath = srcPath;
			this.listener = listener;
		}
	}

	private static AudioAsynCompressMp3 instance = new AudioAsynCompressMp3();

	public static AudioAsynCompressMp3 getInstance() {
		return instance;
	}

	private Queue<Audio2Mp3Info> priorityQueue;
	private Thread thread = null;
	private final byte[] lock;
	/**
	 * Puts higher priority first: with priorities 5 and 2, compare(5, 2) returns -1, so 5 is
	 * polled first. Jobs with equal priority have no defined order among themselves.
	 */
	private Comparator<Audio2Mp3Info> order = new Comparator<Audio2Mp3Info>() {
		@Override
		public int compare(Audio2Mp3Info o1, Audio2Mp3Info o2) {
			if (o2.priority > o1.priority) {
				return 1;
			} else if (o2.priority < o1.priority) {
				return -1;
			} else {
				return 0;
			}
		}
	};

	public AudioAsynCompressMp3() {
		priorityQueue = new PriorityQueue<Audio2Mp3Info>(20, order);
		lock = new byte[0];
	}

	/**
	 * Clearing thread inside the lock pairs with the check in asynPcm2Mp3, so a job offered after
	 * the final empty poll sees null and starts a new worker.
	 */
	private Audio2Mp3Info poll() {
		synchronized (lock) {
			Audio2Mp3Info next = priorityQueue.poll();
			if (next == null) {
				thread = null;
			}
			return next;
		}
	}

	protected void asynPcm2Mp3(SoundSandBoxInfo info, Audio2Mp3Listener listener, String srcPath, int priority) {
		synchronized (lock) {
			priorityQueue.offer(new Audio2Mp3Info(info, listener, srcPath, priority));

			if (thread == null || !thread.isAlive()) {
				thread = new Thread(new MyRunnable());
				thread.start();
			}
		}
	}

	class MyRunnable implements Runnable {
		@Override
		public void run() {
			Audio2Mp3Info mp3Info = poll();
			while (mp3Info != null) {

				// The encoder returns the MP3 as a list of byte chunks, and an empty list is
				// treated as failure.
				List<byte[]> list = RecMicToMp3.getInstance().encodePcmFileToMp3(mp3Info.srcPath,
						mp3Info.info.getSampleRate(), mp3Info.info.getChannel(), mp3Info.info.getAudioFormat());

				if (list.size() > 0) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    try {
                        for (byte[] buffer : list) {
                            outputStream.write(buffer);
                        }
                        byte dataMp3[] = outputStream.toByteArray();
                        mp3Info.listener.dealSuccess(dataMp3, mp3Info.info, mp3Info.srcPath);
                    } catch (Exception e) {
                        // A failure while joining the chunks also reports null data, so the
                        // listener is called exactly once per job and null means failure.
                        mp3Info.listener.dealSuccess(null, mp3Info.info, mp3Info.srcPath);
                    }
				} else {
					mp3Info.listener.dealSuccess(null, mp3Info.info, mp3Info.srcPath);
				}
				// The loop ends, and the worker thread exits, when poll finds the queue empty.
				mp3Info = poll();
			}
		}
	}
}
