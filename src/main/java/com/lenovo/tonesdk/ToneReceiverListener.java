package com.lenovo.tonesdk;

/**
 * Told each token that the tone receiver decodes.
 */
public interface ToneReceiverListener {
    public void onResult(String data);
}
