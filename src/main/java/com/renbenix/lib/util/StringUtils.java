/*
 * Null-tolerant string helpers for splitting, trimming, comparing, removing a character, joining,
 * lower-casing the first letter and hex encoding.
 */
package com.renbenix.lib.util;

/**
 * 字符串工具类
 *
 */
public class StringUtils {

    public static final String TAG = StringUtils.class.getSimpleName();

    /**
     * 按分隔符将字符串分割为数组，string为null时返回空数组
     */
    public static String[] split(final String string, final String deli) {
        if (string == null) {
            return new String[0];
        }
        // The delimiter is a regular expression, so a dot or pipe must be escaped, and trailing
        // empty pieces are dropped: a,b,, split on a comma gives a and b.
        return string.split(deli);
    }

    /**
     * 去除头尾的空白字符
     */
    public static String strip(String str) {
        // trim removes only characters up to U+0020 from both ends.
        return str == null ? null : str.trim();
    }

    /**
     * 两个字符串比较是否相等
     */
    public static boolean strEquals(String str1, String str2) {
        if (str1 == str2) {
            return true;
        } else if (str1 == null || str2 == null) {
            return false;
        } else {
            return str1.equals(str2);
        }
    }

    /**
     * 移除字符串中的特定字符
     */
    public static String remove(String str, char c) {
        // str为null的情况
        if (str == null) {
            return str;
        }

        // 获取所有字符
        char[] chars = str.toCharArray();
        // 新建一个StringBuilder
        StringBuilder sb = new StringBuilder(chars.length);
        // 删除这个c
        for (char tmp_c : chars) {
            // Every occurrence is dropped, so removing - from a-b-c gives abc.
            if (tmp_c != c) {
                sb.append(tmp_c);
            }
        }
        return sb.toString();
    }

    /**
     * 将字符串数组转换为链接起来的字符串
     *
     * @param deli 分隔符
     */
    public static String join(String[] a, String deli) {
        // 非法字符串的处理
        if (a == null) {
            // 说明为null
            return "";
        }
        int a_length = a.length;
        if (a_length == 0) {
            return "";
        }

        // build
        StringBuilder sb = new StringBuilder();
        // append
        for (int i = 0; i < a_length - 1; i++) {
            // The delimiter goes after every element but the last, so a and b joined by a comma
            // give a,b, one element gives itself, and null elements appear as null.
            sb.append(a[i]).append(deli);
        }
        sb.append(a[a_length - 1]);
        return sb.toString();
    }

    /**
     * 字符串首字母小写显示
     */
    public static String uncapitalize(String str) {
        // <1>对于String为null或者长度为0
        if (str == null || str.length() == 0) {
            return str;
        }

        StringBuffer sb = new StringBuffer();
        // Only the first character changes: Hello gives hello, and HELLO gives hELLO.
        sb.append(Character.toLowerCase(str.charAt(0))).append(str.substring(1));
        return sb.toString();
    }


    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
        'A', 'B', 'C', 'D', 'E', 'F'};

    /**
     * 十六进制串
     */
    public static String toHexString(byte[] bytes) {

        if (bytes == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder(2 * bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Each byte yields its high then low nibble in upper case, so 0xAB gives AB; masking
            // before the unsigned shift drops the sign bits of negative bytes.
            sb.append(HEX_DIGITS[(bytes[i] & 0xF0) >>> 4]).append(HEX_DIGITS[bytes[i] & 0x0F]);
        }
        return sb.toString();
    }
}
