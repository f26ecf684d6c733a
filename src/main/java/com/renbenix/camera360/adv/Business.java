/*
 * Plain data classes that Gson fills from the stored banner JSON: the top-level data list holds
 * Items, and each Item may carry a ButtonInfo and an ImageUrl. Any field missing from the JSON
 * stays null or zero.
 */
package com.renbenix.camera360.adv;

import java.util.List;

public class Business {

    public static final String TYPE_OUT_LINK = "OUT_LINK";
    public static final String TYPE_APP = "APP";

    public static class Item {

        public String id;
        public String type;

        public ButtonInfo button;

        public ImageUrl imageUrl;

        public String name;
        public String content;

        /**
         * BusinessModel.getItems keeps only items whose guid equals the requested one.
         */
        public String guid;
        public String version;
        public long publishTime;
        public int isStick;
        public int imgDefault;
    }

    public static class ButtonInfo {
        public String text;
        public String url;
        public String packageName;
    }

    public static class ImageUrl {
        public String url;
        public String packageName;
        public String link;
    }

    public List<Item> data;
}
