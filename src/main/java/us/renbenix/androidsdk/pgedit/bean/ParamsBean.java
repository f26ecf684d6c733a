/*
 * Holds one effect parameter: a key and its value, tagged with the effect key they belong to, as
 * stored in the MakePhotoBean maps.
 */
package us.renbenix.androidsdk.pgedit.bean;

/**
 * 美图参数Bean类
 */
public class ParamsBean {
    private String effectKey;
    private String value;
    private String key;

    public String getEffectKey() {
        return effectKey;
    }

    public void setEffectKey(String effectKey) {
        this.effectKey = effectKey;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Renders key=value, so key "level" and value "50" give "level=50"; an unset value prints as
     * "null".
     */
    public String getParams() {
        return key + "=" + value;
    }

    /**
     * Compares all three fields by calling equals on this bean's own fields, so effectKey, key and
     * value must be set.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ParamsBean)) return false;

        ParamsBean that = (ParamsBean) o;
        if (!effectKey.equals(that.effectKey)) return false;
        if (!key.equals(that.key)) return false;
        if (!value.equals(that.value)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, with key mixed in twice, so equal beans hash
        // equally; a null field throws NullPointerException.
        int result;
        result = key.hashCode();
        result = 31 * result + effectKey.hashCode();
        result = 31 * result + key.hashCode();
        result = 31 * result + value.hashCode();
        return result;
    }
}
