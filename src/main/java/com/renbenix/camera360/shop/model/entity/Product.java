/*
 * Describes one shop product as public fields, filled from JSON with Gson or by Java
 * serialization, plus its install state. Preview URLs arrive as two string arrays of
 * "major-minor::url" entries. getPregen parses both arrays into transient maps keyed by (major,
 * minor) on first use and answers lookups from those maps. The maps are not serialized, so a
 * deserialized product rebuilds them on its next lookup.
 */
package com.renbenix.camera360.shop.model.entity;

import android.text.TextUtils;
import android.util.Pair;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * @description 商品信息
 */
public class Product implements Serializable, Cloneable {

    private static final String TAG = Product.class.getSimpleName();

    public String productId;
    public String guid;
    public String name;
    public String description;
    public String icon;
    public String detail;
    public String[] imageList;
    public String[] imageList2;
    public String[] pregen;
    public String[] pregen2;
    public int price;
    public int coin;
    public int purchaseType;
    public int promoteType;
    public int recommendType;
    public String categoryId;
    public int itemCount;
    public int index;
    public String opTime;
    public String expireTime;
    public int purchaseHistory;
    public String downloadPath;
    public Requirements requirements;
    public int version;
    public int totalPrice;

    public int installProgress;
    public int installation;
    public long installTime;

    /**
     * Lazy caches, one per pregen array; each is null until getPregen runs and stays null while
     * its source array is null.
     */
    private transient Map<Pair<Integer, Integer>, String> mPregenMap = null;
    private transient Map<Pair<Integer, Integer>, String> mPregenMap2 = null;

    private void loadPregenMap() {
        if (pregen == null) {
            GLogger.e(TAG, "Pregen object is null, exit load pregen map");
            return;
        }
        mPregenMap = new HashMap<Pair<Integer, Integer>, String>();
        for (String pregenString : pregen) {
            String[] tmp = pregenString.split("::");
            if (tmp == null || tmp.length != 2) {
                continue;
            }
            String indexString = tmp[0];
            String urlString = tmp[1];
            // String.split drops trailing empty parts, so "3-" gives one part and is skipped,
            // while "-3" gives ["", "3"].
            tmp = indexString.split("-");
            if (tmp == null || tmp.length != 2) {
                continue;
            }
            // An empty part counts as 0, so "-3" becomes the key (0, 3); a non-numeric part throws
            // NumberFormatException out through getPregen.
            int major = TextUtils.isEmpty(tmp[0]) ? 0 : Integer.valueOf(tmp[0]);
            int minor = TextUtils.isEmpty(tmp[1]) ? 0 : Integer.valueOf(tmp[1]);
            mPregenMap.put(new Pair<Integer, Integer>(major, minor), urlString);
        }
    }

    private void loadPregenMap2() {
        if (pregen2 == null) {
            GLogger.e(TAG, "Pregen object is null, exit load pregen map");
            return;
        }
        mPregenMap2 = new HashMap<Pair<Integer, Integer>, String>();
        for (String pregenString : pregen2) {
            String[] tmp = pregenString.split("::");
            if (tmp == null || tmp.length != 2) {
                continue;
            }
            String indexString = tmp[0];
            String urlString = tmp[1];
            tmp = indexString.split("-");
            if (tmp == null || tmp.length != 2) {
                continue;
            }
            // As in loadPregenMap, an empty part counts as 0.
            int major = TextUtils.isEmpty(tmp[0]) ? 0 : Integer.valueOf(tmp[0]);
            int minor = TextUtils.isEmpty(tmp[1]) ? 0 : Integer.valueOf(tmp[1]);
            mPregenMap2.put(new Pair<Integer, Integer>(major, minor), urlString);
        }
    }

    private void loadPregenMaps() {
        loadPregenMap();
        loadPregenMap2();
    }

    /**
     * Shallow copy: the arrays, the requirements and the cached maps are shared with the original.
     * The catch cannot fire because the class implements Cloneable.
     */
    @Override
    public Object clone() {
        Product product = null;
        try {
            product = (Product) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return product;
    }

    /**
     * 按"major-minor::url"格式解析出的pregen图地址
     *
     * @param major
     * @param minor
     * @param which 1取pregen列表，2取pregen2列表
     * @return 找不到时返回空字符串
     */
    public String getPregen(int major, int minor, int which) {
        Map<Pair<Integer, Integer>, String> foo = null;
        // Both maps are rebuilt whenever either one is missing; a null array leaves its map null,
        // so the rebuild repeats on every call.
        if (mPregenMap == null || mPregenMap2 == null) {
            loadPregenMaps();
        }
        if (which == 1) {
            foo = mPregenMap;
        } else if (which == 2) {
            foo = mPregenMap2;
        } else {
            GLogger.e(TAG, "Param error: flag is " + which);
            return "";
        }
        // Lookup relies on Pair's value-based equals and hashCode; a missing map or a missing key
        // both give "".
        String pregenUrl = foo == null ?
                "" : foo.get(new Pair<Integer, Integer>(major, minor));
        return pregenUrl == null ? "" : pregenUrl;
    }

}
