/*
 * Wraps the CAMERA360_SHOP SharedPreferences file, storing the active JSON slot index and the last
 * shown versions per product and per category. Keys are SHOP_KEY constant names, with an id
 * appended for the per-item versions.
 */
package com.renbenix.camera360.shop.model;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

public class ShopPreferences {
    private static final String PREFERENCES_KEY = "CAMERA360_SHOP";

    private SharedPreferences mPreferences;
    private SharedPreferences.Editor mEditor;

    /**
     * MODE_MULTI_PROCESS exists from API 11, which the annotation declares.
     */
    @TargetApi(11)
    public ShopPreferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_KEY,
                Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        // One editor serves all writes, and each put commits at once and synchronously.
        mEditor = mPreferences.edit();
    }

    public int getActiveIndex() {
        int index = mPreferences.getInt(SHOP_KEY.ACTIVE_INDEX.name(), 0);
        // Any stored value outside 0..1 reads as slot 0.
        index = (index < 0 || index > 1) ? 0 : index;
        return index;
    }

    public void putActiveIndex(int index) {
        // Only 0 or 1 are saved, so putting 2 leaves the previous index in place.
        if (index == 0|| index == 1) {
            mEditor.putInt(SHOP_KEY.ACTIVE_INDEX.name(), index);
            mEditor.commit();
        }
    }

    public int getShownVersionInShopOfProduct(String productId) {
        // Returns -1 when no version has been stored for this product id.
        return mPreferences.getInt(SHOP_KEY.SHOWN_VERSION_IN_SHOP_OF_PRODUCT_.name() + productId, -1);
    }

    public void putShowVersionInShopOfProduct(String productId, int version) {
        mEditor.putInt(SHOP_KEY.SHOWN_VERSION_IN_SHOP_OF_PRODUCT_.name() + productId, version);
        mEditor.commit();
    }

    public int getShownVersionInShopOfCategory(String categoryId) {
        return mPreferences.getInt(SHOP_KEY.SHOWN_VERSION_IN_SHOP_OF_CATEGORY_.name() + categoryId, -1);
    }

    public void putShowVersionInShopOfCategory(String categoryId, int version) {
        mEditor.putInt(SHOP_KEY.SHOWN_VERSION_IN_SHOP_OF_CATEGORY_.name() + categoryId, version);
        mEditor.commit();
    }

    /**
     * Keys are built from these constant names, so renaming a constant changes the stored key and
     * loses the old value.
     */
    private enum SHOP_KEY {
        ACTIVE_INDEX,
        LAST_SUCCESS_DOWNLOAD_TIME,
        LAST_SUCCESS_LOAD_TIME,
        SHOWN_VERSION_IN_SHOP_OF_PRODUCT_,
        SHOWN_VERSION_IN_SHOP_OF_CATEGORY_
    }

}
