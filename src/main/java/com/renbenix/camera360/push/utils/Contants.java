/*
 * Groups shared constants into nested interfaces: network timeouts, intent extra keys and request
 * parameter names.
 */
package com.renbenix.camera360.push.utils;

public class Contants {

    public interface Net {
        // 超时时间
        int MAX_SOCKET_TIME = 60000;

        /**
         * Same value as MAX_SOCKET_TIME; the timeout comment above applies to both.
         */
        int MAX_CONNECTION_TIME = 60000;
    }

    public interface Intent {
        String DATA = "data";

        String URL = "url";
    }

    public interface Param {
        String UPDATE_LANGUAGE_SIMPLE = "LanguageSimple";

        String UPDATE_CHANNEL_SIMPLE = "channelSimple";

        String UPDATE_CUID = "cuid";

        String UPDATE_IMEI = "IMEI";

        String UPDATE_PACKAGE_NAME = "packagename";

        String UPDATE_VERSION_ID = "VersionId";

        String UPDATE_APK_MD5 = "apk_md5";

        String PARAM_BASE_ROM = "rom";
    }
}
