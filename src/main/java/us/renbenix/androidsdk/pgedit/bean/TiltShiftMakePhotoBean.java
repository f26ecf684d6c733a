/*
 * Adds a first-pass command, parameter map and maximum size for tilt-shift rendering alongside the
 * inherited MakePhotoBean state.
 */
package us.renbenix.androidsdk.pgedit.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 移轴 美图
 */
public class TiltShiftMakePhotoBean extends MakePhotoBean {
    private String firstGpuCmd;
    /**
     * A plain HashMap, unlike the parent's concurrent maps, and not read by getGpuCmd.
     */
    private Map<String, ParamsBean> firstParamsMap;
    private int firstMaxMakeSize;

    public TiltShiftMakePhotoBean() {
        firstParamsMap = new HashMap<String, ParamsBean>();
    }

    public String getFirstGpuCmd() {
        return firstGpuCmd;
    }

    public void setFirstGpuCmd(String firstGpuCmd) {
        this.firstGpuCmd = firstGpuCmd;
    }

    public Map<String, ParamsBean> getFirstParamsMap() {
        return firstParamsMap;
    }

    /**
     * Follows the parent's setParams: the entry key is effectKey + key and an existing bean is
     * updated. Calling it twice with "Tilt" and "radius" leaves one "Tiltradius" entry holding the
     * second value.
     */
    public void setFirstParams(String effectKey, String key, String value) {
        ParamsBean bean = firstParamsMap.get(effectKey + key);

        if (bean == null) {
            bean = new ParamsBean();
            bean.setEffectKey(effectKey);
            bean.setKey(key);
            firstParamsMap.put(effectKey + key, bean);
        }

        bean.setValue(value);
    }

    public int getFirstMaxMakeSize() {
        return firstMaxMakeSize;
    }

    public void setFirstMaxMakeSize(int firstMaxMakeSize) {
        this.firstMaxMakeSize = firstMaxMakeSize;
    }
}
