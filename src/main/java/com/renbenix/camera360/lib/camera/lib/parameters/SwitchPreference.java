package com.renbenix.camera360.lib.camera.lib.parameters;

/**
 * An on/off preference.
 */
public class SwitchPreference extends IconListPreference {
    public static final String VALUE_OFF = "off";
    public static final String VALUE_ON = "on";
    public static final String VALUE_NONE = "none";

    public SwitchPreference(final String key, final String defValue) {
        super(key, defValue);
    }

    /**
     * Returns the current value of this preference. Before the user has set a
     * preference, this function will return the default value.
     */
    @Override
    public String getValue() {
        // An unset key reads as "none" and falls back to the default. Any stored value other than
        // "on" is reported as "off".
        String value = PGCameraPreferences.get().getString(mKey, VALUE_NONE);
        if (value.equals(VALUE_NONE)) {
            if (mDefault != null) {
                value = mDefault;
            } else {
                // When mDefault is null, this needs mDefaultValues to hold at least one entry.
                value = mDefaultValues[0].toString();
            }
        } else {
            if (VALUE_ON.equals(value)) {
                value = VALUE_ON;
            } else {
                value = VALUE_OFF;
            }
        }
        return value;
    }

    public boolean isOn() {
        return getValue().equals(VALUE_ON);
    }

    public void setOn(final boolean on) {
        setValue(on ? VALUE_ON : VALUE_OFF);
    }
}
