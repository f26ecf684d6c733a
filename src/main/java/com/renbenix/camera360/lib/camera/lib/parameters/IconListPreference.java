/*
 * A list preference that also holds an array of icon resource ids parallel to its entry values,
 * index for index. filterUnsupported trims the icons at the same indices as the entries it keeps,
 * before the parent class trims the entries themselves. clone gives the copy the same icon array.
 */
package com.renbenix.camera360.lib.camera.lib.parameters;

import java.util.List;

/**
 *
 * Preference with an array of drawable IDs. Each entry is associated with
 * one drawable ID.
 */
public class IconListPreference extends ListPreference {
    protected String mKey;
    private int mIconIds[];
    private boolean mUseSingleIcon;

    public IconListPreference(String mKey,String defaultValue) {
        super(mKey, defaultValue);
        this.mKey = mKey;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        IconListPreference preference = (IconListPreference) super.clone();
        if (mIconIds != null) {
            // The clone refers to the same array object as this preference; filterUnsupported and
            // setIconIds replace the reference instead of editing the array.
            preference.mIconIds = mIconIds;
        }
        return preference;
    }

    @Override
    public void filterUnsupported(List<String> supported) {
        // Entry values are read before super.filterUnsupported shortens them, so index i still
        // lines up with mIconIds[i]. mIconIds must be at least as long as the entry values.
        String[] entryValues = getEntryValues();
        IntArray result = new IntArray();

        for (int i = 0; i < entryValues.length; i++) {
            if (supported.indexOf(entryValues[i].toString()) >= 0) {
                if (mIconIds != null) result.add(mIconIds[i]);
            }
        }
        if (mIconIds != null) mIconIds = result.toArray(new int[result.size()]);
        super.filterUnsupported(supported);
    }

    public int[] getIconIds() {
        return mIconIds;
    }

    public boolean getUseSingleIcon() {
        return mUseSingleIcon;
    }

    public void setIconIds(int[] ids) {
        mIconIds = ids;
    }

    public void setUseSingleIcon(boolean useSingleIcon) {
        mUseSingleIcon = useSingleIcon;
    }
}
