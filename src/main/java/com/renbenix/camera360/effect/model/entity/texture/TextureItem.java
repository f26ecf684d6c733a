/*
 * Describes one entry of a sticker list: its position, its resource name and an integer type whose
 * only defined value is NORMAL (1).
 */
package com.renbenix.camera360.effect.model.entity.texture;

public class TextureItem {
    private static final String TAG = TextureItem.class.getSimpleName();

    public enum Type {
        NORMAL(1);

        private int value = 0;

        private Type(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * Starts with type NORMAL and an empty name, so a fresh item never has a null name; index
     * stays 0.
     */
    public TextureItem() {
        type = Type.NORMAL.value();
        name = "";
    }

    public int index;
    /**
     * resource name
     */
    public String name;
    /**
     * 类型,暂只定义一个类型
     */
    public int type;

}
