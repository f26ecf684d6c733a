/*
 * Supplies the two file-name strategies that AppConfig uses for apkName and title. One hashes the
 * URL with MD5 and writes the value in base 36 with an .apk ending. The other takes the URL's last
 * path segment, adds .apk when needed, and falls back to the hash name when the URL has no path.
 * Both are stateless, and each getter returns a new instance.
 */
package com.renbenix.camera360.app.download;

import android.net.Uri;

import com.nostra13.universalimageloader.utils.L;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 生成APP文件名字的工厂
 */
public final class AppNameFactory {

    private static final int RADIX = 36;
    private static final String HASH_ALGORITHM = "MD5";


    private static class MD5AppName implements IAppName {

        private byte[] getMD5(byte[] data) {
            try {
                MessageDigest MD5 = MessageDigest.getInstance("MD5");
                MD5.update(data);
                return MD5.digest();
            } catch (NoSuchAlgorithmException e) {
                L.e(e);
            }
            return null;
        }

        @Override
        public String generate(String url, Object ext) {
            // Only a String extra changes the name, by being put in front of the URL before
            // hashing; other types such as a Boolean are ignored.
            if (ext instanceof String) {
                url = ((String) ext) + url;
            }
            byte[] md5 = getMD5(url.getBytes());
            // new BigInteger reads the digest as a signed number and abs makes it non-negative.
            // For example, -255 becomes 255 and prints as 73 in base 36 (7 × 36 + 3).
            return new BigInteger(md5).abs().toString(RADIX) + ".apk";
        }
    }

    /**
     * 生成名字的接口类
     */
    public static interface IAppName {
        /**
         * 生成名字
         *
         * @param url downloadUrl
         * @param ext 附加信息
         */
        String generate(String url, Object ext);
    }

    private static class UrlAppName implements IAppName {

        @Override
        public String generate(String url, Object ext) {
            String appName = Uri.parse(url).getLastPathSegment();
            // A URL with no path segments, such as a bare host, gives null and falls back to the
            // hash name.
            if (appName == null) {
                appName = (new MD5AppName()).generate(url, ext);
            } else if (!appName.endsWith(".apk")) {
                appName += ".apk";
            }
            return appName;
        }

    }

    public static IAppName getMD5AppName() {
        return new MD5AppName();
    }

    public static IAppName getUrlAppName() {
        return new UrlAppName();
    }
}
