/*
 * Reads one parameter that holds either a single maximum or a range split by the separator, and
 * lists each integer it covers.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public class SchemeSingle extends AbsBaseScheme {

    String separator = null;

    public SchemeSingle(String key, String separator, Type type) {
        super(key, type);
        this.separator = separator;
    }

    @Override
    public String[] doAnalyse(Camera.Parameters params){
        String texts = params.get(keyName);
        // Without the separator the value is a maximum, so "3" gives 0 to 3.
        if (texts.indexOf(separator) < 0) {
            int max = 0 + Integer.parseInt(texts);
            String[] ret = new String[max + 1];

            for (int i = 0; i <= max; i++) {
                ret[i] = String.valueOf(i);
            }
            return ret;
        }

        String[] rets = texts.split(separator);

        int start = Integer.parseInt(rets[0].trim());
        int end = Integer.parseInt(rets[1].trim());
        // Reversed bounds are swapped, so "5,2" and "2,5" both give 2,3,4,5.
        if (end < start) {
            int tmp = end;
            end = start;
            start = tmp;
        }

        // Only the first two split parts are used.
        String[] ret = new String[end - start + 1];
        for (int i = 0, l = ret.length; i < l; i++) {
            ret[i] = String.valueOf(start + i);
        }

        return ret;
    }

}
