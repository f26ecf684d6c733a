/*
 * Base for string-valued schemes that read and write one camera parameter by its key name.
 * setParam fetches the camera's current parameters, sets the value on them and pushes them back to
 * the camera.
 */
package com.renbenix.camera360.lib.camera.sheme;

import android.hardware.Camera;

public abstract class AbsBaseScheme extends AbsKeyScheme<String> {

    public AbsBaseScheme(String keyName, Type type) {
        super(keyName, type);
    }

    @Override
    public String getCurrValue(Camera.Parameters params) {
        return params.get(keyName);
    }

    @Override
    public Camera.Parameters setParams(Camera.Parameters params, String value) throws Exception{
        params.set(keyName, value);
        return params;
    }


    @Override
    public void setParam(Camera parameter, String value) throws Exception{
        parameter.setParameters(setParams(parameter.getParameters(), value));
    }


}
