/*
 * Test fixture for the shop database: setUp opens shop.db at the current version and deletes every
 * product_installation row. The static skinEffect product is the sample that ShopDataManagerTest
 * installs.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import com.renbenix.camera360.shop.model.entity.Product;

public class ShopDatabaseHelperTest extends InstrumentationTestCase {

    private Context mContext;
    private ShopDatabaseHelper mHelper;

    public static Product skinEffect = new Product();

    static {
        skinEffect.guid = "526795a98852d6f95c0507b1";
        skinEffect.name = "美肤特效";
        skinEffect.categoryId = "5254cdc38852d6953e2569ef";
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mContext = getInstrumentation().getTargetContext();
        mHelper = new ShopDatabaseHelper(mContext, ShopDatabaseHelper.DB_NAME, null, ShopDatabaseHelper.DB_VERSION);
        // Opening for write creates the database and its table through onCreate if it does not
        // exist yet.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("product_installation", null, null);
    }
}
