/*
 * Instrumentation tests for ShopDataManager of the effect shop type. They cover its two JSON slots
 * (0 and 1), the switch between them, reloading and downloading the shop JSON, recording product
 * installs in the shop database, and refreshing the front image. setUp builds a manager that
 * starts on slot 0 and wipes the files/shop folder and every product_installation row, so each
 * test starts with no JSON files and no install rows. Asynchronous work is checked after fixed
 * sleeps, so each assertion assumes the background step has finished within that wait.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import com.android.volley.Response;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ShopJson;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.AssetsUtils;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.Executors;

import junit.framework.Assert;

import org.json.JSONObject;

public class ShopDataManagerTest extends InstrumentationTestCase {
    private static final String TAG = "ShopDataManagerTest";

    private ShopPreferences mShopPreference;

    private Context mContext;
    private ShopDataManager mManager;
    private ShopDatabaseHelper mHelper;

    /**
     * Same guid, name and category as ShopDatabaseHelperTest.skinEffect, which the install tests
     * below use.
     */
    public static Product skinEffect = new Product();
    static {
        skinEffect.guid = "526795a98852d6f95c0507b1";
        skinEffect.name = "美肤特效";
        skinEffect.categoryId = "5254cdc38852d6953e2569ef";
    }

    private String mFrontImagePath;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mContext = getInstrumentation().getTargetContext();
        mManager = new ShopDataManager(mContext, IShopModel.SHOP_TYPE.effect);
        mManager.init();
        // Forces slot 0 as the active index, so getIndex(true) and getJsonFilePath(true) start
        // from the ".0" file in every test.
        mManager.getShopPreferences().putActiveIndex(0);
        // Location under files/effect/installed/.../shader where updateFrontImage is expected to
        // write frontImage.jpg; the front image tests check this file's existence and
        // lastModified.
        mFrontImagePath = mContext.getFilesDir().getAbsolutePath() + File.separator + "effect"
                + File.separator + "installed" + File.separator + File.separator + "shader" + File.separator + "frontImage.jpg";
        mShopPreference = new ShopPreferences(mContext);

        // Removes files/shop so shopJsonFileExisted starts false for both slots.
        deleteShopDir();

        mHelper = new ShopDatabaseHelper(mContext, ShopDatabaseHelper.DB_NAME, null, ShopDatabaseHelper.DB_VERSION);
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Clears all install rows so the install tests see only what they write themselves.
        db.delete("product_installation", null, null);
        db.close();
    }


    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        mManager.destroy();
    }

    private void deleteShopDir() {
        // The body does not depend on type, so each pass targets the same files/shop folder.
        for (IShopModel.SHOP_TYPE type: IShopModel.SHOP_TYPE.values()) {
            File dir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "shop");
            // Deleting only an existing directory keeps the call a no-op when an earlier test
            // already removed it.
            if (dir.isDirectory() && dir.exists()) {
                FileUtils.deleteFile(dir);
            }
        }
    }

    private void showFileList() {
        String[] list = mContext.fileList();
        for (int i = 0; i < list.length; i++) {
            GLogger.d(TAG, list[i]);
        }
    }

    public void testShopJsonNotExisted() throws IOException {
        assertFalse(mManager.shopJsonFileExisted(true));
        assertFalse(mManager.shopJsonFileExisted(false));
        // Recreates the shop folder that setUp deleted, so the copy below has a parent directory
        // to write into.
        FileUtils.checkFolder(new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "shop" + File.separator));
        // Copies the locale-specific bundled asset into the slot-0 path, the same path
        // getJsonFilePath(true) reports, so the check then finds the file.
        AssetsUtils.copyAssetsToDataFiles(mContext, mManager.getShopJsonFileName(Locale.getDefault()), "shop/effectShop.json.0");
        showFileList();
        assertTrue(mManager.shopJsonFileExisted(true));
    }

    public void testSwitchIndex() throws InterruptedException {
        mManager.init();
        assertEquals(0, mManager.getIndex(true));

        // Flips the active slot from 0 to 1. The following asserts expect the index, the persisted
        // active index and an empty inactive slot to all reflect the flip.
        mManager.switchLib();
        Thread.sleep(1000);
        assertEquals(1, mManager.getIndex(true));
        assertEquals(1, mManager.getShopPreferences().getActiveIndex());
        assertNull(mManager.getShopInfo(false));

        // A second switch returns to slot 0, so switching twice restores the starting state.
        mManager.switchLib();
        Thread.sleep(1000);
        assertEquals(0, mManager.getIndex(true));
        assertEquals(0, mManager.getShopPreferences().getActiveIndex());
        assertNull(mManager.getShopInfo(false));
    }

    public void testReload() throws InterruptedException {
        String jsonFile = mContext.getFilesDir().getAbsolutePath() + File.separator + mManager.getJsonFilePath(true);
        File file = new File(jsonFile);
        GLogger.e(TAG, "path: " + jsonFile);
        // Deleting the slot-0 file first lets the test see that reload writes it again.
        if (file.exists()) {
            file.delete();
        }
        mManager.reload();
        // Version 0 is expected right after reload, even though the file is only checked after the
        // wait, so the in-memory info is available before the write finishes.
        assertEquals(0, mManager.getShopInfo(true).shopJsons.get(IShopModel.SHOP_TYPE.effect.name()).data.version);
        Thread.sleep(2000);
        assertTrue(file.exists());

        long time = file.lastModified();
        mManager.reload();
        Thread.sleep(2000);
        // A second reload rewrites the file, so its modification time must differ from the first
        // write.
        assertTrue(time != file.lastModified());
    }

    public void testGetJsonFilePath() {
        // With active index 0, true maps to the ".0" file and false to the ".1" file.
        assertEquals("shop/effectShop.json.0", mManager.getJsonFilePath(true));
        assertEquals("shop/effectShop.json.1", mManager.getJsonFilePath(false));
    }

    public void testInstallTwice() {
        Product product = ShopDatabaseHelperTest.skinEffect;
        // The third argument is null in every install test.
        mManager.updateProductInstallation(product, IShopModel.SHOP_TYPE.effect.name(), null);

        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT installation, installTime FROM " +
                "product_installation" + " WHERE " + "key" + " = ?",
                new String[] {product.guid});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        // installTime is a TEXT column holding a number, hence the parse to long.
        long lastInsertTime = Long.parseLong(cursor.getString(1));

        // Installing the same product again must not create a new install: the flag stays 1 and
        // the stored time stays equal to the first one.
        mManager.updateProductInstallation(product, IShopModel.SHOP_TYPE.effect.name(), null);

        db = mHelper.getReadableDatabase();
        cursor = db.rawQuery("SELECT installation, installTime FROM " +
                "product_installation" + " WHERE " + "key" + " = ?",
                new String[]{product.guid});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        assertEquals(lastInsertTime, Long.parseLong(cursor.getString(1)));
        cursor.close();
    }

    public void testInstallForTheFirstTime() {
        Product product = ShopDatabaseHelperTest.skinEffect;
        mManager.updateProductInstallation(product, IShopModel.SHOP_TYPE.effect.name(), null);

        SQLiteDatabase db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT installation, installTime FROM " +
                        "product_installation" + " WHERE " + "key" + " = ?",
                new String[]{product.guid});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        // A first install sets installation to 1 and stores a positive time.
        assertTrue(Long.parseLong(cursor.getString(1)) > 0);
        cursor.close();
    }

    public void testInstallAfterUninstall() {
        Product product = ShopDatabaseHelperTest.skinEffect;
        SQLiteDatabase db = mHelper.getWritableDatabase();
        // The ten values fill key, name, type, categoryKey, installation (2), installTime (now),
        // resInt1, resInt2, resText1 and resText2 in table order, and the null id lets
        // AUTOINCREMENT assign one.
        db.execSQL("INSERT INTO " + "product_installation" + " values(null,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{product.guid, product.name, IShopModel.SHOP_TYPE.effect, product.categoryId, 2, System.currentTimeMillis(), 0, 0, "", ""});

        db = mHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT installation, installTime FROM " +
                        "product_installation" + " WHERE " + "key" + " = ?",
                new String[]{product.guid});
        cursor.moveToFirst();
        assertEquals(2, cursor.getInt(0));
        long lastInstallTime = Long.parseLong(cursor.getString(1));

        mManager.updateProductInstallation(product, IShopModel.SHOP_TYPE.effect.name(), null);
        db = mHelper.getReadableDatabase();
        cursor = db.rawQuery("SELECT installation, installTime FROM " +
                        "product_installation" + " WHERE " + "key" + " = ?",
                new String[]{product.guid});
        cursor.moveToFirst();
        assertEquals(1, cursor.getInt(0));
        // Going from installation 2 to 1 must refresh installTime, so it ends up later than the
        // seeded time, unlike the repeated install above.
        assertTrue(Long.parseLong(cursor.getString(1)) > lastInstallTime);
        cursor.close();
        db.close();
    }

    public void testParseNoUpdateShopJson() throws InterruptedException {
        mManager.init();
        // Loading slot 0 from setUp's empty state yields version 0 for the effect shop.
        mManager.load(true);
        assertEquals(0, mManager.getShopInfo(true).shopJsons.get(IShopModel.SHOP_TYPE.effect.name()).data.version);

        Response.Listener<JSONObject> stringListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                GLogger.d(TAG, "success"+jsonObject.toString());
                // The download result goes into the inactive slot (".1"), so the active data stays
                // untouched until load(false) parses it.
                String shopJsonPath1 = mContext.getFilesDir().getAbsolutePath() + File.separator + mManager.getJsonFilePath(false);
                try {
                    File file  = new File(shopJsonPath1);
                    FileUtils.deleteFile(file);
                    FileUtils.writeFileContent(file, jsonObject.toString());
                    GLogger.d(TAG, "Write json to file: " + shopJsonPath1);

                    mManager.load(false);
                    ShopJson shopJson = mManager.getShopInfo(false).shopJsons.get(IShopModel.SHOP_TYPE.effect.name());
                    // The expected status, null categories and version 0 describe the response to
                    // a request that carries a high client version parameter.
                    Assert.assertEquals(10220, shopJson.status);
                    Assert.assertNull(shopJson.data.categories);
                    Assert.assertEquals(0, shopJson.data.version);
                } catch (Exception e) {
                    e.printStackTrace();
                    GLogger.e(TAG, "Write json to file fail! " + shopJsonPath1);
                    GLogger.e(TAG, e);
                }
            }
        };

        mManager.download("http://storetest.photo-shop.example/v1/store/effectList?platform=android&version=10000",
                false, stringListener, null);
        // Keeps the test alive long enough for the download callback to run.
        Thread.sleep(3000);
    }

    public void testDownload() throws InterruptedException {
        mManager.init();
        mManager.load(true);
        assertEquals(0, mManager.getShopInfo(true).shopJsons.get(IShopModel.SHOP_TYPE.effect.name()).data.version);

        Response.Listener<JSONObject> stringListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                GLogger.d(TAG, "success"+jsonObject.toString());
                String shopJsonPath1 = mContext.getFilesDir().getAbsolutePath() + File.separator + mManager.getJsonFilePath(false);
                try {
                    File file  = new File(shopJsonPath1);
                    FileUtils.deleteFile(file);
                    FileUtils.writeFileContent(file, jsonObject.toString());
                    GLogger.d(TAG, "Write json to file: " + shopJsonPath1);

                    mManager.load(false);
                    // Switching makes the freshly loaded slot 1 active, so getShopInfo(true)
                    // should now report the downloaded version 101.
                    mManager.switchLib();
                    Assert.assertEquals(101, mManager.getShopInfo(true).shopJsons.get(IShopModel.SHOP_TYPE.effect.name()).data.version);
                } catch (Exception e) {
                    e.printStackTrace();
                    GLogger.e(TAG, "Write json to file fail! " + shopJsonPath1);
                    GLogger.e(TAG, e);
                }
            }
        };

        mManager.download("http://storetest.photo-shop.example/v1/store/effectList?platform=android", false, stringListener, null);
    }

    public void testGetFrontImageURLWithSig() {
        assertEquals("http://store.photo-shop.example/download/guid/2960de4668ac4413abac9d869b2c?sig=f242e201dc2a39bdd84147327c650d26", mManager.getFrontImageURLWithSignature());
    }

    public void testGetShopJsonFileName() {
        // The name is the shop prefix plus language_COUNTRY, and a locale outside the supported
        // set (French here) falls back to the en_US name.
        assertEquals("effectShop.json-zh_CN", mManager.getShopJsonFileName(Locale.CHINA));
        assertEquals("effectShop.json-en_US", mManager.getShopJsonFileName(Locale.US));
        assertEquals("effectShop.json-zh_TW", mManager.getShopJsonFileName(Locale.TAIWAN));
        assertEquals("effectShop.json-th_TH", mManager.getShopJsonFileName(new Locale("th", "TH")));
        assertEquals("effectShop.json-zh_HK", mManager.getShopJsonFileName(new Locale("zh", "HK")));
        assertEquals("effectShop.json-en_US", mManager.getShopJsonFileName(Locale.FRENCH));
    }

    public void testUpdateFrontImageWithDifferentVersion() throws InterruptedException {
        File frontImage = new File(mFrontImagePath);
        FileUtils.checkFolder(frontImage.getParent());
        FileUtils.deleteFile(frontImage);

        // Resetting the stored version to 0 makes the first updateFrontImage call fetch and store
        // a new version.
        PGCameraPreferences.get().putInt("key_front_image_version", 0);

        // updateFrontImage runs off the test thread, each call with its own single-thread
        // executor, and the test waits before checking the result.
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                mManager.updateFrontImage(Executors.newSingleThreadExecutor());
                return null;
            }
        }.execute();

        Thread.sleep(3000);
        assertTrue(frontImage.exists());
        assertFalse(PGCameraPreferences.get().getInt("key_front_image_version", 0) == 0);

        long lastModifiedTime = frontImage.lastModified();

        // change the front image version
        int frontImageVension = PGCameraPreferences.get().getInt("key_front_image_version", 0);
        // Shifting the stored version by 123 makes it differ from the current one, so the next
        // update should rewrite the image and store a version other than the shifted value.
        frontImageVension += 123;
        PGCameraPreferences.get().putInt("key_front_image_version", frontImageVension);
        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                mManager.updateFrontImage(Executors.newSingleThreadExecutor());
                return null;
            }
        }.execute();
        Thread.sleep(3000);
        assertTrue(frontImage.exists());
        // A changed modification time shows the file was written again.
        assertTrue(lastModifiedTime != frontImage.lastModified());
        assertTrue(PGCameraPreferences.get().getInt("key_front_image_version", 0) != frontImageVension);
        assertTrue(PGCameraPreferences.get().getInt("key_front_image_version", 0) != 0);

    }

    public void testUpdateFrontImageWithSameVersion() throws InterruptedException {
        File frontImage = new File(mFrontImagePath);
        FileUtils.checkFolder(frontImage.getParent());
        if (frontImage.exists()) {
            FileUtils.deleteFile(frontImage);
        }

        PGCameraPreferences.get().putInt("key_front_image_version", 0);

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                mManager.updateFrontImage(Executors.newSingleThreadExecutor());
                return null;
            }
        }.execute();
        Thread.sleep(3000);

        assertTrue(frontImage.exists());
        long lastModifiedTime = frontImage.lastModified();
        assertFalse(PGCameraPreferences.get().getInt("key_front_image_version", 0) == 0);

        // Remembers the version stored by the first update so the second call can be checked
        // against it.
        int frontVailidVesion = PGCameraPreferences.get().getInt("key_front_image_version", 0);

        new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                mManager.updateFrontImage(Executors.newSingleThreadExecutor());
                return null;
            }
        }.execute();
        Thread.sleep(2000);

        assertTrue(frontImage.exists());
        // With the stored version already matching, the second update leaves the file's
        // modification time and the stored version unchanged.
        assertTrue(lastModifiedTime == frontImage.lastModified());
        assertTrue(frontVailidVesion == PGCameraPreferences.get().getInt("key_front_image_version", 0));
    }

    public void testUpdateFrontImageFirstTime() throws InterruptedException {
        File frontImage = new File(mFrontImagePath);
        FileUtils.checkFolder(frontImage.getParent());
        FileUtils.deleteFile(frontImage);

        PGCameraPreferences.get().putInt("key_front_image_version", 0);

        new AsyncTask<String, Void, Void>() {

            @Override
            protected Void doInBackground(String... params) {
                mManager.updateFrontImage(Executors.newSingleThreadExecutor());
                return null;
            }
        }.execute();

        Thread.sleep(3000);
        assertTrue(frontImage.exists());
        // Starting from version 0 with no image file, one update must create the file and store a
        // nonzero version.
        assertFalse(PGCameraPreferences.get().getInt("key_front_image_version", 0) == 0);
    }
}
