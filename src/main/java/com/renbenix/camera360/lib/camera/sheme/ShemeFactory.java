/*
 * Builds ordered lists of alternative schemes for ISO and sharpness, each alternative reading a
 * different set of parameter keys.
 */
package com.renbenix.camera360.lib.camera.sheme;

import java.util.LinkedList;

/**
 * 工厂方法, 默认实现了配置相机各种参数的解析类,
 * 如果你不想使用这个类型或者这个工厂提供的生产类型那么你也自己采用自己的解析方式
 */

public abstract class ShemeFactory {

    /**
     * 获得 ISO 设定
     */
    public static LinkedList<AbsScheme<String>> getISO() {
        // The linked list keeps insertion order: the two prefixed ISO keys come first, then the
        // plain iso key, read either through a min/max range or through one of three value-list
        // keys.
        LinkedList<AbsScheme<String>> scheme = new LinkedList<AbsScheme<String>>();
        scheme.add(new SchemeVauleArray("mot-picture-iso", "mot-picture-iso-values", ",", Type.ISO));
        scheme.add(new SchemeVauleArray("nv-picture-iso", "nv-picture-iso-values", ",", Type.ISO));
        scheme.add(new SchemeMaxMin("iso", "iso-max", "iso-min", Type.ISO));
        scheme.add(new SchemeVauleArray("iso", "iso-values", ",", Type.ISO));
        scheme.add(new SchemeVauleArray("iso", "iso-speed-values", ",", Type.ISO));
        scheme.add(new SchemeVauleArray("iso", "iso-mode-values", ",", Type.ISO));
        return scheme;
    }

    /**
     * 获得锐度
     */
    public static LinkedList<AbsScheme<String>> getSharpness() {
        // Three alternatives for sharpness: two different key-name pairs for min and max, then a
        // max-only form that counts up from zero.
        LinkedList<AbsScheme<String>> scheme = new LinkedList<AbsScheme<String>>();
        scheme.add(new SchemeMaxMin("sharpness", "sharpness-max", "sharpness-min", Type.SHARPNESS));
        scheme.add(new SchemeMaxMin("sharpness", "max-sharpness", "min-sharpness", Type.SHARPNESS));
        scheme.add(new SchemeMax("sharpness", "max-sharpness", Type.SHARPNESS));
        return scheme;
    }
}
