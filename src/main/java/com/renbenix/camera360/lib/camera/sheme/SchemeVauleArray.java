/*
 * Reads a list parameter and splits it into trimmed values, using a comma when no separator is
 * given.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public class SchemeVauleArray extends AbsBaseScheme {

    final String keyValues;
    final String separator;

    public SchemeVauleArray(String key, String keyValues, Type type) {
        super(key, type);
        this.keyValues = keyValues;
        this.separator = null;
    }

    public SchemeVauleArray(String key, String keyValues, String separator, Type type) {
        super(key, type);
        this.separator = separator;
        this.keyValues = keyValues;
    }

    @Override
    public String[] doAnalyse(Camera.Parameters params) {
        
        String texts = params.get(keyValues);
        
        // Drops everything up to the first equals sign; with none, indexOf returns -1 and the
        // whole text is kept.
        texts=texts.substring(texts.indexOf("=") + 1);
        
        final String separator = null == this.separator ? "," : this.separator;

        // split treats the separator as a regular expression; "a, b" gives "a" and " b", and the
        // loop trims the second to "b".
        String[] rets = texts.split(separator);
        for (int i = 0, l = rets.length; i < l; i++) {
            rets[i] = rets[i].trim();
        }
        return rets;

    }
}
