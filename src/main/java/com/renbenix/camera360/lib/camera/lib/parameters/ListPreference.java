package com.renbenix.camera360.lib.camera.lib.parameters;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * A setting with a fixed list of choices: entries are the texts shown, entry values what is
 * stored (in {@link PGCameraPreferences} under the key). Before the user picks, the value is the
 * default (or else the first entry value).
 */
public class ListPreference implements Cloneable {

    private final String mKey;
    private final String mTitle;
    protected String mDefault;
    /**
     * Values to fall back on when no default is set: the first one that is an entry value.
     */
    protected CharSequence[] mDefaultValues;
    private CharSequence[] mEntries = new CharSequence[0];
    private String[] mEntryValues = new String[0];
    private boolean mEnabled = true;
    private String mValue;
    private boolean mLoaded = false;

    public ListPreference(String key, String title) {
        mKey = key;
        mTitle = title;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getKey() {
        return mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setDefault(String value) {
        mDefault = value;
    }

    public void setDefaultValues(CharSequence[] values) {
        mDefaultValues = values;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnable(boolean enabled) {
        mEnabled = enabled;
    }

    public CharSequence[] getEntries() {
        return mEntries;
    }

    /**
     * The texts shown for the choices (CharSequences, or objects shown by their toString).
     */
    public void setEntries(Object[] entries) {
        CharSequence[] result = new CharSequence[entries == null ? 0 : entries.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = entries[i] instanceof CharSequence ? (CharSequence) entries[i] : String.valueOf(entries[i]);
        }
        mEntries = result;
    }

    public String[] getEntryValues() {
        return mEntryValues;
    }

    public void setEntryValues(String[] values) {
        mEntryValues = values == null ? new String[0] : values;
    }

    /**
     * The stored value, else the default (null when none is set).
     */
    public String getValue() {
        if (!mLoaded) {
            reloadValue();
        }
        return mValue;
    }

    /**
     * Reads the value from the preferences again.
     */
    public void reloadValue() {
        String fallback = mDefault;
        if (fallback == null && mDefaultValues != null && mDefaultValues.length > 0) {
            fallback = mDefaultValues[0].toString();
            for (CharSequence value : mDefaultValues) {
                if (findIndexOfValue(value.toString()) >= 0) {
                    fallback = value.toString();
                    break;
                }
            }
        }
        mValue = PGCameraPreferences.get().getString(mKey, fallback);
        mLoaded = true;
    }

    public void setValue(String value) {
        mValue = value;
        mLoaded = true;
        PGCameraPreferences.get().putString(mKey, value);
    }

    public void setValueIndex(int index) {
        setValue(mEntryValues[index]);
    }

    public void setValueByIndex(int index) {
        setValueIndex(index);
    }

    public int findIndexOfValue(String value) {
        for (int i = 0; i < mEntryValues.length; i++) {
            if (mEntryValues[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }

    public int getCurrValueIndex() {
        return findIndexOfValue(getValue());
    }

    /**
     * The text of the current choice, null when the value is not one of the entry values.
     */
    public CharSequence getEntry() {
        int index = getCurrValueIndex();
        return index >= 0 && index < mEntries.length ? mEntries[index] : null;
    }

    /**
     * The text of the current choice for showing: an entry that names a string resource (as
     * "package:string/name" or "name") gives that string's text; "" when there is no current entry.
     */
    public String getEntry(Context context) {
        CharSequence entry = getEntry();
        if (entry == null) {
            return "";
        }
        String text = entry.toString();
        int resId = context.getResources().getIdentifier(text, "string", context.getPackageName());
        return resId != 0 ? context.getString(resId) : text;
    }

    /**
     * Keeps only the choices whose values are in supported.
     */
    public void filterUnsupported(List<String> supported) {
        List<CharSequence> entries = new ArrayList<CharSequence>();
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < mEntryValues.length; i++) {
            if (supported.indexOf(mEntryValues[i]) >= 0) {
                entries.add(mEntries[i]);
                values.add(mEntryValues[i]);
            }
        }
        mEntries = entries.toArray(new CharSequence[entries.size()]);
        mEntryValues = values.toArray(new String[values.size()]);
    }

    /**
     * Drops choices whose text repeats an earlier one.
     */
    public void filterDuplicated() {
        List<CharSequence> entries = new ArrayList<CharSequence>();
        List<String> values = new ArrayList<String>();
        List<String> seen = new ArrayList<String>();
        for (int i = 0; i < mEntries.length; i++) {
            String text = mEntries[i].toString();
            if (!seen.contains(text)) {
                seen.add(text);
                entries.add(mEntries[i]);
                values.add(mEntryValues[i]);
            }
        }
        mEntries = entries.toArray(new CharSequence[entries.size()]);
        mEntryValues = values.toArray(new String[values.size()]);
    }
}
