/*
 * Builds the candidate list from 0 up to the integer stored under the max key.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public class SchemeMax extends AbsBaseScheme {

    String keyMax;

    public SchemeMax(String key, String keyMax, Type type) {
        super(key, type);
        this.keyMax = keyMax;
    }

    @Override
    public String[] doAnalyse(Camera.Parameters params) {
        // Example: a max of 2 gives "0","1","2"; a missing or non-numeric value makes parseInt
        // throw.
        int max = Integer.parseInt(params.get(keyMax));

        int size = 1 + max;
        String[] ret = new String[size];

        for (int i = 0; i <= max; i++) {
            ret[i] = String.valueOf(i);
        }

        return ret;
    }

}
