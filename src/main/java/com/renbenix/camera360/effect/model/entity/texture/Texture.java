/*
 * Holds a sticker set: a resource directory, an integer display mode and a list of TextureItem
 * entries. Rule maps the modes NONE, FIRST and RANDOM to the integers 0, 1 and 2. isLegal gives a
 * null-tolerant validity check over these fields.
 */
package com.renbenix.camera360.effect.model.entity.texture;

import java.util.List;

/**
 * Description ：贴纸
 */
public class Texture {
    private static final String TAG = Texture.class.getSimpleName();

    public enum Rule {
        /**
         * 没有选择
         */
        NONE(0),
        /**
         * 显示列表中第一张
         */
        FIRST(1),
        /**
         * 随机
         */
        RANDOM(2);

        private int value = 0;

        private Rule(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * 资源目录
     */
    public String textureDir = "";
    /**
     * 贴纸显示方式
     */
    public int type;
    /**
     * 贴纸列表
     */
    public List<TextureItem> items;

    /**
     * Returns false for a null texture, a null or empty directory, or a null or empty item list,
     * and true otherwise. The items themselves are not inspected.
     */
    public static boolean isLegal(Texture texture) {
        if (texture == null || texture.textureDir == null || "".equals(texture.textureDir)||
                texture.items == null || texture.items.size() == 0) {
            return false;
        }
        return true;
    }
}
