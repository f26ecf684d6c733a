/*
 * Holds the settings for one render of an effect: mirroring, rotation, output size, a rect, a
 * texture and two parameter stores. paramsMap keeps ParamsBeans under the effect key and parameter
 * key joined together. gpuParamsMap keeps plain pairs that getGpuCmd appends to the stored
 * command. Both are ConcurrentHashMaps, so a null argument to setGpuParams, clearGpuParams or the
 * ParamsBean overload of setParams throws NullPointerException.
 */
package us.renbenix.androidsdk.pgedit.bean;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import us.renbenix.androidsdk.PGRect;

public class MakePhotoBean {
    /**
     * Sentinel for no texture; hasTexture compares against it, so any other value, even another
     * negative, counts as having a texture.
     */
    private static final int NO_TEXTURE_INDEX = -1;

    private boolean mirrorX;
    private boolean mirrorY;
    private int rotate;
    private Map<String, ParamsBean> paramsMap;  // 同一个参数值保留最近一次的设置
    private Map<String, String> gpuParamsMap;  // GPU参数
    private String gpuCmd;  // GPU命令
    private String params;
    private int dstMaxWH;
    private PGRect pgRect;
    private String effectKey; // 当前的效果的key值
    private int textureIndex = NO_TEXTURE_INDEX;
    private String texturePath;

    public MakePhotoBean(){
        paramsMap = new ConcurrentHashMap<String, ParamsBean>();
        gpuParamsMap = new ConcurrentHashMap<String, String>();
    }

    public String getEffectKey() {
        return effectKey;
    }

    public void setEffectKey(String effectKey) {
        this.effectKey = effectKey;
    }

    public Map<String, ParamsBean> getParamsMap() {
        return paramsMap;
    }

    /**
     * Removes only from gpuParamsMap; paramsMap entries stay.
     */
    public void clearGpuParams(String key) {
        gpuParamsMap.remove(key);
    }

    /**
     * 清除所有数据
     */
    public void clearAllParams() {
        // Clears paramsMap only; GPU parameters, gpuCmd and the raw params string are kept.
        paramsMap.clear();
    }

    /**
     * 清除单个参数
     *
     * @param effectKey 效果KEY
     * @param key       参数KEY
     */
    public void clearParams(String effectKey, String key) {
        paramsMap.remove(effectKey + key);
    }

    /**
     * 设置参数
     *
     * @param effectKey 效果KEY
     * @param key       参数KEY
     * @param value     参数值
     */
    public void setParams(String effectKey, String key, String value) {
        // The lookup key is effectKey + key, so "Beauty" and "level" give "Beautylevel". An
        // existing bean is updated in place, so only the latest value is kept.
        ParamsBean bean = paramsMap.get(effectKey + key);

        if (bean == null) {
            bean = new ParamsBean();
            bean.setEffectKey(effectKey);
            bean.setKey(key);
            paramsMap.put(effectKey + key, bean);
        }

        bean.setValue(value);
    }

    /**
     * 设置GPU相关参数
     */
    public void setGpuParams(String key, String value) {
        gpuParamsMap.put(key, value);
    }

    public Map<String, String> getGpuParamsMap() {
        return gpuParamsMap;
    }

    /**
     * Replaces the stored bean outright; the bean's own effectKey and key fields are not checked
     * against the map key.
     */
    public void setParams(String effectKey, String key, ParamsBean params) {
        paramsMap.put(effectKey + key, params);
    }

    public ParamsBean getParamsBean(String effectKey, String key) {
        return paramsMap.get(effectKey + key);
    }

    public String getParams() {
        return params;
    }

    /**
     * This raw string is separate from paramsMap and is not built from it.
     */
    public void setParams(String params) {
        this.params = params;
    }

    /**
     * Without a base command there is nothing to append to, so null is returned even when GPU
     * parameters are set.
     */
    public String getGpuCmd() {
        if (gpuCmd == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(gpuCmd);

        // Pairs follow the map's iteration order, not insertion order: base "Cmd" with {a=1, b=2}
        // yields "Cmd|a=1|b=2" or "Cmd|b=2|a=1".
        for (String key : gpuParamsMap.keySet()) {
            String value = gpuParamsMap.get(key);
            builder.append("|").append(key).append("=").append(value);
        }
        return builder.toString();
    }

    /**
     * Returns the stored command without the appended GPU parameters.
     */
    public String getGpuCmdWithoutValue() {
        return gpuCmd;
    }

    public void setGpuCmd(String gpuCmd) {
        this.gpuCmd = gpuCmd;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public boolean getMirrorX() {
        return mirrorX;
    }

    public void setMirrorX(boolean isMirrorX) {
        this.mirrorX = isMirrorX;
    }

    public boolean getMirrorY() {
        return mirrorY;
    }

    public void setMirrorY(boolean isMirrorY) {
        this.mirrorY = isMirrorY;
    }

    public int getDstMaxWH() {
        return dstMaxWH;
    }

    public void setDstMaxWH(int dstMaxWH) {
        this.dstMaxWH = dstMaxWH;
    }

    public PGRect getPGRect() {
        return pgRect;
    }

    public void setPGRect(PGRect rect) {
        this.pgRect = rect;
    }

    public int getTextureIndex() {
        return textureIndex;
    }

    public void setTextureIndex(int textureIndex) {
        this.textureIndex = textureIndex;
    }

    public boolean hasTexture() {
        return textureIndex != NO_TEXTURE_INDEX;
    }

    public void setTexturePath(String path) {
        this.texturePath = path;
    }

    public String getTexturePath() {
        return texturePath;
    }
}
