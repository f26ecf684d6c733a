package com.renbenix.camera360.sony.model;

import com.renbenix.camera360.lib.camera.lib.parameters.ListPreference;

/**
 * A choice list of the remote camera (its F-numbers, ...). The camera holds the setting, so the
 * value is only kept here in memory and never written to the phone's camera preferences.
 */
public class SonyListPreference extends ListPreference {

    private String mValue;

    public SonyListPreference(String key, String title) {
        super(key, title);
    }

    @Override
    public String getValue() {
        return mValue;
    }

    @Override
    public void reloadValue() {
        // nothing stored on the phone to read back
    }

    @Override
    public void setValue(String value) {
        mValue = value;
    }
}
