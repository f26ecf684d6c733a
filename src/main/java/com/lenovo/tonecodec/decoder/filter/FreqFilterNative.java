/*
 * Splits audio into overlapping frames and gets per-frame frequency data from a native library,
 * with a pure-Java fallback that yields all-zero frames when the library failed to load.
 * getInstance loads the library once, prepare stores the frame geometry and initializes the native
 * side, RecognizeFrequency converts 16-bit samples and slices the native output into frames, and
 * free releases native state so prepare can run again.
 */
package com.lenovo.tonecodec.decoder.filter;

import com.lenovo.anyshare.sdk.internal.Logger;

public final class FreqFilterNative {
	private static FreqFilterNative sInstance = null;
	
	private boolean loaded = false;
	private boolean prepared = false;
	
	private int sampleRate = 0;
	private int frameSize = 0;
	private int hopSize = 0;
	
	/**
	 * Counts full frames at this hop, e.g. 4096 samples, frameSize 1024, hopSize 512: 1 + 3072/512
	 * = 7 frames.
	 */
	private int frameCount(float[] data) {
		return 1 + (data.length - frameSize) / hopSize;
	}
	
	private boolean loadNativeLibrary() {
		boolean loaded = false;
		try {
			System.loadLibrary("FreqFilter");
			Logger.info("FreqFilter", "FreqFilter: load native library success!");
			loaded = true;
		} catch (UnsatisfiedLinkError e) {
			Logger.e("FreqFilter", "Couldn't load native library: " + e.getMessage());
		} catch (Exception e){
			Logger.e("FreqFilter", "Couldn't load native library: " + e.getMessage());
		}
		return loaded;
    }
	
	private float[][] recognizeFrames(float[] data) {
		int n = frameCount(data);
		if (data.length < frameSize) return null;
		
		float[][] frames = new float[n][];
		for (int i = 0; i < n; i++) {
			frames[i] = new float[frameSize];
		}
		
		// Native output is one flat buffer of frameSize values per frame; if the library is not
		// loaded it stays zero-filled.
		float[] frequency = new float[n * frameSize];
		if (loaded) {
			native_FreqFilterRecognizeFrequency(data, data.length, frequency, frequency.length);
		}
		
		for (int i = 0; i < n; i++) {
			System.arraycopy(frequency, i * frameSize, frames[i], 0, frameSize);
		}
		
		return frames;
	}

	public static FreqFilterNative getInstance() {
		// Locking on the class makes creation and library loading happen once even with concurrent
		// callers.
		synchronized (FreqFilterNative.class) {
			if (sInstance == null) {
				sInstance = new FreqFilterNative();
				sInstance.loaded = sInstance.loadNativeLibrary();
			}
			return sInstance;
		}
	}
	
	public int IndexToFrequency(int idx) {
		// Multiplies before dividing to keep integer precision, e.g. idx 10, rate 44100, frameSize
		// 1024: 441000/1024 = 430.
		return idx * sampleRate / frameSize;
	}
	
	public float[][] RecognizeFrequency(short[] data) {
		float[] fdata = new float[data.length];
		for (int i = 0; i < fdata.length; i++) {
			// Scales signed 16-bit samples into [-1, 1): -32768 becomes -1.0 and 32767 about
			// 0.99997.
			fdata[i] = data[i] / 32768f;	    
		}
		return recognizeFrames(fdata);
	}
	
	public void free() {
		if (loaded) {
			native_FreqFilterFree();
		}
		prepared = false;
	}
	
	public boolean isLoaded() {
		return loaded;
	}
	
	public void prepare(int rate, int fsize, int hsize, int lcutoff, int hcutoff) {
		// Only the first call takes effect until free() clears prepared; later parameters are
		// ignored until then.
		if (prepared) return;
		
		sampleRate = rate;
		frameSize = fsize;
		hopSize = hsize;
		
		if (loaded) {
			native_FreqFilterInit(rate, fsize, hsize, lcutoff, hcutoff);
		}
		
		prepared = true;
	}
	
    private static native int native_FreqFilterInit(int rate, int frameSize, int hopSize, int lcutoff, int hcutoff);
    private static native int native_FreqFilterRecognizeFrequency(float[] input, int inputSize, float[] recognized, int recognizedSize);
    private static native int native_FreqFilterFree();

}
