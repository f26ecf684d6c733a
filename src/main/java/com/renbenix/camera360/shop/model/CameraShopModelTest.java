/*
 * Instrumentation tests that drive CameraShopModel against the real target context. setUp wipes
 * the shop files directory and the camera_mode and product_installation tables before fetching the
 * singletons. tearDown destroys both singletons so the next getInstance re-runs init against the
 * cleared storage. Install and uninstall run asynchronously on the model's single-thread executor.
 * The tests therefore sleep for fixed intervals before asserting. Two sample products are parsed
 * from JSON with Gson, and their guid values are what the assertions compare.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.camera360.camera.model.plugin.CameraPluginDatabaseHelper;
import com.renbenix.camera360.camera.model.plugin.CameraPluginManager;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ShopJson;
import com.renbenix.camera360.shop.model.entity.ShopType;
import com.renbenix.camera360.shop.model.entity.ShopTypeV2;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;

public class CameraShopModelTest extends InstrumentationTestCase {
    private static final String TAG = CameraShopModelTest.class.getSimpleName();

    /**
     * Sample product whose guid becomes the plugin's camera mode key and the installed-key entry
     * checked below.
     */
    private static String jsonStr1 = "{\"categoryId\":\"5295b2ca8852d65207a40210\",\"coin\":0,\"description\":\"自拍神器，智能美化肌肤\",\"detail\":\"自拍达人的秘密武器。人脸识别，自动优化面部肌肤，同时，搭配精选的美肤特效，让每张照片都成为你的艺术写真，让照片记录你永恒的美。\",\"downloadPath\":\"http://storetest.photoapp.example/api/download/529854297f2db50864de7ed1\",\"expireTime\":\"2014-11-27 12:00:00\",\"guid\":\"bc833a31761642e78dc09c16e4366dd8\",\"icon\":\"http://storetest.photoapp.example/images/store/camera/04.png\",\"imageList\":[\"http://storetest.photoapp.example/images/store/camera/android/meifu/1.jpg\",\"http://storetest.photoapp.example/images/store/camera/android/meifu/2.jpg\",\"http://storetest.photoapp.example/images/store/camera/android/meifu/3.jpg\",\"http://storetest.photoapp.example/images/store/camera/android/meifu/4.jpg\"],\"index\":7,\"name\":\"美肤自拍\",\"opTime\":\"2013-11-27 12:00:00\",\"price\":0,\"promoteType\":4,\"purchaseHistory\":0,\"purchaseType\":3,\"recommendType\":3,\"itemCount\":0,\"requirements\":{},\"productId\":\"529854297f2db50864de7ed1\",\"pregen\":[]}";
    /**
     * Second sample with a different guid, so the ordering assertions can tell the two products
     * apart.
     */
    private static String jsonStr2 = "{\"categoryId\":\"5295b2ca8852d65207a40210\",\"coin\":0,\"description\":\"百款精美特效，创作视觉大片\",\"detail\":\"上百款特效滤镜，特别适合创作类摄影。无论是拍人，拍景，亦或是情感的表达创作，都能随心而定。另有顶尖摄影师为你不断打造个性特效，总有一款为你等待。\",\"downloadPath\":\"http://storetest.photoapp.example/api/download/5298543b7f2db50864de7ed2\",\"expireTime\":\"2014-11-27 12:00:00\",\"guid\":\"c205e3582b514d6fb5c21a953e1e901e\",\"icon\":\"http://storetest.photoapp.example/images/store/camera/icon/android/texiao.png\",\"imageList\":[\"http://storetest.photoapp.example/images/store/camera/android/texiao/1.jpg\",\"http://storetest.photoapp.example/images/store/camera/android/texiao/2.jpg\",\"http://storetest.photoapp.example/images/store/camera/android/texiao/3.jpg\",\"http://storetest.photoapp.example/images/store/camera/android/texiao/4.jpg\"],\"index\":8,\"name\":\"特效相机\",\"opTime\":\"2013-11-27 12:00:00\",\"price\":0,\"promoteType\":4,\"purchaseHistory\":0,\"purchaseType\":3,\"recommendType\":3,\"itemCount\":0,\"requirements\":{},\"productId\":\"5298543b7f2db50864de7ed2\",\"pregen\":[]}";
    /**
     * Parsed once when the class loads and shared by all tests.
     */
    private static Product sampleProduct1 = new Gson().fromJson(jsonStr1, Product.class);
    private static Product sampleProduct2 = new Gson().fromJson(jsonStr2, Product.class);

    private CameraShopModel mModel;
    private Context mContext;
    private CameraPluginManager mPluginMgr;

    /**
     * Clear the DB
     */
    private void clearDB() throws InterruptedException {
        // Uses database name "camera.db" and version 1, deletes every row of the camera_mode
        // table, then does the same for product_installation in "shop.db"; it waits two seconds
        // before returning.
        CameraPluginDatabaseHelper helper = new CameraPluginDatabaseHelper(mContext, "camera.db", null, 1);
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("camera_mode", null, null);
        db.close();

        ShopDatabaseHelper shopHelper = new ShopDatabaseHelper(mContext, "shop.db", null, 1);
        SQLiteDatabase shopDB = shopHelper.getWritableDatabase();
        shopDB.delete("product_installation", null, null);
        shopDB.close();
        Thread.sleep(2 * 1000);
    }

    /**
     * Recursively deletes the "shop" directory under the app files directory when it exists.
     */
    private void deleteShopDir() {
        for (IShopModel.SHOP_TYPE shop_type : IShopModel.SHOP_TYPE.values()) {
            final String BASE_SHOP_PATH = mContext.getFilesDir().getAbsolutePath() +
                    File.separator + "shop";

            File shop = new File(BASE_SHOP_PATH);
            if (shop.isDirectory() && shop.exists()) {
                FileUtils.deleteFile(shop);
            }
        }
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        mContext = getInstrumentation().getTargetContext();

        // Storage is cleared before getInstance, so init, when it runs, loads from an empty state.
        deleteShopDir();
        clearDB();

        mModel = CameraShopModel.getInstance();
        mPluginMgr = CameraPluginManager.getInstance();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        mPluginMgr.destroy();
        // destroy resets the model's initialized flag, which makes the next setUp's getInstance
        // initialize again.
        mModel.destroy();
    }

    public void testGetEffectListUrl() {
        // Requests the list URL for version 0 and parses the response into ShopJson. IO and
        // security exceptions are printed, not rethrown, so they do not fail the test.
        String url = mModel.getShopListUrl("http://store.photoapp.example/v1/store/cameraList", 0);
        String response = null;
        try {
            response = HttpUtils.get(url, false);
            Gson gson = new Gson();
            ShopJson shopJson = gson.fromJson(response, new TypeToken<ShopJson>(){}.getType());
            assertEquals(200, shopJson.status);
            assertNotNull(shopJson.data.categories);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
    }

    public void testGetShopType() {
        // The converted ShopType must share its version with the original ShopTypeV2. It is
        // expected to have no categories, while the original has products.
        ShopType shopType = mModel.getShopType();
        ShopTypeV2 shopTypeV2 = mModel.getOriginalShopType();
        assertEquals(shopType.version, shopTypeV2.version);
        assertNull(shopType.categories);
        assertNotNull(shopTypeV2.products);
    }

    public void testInstall() throws InterruptedException {
        mModel.install(sampleProduct1);

        // Waits for the queued InstallTask to finish on the model's executor.
        Thread.sleep(4 * 1000);

        // Exactly one mode is expected because setUp emptied the camera_mode table.
        assertEquals(1, mPluginMgr.getCameraModeList().size());
        assertEquals(sampleProduct1.guid, mPluginMgr.getCameraModeList().get(0).key);

        assertTrue(mModel.getShopDataManager().getInstalledProductKeySet().
                contains(sampleProduct1.guid));
    }

    public void testInstallAndUninstallAndInstall() throws InterruptedException {
        mModel.install(sampleProduct1);
        mModel.install(sampleProduct2);

        // Both tasks share the one-thread executor and run in submission order; the assertions
        // expect the mode list to follow that order.
        Thread.sleep(6 * 1000);

        assertEquals(2, mPluginMgr.getCameraModeList().size());
        assertEquals(sampleProduct1.guid, mPluginMgr.getCameraModeList().get(0).key);
        assertEquals(sampleProduct2.guid, mPluginMgr.getCameraModeList().get(1).key);

        assertTrue(mModel.getShopDataManager().getInstalledProductKeySet().
                contains(sampleProduct1.guid));
        assertTrue(mModel.getShopDataManager().getInstalledProductKeySet().
                contains(sampleProduct2.guid));

        mModel.uninstall(sampleProduct1);

        // One second is allowed for the queued UninstallTask; afterwards only the second product
        // should remain, in both the plugin list and the installed keys.
        Thread.sleep(1 * 1000);
        assertEquals(1, mPluginMgr.getCameraModeList().size());
        assertEquals(sampleProduct2.guid, mPluginMgr.getCameraModeList().get(0).key);

        assertFalse(mModel.getShopDataManager().getInstalledProductKeySet().
                contains(sampleProduct1.guid));
        assertTrue(mModel.getShopDataManager().getInstalledProductKeySet().
                contains(sampleProduct2.guid));
    }
}
