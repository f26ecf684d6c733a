/*
 * Builds candidates from a min, a max and an optional step parameter, counting upward in floats
 * and storing each value as a string.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

import java.util.LinkedList;
import java.util.List;

public class SchemeMaxMin extends AbsBaseScheme {

    String keyStep = null;
    String keyMax;
    String keyMin;

    public SchemeMaxMin(String key, String keyMax, String keyMin, Type type) {
        super(key, type);
        this.keyMax = keyMax;
        this.keyMin = keyMin;
    }

    public SchemeMaxMin(String key, String keyStep, String keyMax, String keyMin, Type type) {
        super(key, type);
        this.keyStep = keyStep;
        this.keyMax = keyMax;
        this.keyMin = keyMin;
    }

    @Override
    public String[] doAnalyse(Camera.Parameters params) {
        // Without a step key the step is 1.
        float step = 1;
        if (null != keyStep) {
            step = Float.parseFloat(params.get(keyStep));
        }

        float iMax = Float.parseFloat(params.get(keyMax));
        float iMin = Float.parseFloat(params.get(keyMin));

        List<String> list = new LinkedList<String>();

        // Example: min -2, max 2 and step 1 give "-2.0","-1.0","0.0","1.0","2.0"; String.valueOf
        // on a float always adds a decimal part, even for whole numbers.
        for (float i = iMin; i <= iMax;  i += step) {
            list.add(String.valueOf(i));
        }

        return list.toArray(new String[list.size()]);
    }

}
