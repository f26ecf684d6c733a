/*
 * Describes an ID photo item with its display images, key-value template settings, prices, item
 * count and save path; it and its nested classes are Serializable.
 */
package com.renbenix.camera360.IDPhoto.model;

import java.io.Serializable;
import java.util.List;

public class IDPhoto implements Serializable {

    public String productId;
    public String name;
    public String nameTag;
    public String icon;
    public List<ImageList> imageList;
    public List<TemplateData> templateData;

    /**
     * 商品的价格
     */
    public int price;

    public int nextPrice;

    public int purchaseType;

    public int itemCount;

    public String savePath;

    public int version;

    /**
     * String.valueOf turns a null nameTag into the text "null", so a null nameTag with the name
     * "Passport" gives "nullPassport".
     */
    public String getFullName() {
        return String.valueOf(nameTag) + name;
    }

    public static class ImageList implements Serializable {
        int width;
        int height;
        public String url;
    }

    public static class TemplateData implements Serializable {
        public static final String KEY_FORMAT = "format";
        public static final String KEY_SIZE = "size";
        public static final String KEY_PASSPORT_WIDTH = "passportWidth";
        public static final String KEY_PASSPORT_HEIGHT = "passportHeight";

        public String key;
        public String name;
        public String value;
    }
}
