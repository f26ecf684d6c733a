/*
 * Produces MD5 digests as 32-character lower-case hex strings in three ways: of a file's bytes, of
 * a text joined to a key, and a two-round digest of a password. The first two share
 * parseByte2HexStr, which emits upper case and is lowered afterwards, while password_md5 formats
 * each byte itself with %02x.
 */
package com.renbenix.lib.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private MD5() {

    }

    /**
     * 计算文件MD5值
     *
     * @param file 代表文件
     * @return 返回16进制字符串
     */
    public static String getFileMD5(File file) {
        // Directories and missing paths fail isFile, so they give null without opening a stream.
        if (!file.isFile()) {
            return null;
        }

        MessageDigest md;
        FileInputStream fis = null;
        try {
            md = MessageDigest.getInstance("MD5");
            fis = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length = -1;
            // Only the count actually read is hashed, so a short final chunk does not pull in
            // stale bytes left in the buffer.
            while ((length = fis.read(buffer, 0, 1024)) != -1) {
                md.update(buffer, 0, length);
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
            Util.closeSilently(fis);
            return null;
        }

        return parseByte2HexStr(md.digest()).toLowerCase();
    }

    /**
     * Key of the app's request signatures (sig).
     */
    private static final String SIG_SECRET = "YOUR_SIG_SECRET_KEY";

    /**
     * The request signature of a text: lower-case hex MD5 of the text followed by the app's key.
     */
    public static String renbenixMD5(String text) throws UnsupportedEncodingException {
        return renbenixMD5(text, SIG_SECRET);
    }

    /**
     * Lower-case hex MD5 of the text followed by secret (an empty secret gives the text's own MD5).
     */
    public static String renbenixMD5(String text, String secret) throws UnsupportedEncodingException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // A null secret counts as no key; text and key are hashed as the UTF-8 bytes of one
            // concatenated string.
            digest.update((text + (secret != null ? secret : "")).getBytes("UTF-8"));
            return parseByte2HexStr(digest.digest()).toLowerCase();
        } catch (NoSuchAlgorithmException e) {
            // The checked lookup failure is rethrown unchecked, so callers only handle the
            // encoding exception.
            throw new IllegalStateException(e);
        }
    }

    public static String parseByte2HexStr(byte[] buf) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns a signed byte into 0..255, so byte -1 gives ff rather than
            // ffffffff; a single digit such as b is padded to 0b, and both are then upper-cased to
            // 0B.
            String hex = Integer.toHexString(buf[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * password密码MD5指纹
     */
    public static String password_md5(String password) {
        try {
            // 得到一个信息摘要器
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(password.getBytes("UTF-8"));
            byte[] result = digest.digest();// 此时，上面的结果是一个16个字节的数组。

            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < result.length; i++) {
                buffer.append(String.format("%02x", result[i]));
                // 对于 %02x
                // 0 ： 与后面的x结合使用的，表示在转为十六进制之后，缺位补足的占位符号
                // 2 ： 表示输出宽度，一个字节转成16进制之后最多是两位，所以这里2就够了。
                // 效果： 有可能一个字节转换成十六进制之后，只是一个位，所以，这里另外一个位则使用0来补足
                // 例如 0x0b 输出为 0b 而不是 b
            }
            // 对第一次结果的十六进制串再做一次MD5
            digest.update(buffer.toString().getBytes("UTF-8"));
            // The earlier digest() call reset the digest, so this round covers only the hex text
            // of the first result, not the raw password.
            result = digest.digest();
            buffer = new StringBuffer();
            for (byte b : result) {
                buffer.append(String.format("%02x", b));
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked failures print a trace and return null; a null password instead throws
            // from getBytes.
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }
}
