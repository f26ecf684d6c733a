/*
 * Offers off and on as candidates only when the parameter holds a value other than off.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public class SchemeOnOff extends AbsBaseScheme {

    public SchemeOnOff(String key, Type type) {
        super(key, type);
    }

    @Override
    public String[] doAnalyse(Camera.Parameters params) {

        String valObj = params.get(keyName);
        // A missing value or off yields null, which AbsScheme treats as unsupported.
        if (valObj == null || "off".equals(valObj)) {
            return null;
        }
        return new String[]{"off", "on"};
    }
}
