/*
 * Plain data holder for one camera mode, built empty, from a key with name and icon resource ids,
 * or from a shop Product. Instances sort by installTime ascending.
 */
package com.renbenix.camera360.camera.model.plugin.entity;

import com.renbenix.camera360.shop.model.entity.Product;

/**
 * 加载相机模式的Model
 *
 */
public class CameraMode implements Comparable<CameraMode> {

    public String key = null;
    public int icon;
    public int nameId;
    public int isNew;
    public int version;
    public String name = "";
    public String iconUrl;

    public String description = "";
    public String requirements = "";
    public int idx;
    public int installation;


    /**
     * 用于排序,按安装时间升序
     */
    public long installTime;

    public CameraMode() {
    }

    public CameraMode(String key, int name, int icon) {
        this.key = key;
        this.nameId = name;
        this.icon = icon;
    }

    public CameraMode(Product product) {
        key = product.guid;
        name = product.name;
        description = product.description;
        // When the product has no requirements, requirements keeps its initial empty string.
        if (product.requirements != null) {
            requirements = product.requirements.toString();
        }
        idx = product.index;
    }

    public int compareTo(CameraMode e) {
        // Only the sign of the long difference is returned, so the result is always -1, 0 or 1:
        // installTime 5 against 7 gives diff -2 and returns -1.
        long diff = installTime - e.installTime;
        return (diff < 0) ? -1 : (diff > 0) ? 1 : 0;
    }

}
