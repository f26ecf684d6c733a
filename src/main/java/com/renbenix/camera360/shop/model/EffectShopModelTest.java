/*
 * Instrumentation tests for EffectShopModel on the target app context. Before each test they empty
 * the shop directory and the effect, try and product_installation tables, then take the
 * EffectModel and EffectShopModel singletons, and they destroy both afterwards. Because installs
 * run on background executors, the install tests wait a fixed three seconds before reading the try
 * effect dictionary. One test fetches the effect list over the network, and another checks the
 * listener map keyed by guid and operation name.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.test.InstrumentationTestCase;
import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.camera360.effect.model.EffectDatabaseHelper;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ShopJson;
import com.renbenix.camera360.shop.model.entity.ShopType;
import com.renbenix.camera360.shop.model.tri.TryDatabaseHelper;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

public class EffectShopModelTest extends InstrumentationTestCase {

    private final static String TAG = "EffectShopModelTest";

    private Context mContext;
    private EffectShopModel mModel;
    private EffectModel mEffectModel;

    private void clearDB() throws InterruptedException {

        // Each helper is opened with a fixed name and version. If that version differs from the
        // one stored in the file, SQLiteOpenHelper runs its upgrade or downgrade path instead of
        // simply opening the database.
        EffectDatabaseHelper helper = new EffectDatabaseHelper(mContext, "effect.db", null, 2);
        SQLiteDatabase db = helper.getWritableDatabase();
        // Rows are deleted rather than tables dropped, so the schemas stay in place for the models
        // to reopen.
        db.execSQL("DELETE FROM effect");
        db.execSQL("DELETE FROM effect_type");
        db.close();
        helper.close();

        TryDatabaseHelper helper2 = new TryDatabaseHelper(mContext, "try.db", null, 2);
        SQLiteDatabase db2 = helper2.getWritableDatabase();
        db2.execSQL("DELETE FROM try_effect");
        db2.close();
        helper2.close();

        ShopDatabaseHelper helper3 = new ShopDatabaseHelper(mContext, "shop.db", null, 1);
        SQLiteDatabase db3 = helper3.getWritableDatabase();
        db3.execSQL("DELETE FROM product_installation");
        db3.close();
        helper3.close();

        // A fixed two-second pause follows the deletes before setUp goes on to create the
        // singletons.
        Thread.sleep(2000);
    }

    private void deleteShopDir() {
        for (IShopModel.SHOP_TYPE shopType : IShopModel.SHOP_TYPE.values()) {
            File dir = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + "shop");
            if (dir.isDirectory() && dir.exists()) {
                FileUtils.deleteFile(dir);
            }
        }
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();

        mContext = getInstrumentation().getTargetContext();
        deleteShopDir();
        // Files and rows are wiped before getInstance, so init loads shop data from an empty
        // state.
        clearDB();
        mEffectModel = EffectModel.getInstance();
        mModel = EffectShopModel.getInstance();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        mEffectModel.destroy();
        // destroy clears the model's initialized flag, so the next setUp's getInstance runs init
        // again against the wiped data.
        mModel.destroy();
    }

    public void testGetEffectListUrl() {
        GLogger.i(TAG, "testGetEffectListUrl begin");
        String url = mModel.getShopListUrl("http://shop-api.example/v1/store/effectList", 0);
        // IOException and GeneralSecurityException are printed rather than rethrown, so in those
        // cases no assertion runs.
        try {
            String listJson = HttpUtils.get(url, false);
            ShopJson data = new Gson().fromJson(listJson, new TypeToken<ShopJson>() {
            }.getType());
            assertEquals(200, data.status);
            assertNotNull(data.data.categories);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        GLogger.i(TAG, "testGetEffectListUrl end");
    }

    public void testGetShopType() {
        GLogger.i(TAG, "testGetShopType begin");

        // The test expects getShopType to keep the original version but carry no categories, while
        // the original type keeps its categories.
        ShopType list1 = mModel.getShopType();
        ShopType list2 = mModel.getOriginalShopType();
        assertEquals(list1.version, list2.version);
        assertNull(list1.categories);
        assertNotNull(list2.categories);

        GLogger.i(TAG, "testGetShopType finished");
    }

    public void testInstallFromInternet() throws InterruptedException {
        Product product = new Product();
        product.guid = "12345";
        product.downloadPath = "http://cdn.example/effectpackage/bw2.zip?v=0.00001";

        List<Effect> list = mModel.getTryEffectsByProductKey(product.guid);
        // After the wipe, no try effects exist for this guid. This call also loads and caches the
        // dictionary.
        assertEquals(0, list.size());

        mModel.installTry(product);
        // The three-second sleep is the only wait for the asynchronous try install. The expected
        // count of 5 is what this package is expected to yield.
        Thread.sleep(3000);

        list = mModel.getTryEffectsByProductKey(product.guid);
        assertEquals(5, list.size());
    }

    public void testInstallTryAndLoad() throws InterruptedException {
        GLogger.i(TAG, "testInstallTryAndLoad begin");

        Product product = new Product();
        product.guid = "12345";
        product.downloadPath = "assets://c360_lightcolor.zip";

        List<Effect> list = mModel.getTryEffectsByProductKey(product.guid);
        assertEquals(0, list.size());

        mModel.installTry(product);
        Thread.sleep(3000);

        list = mModel.getTryEffectsByProductKey(product.guid);
        // The local asset package is expected to yield 9 try effects under its guid.
        assertEquals(9, list.size());

        Product product2 = new Product();
        product2.guid = "22222";
        product2.downloadPath = "assets://c360_skin.zip";

        mModel.installTry(product2);
        Thread.sleep(3000);

        List<Effect> list2 = mModel.getTryEffectsByProductKey(product2.guid);
        // A second guid is looked up on its own, checking that the dictionary keeps effects per
        // product key.
        assertEquals(9, list2.size());

        GLogger.i(TAG, "testInstallTryAndLoad end");
    }

    public void testRegistListener() {
        GLogger.i(TAG, "testRegistListener begin");

        IShopModel.IShopOperationCallback listener = new IShopModel.IShopOperationCallback() {
            @Override
            public void onProgress(int value) {
            }

            @Override
            public void onPostExecute(boolean result) {
            }
        };

        IShopModel.IShopOperationCallback listener2 = new IShopModel.IShopOperationCallback() {
            @Override
            public void onProgress(int value) {
            }

            @Override
            public void onPostExecute(boolean result) {
            }
        };

        mModel.registListener("111", IShopModel.SHOP_OPERATION.install, listener);
        mModel.registListener("222", IShopModel.SHOP_OPERATION.install, listener2);

        // Listeners are stored under a Pair of guid and operation name, so SHOP_OPERATION.install
        // appears as "install".
        assertEquals(listener, mModel.mOperationListeners.get(new Pair<String, String>("111", "install")).get(0));
        assertEquals(listener2, mModel.mOperationListeners.get(new Pair<String, String>("222", "install")).get(0));

        mModel.unregistListener("111", IShopModel.SHOP_OPERATION.install, listener);
        // After unregistering, the key's list is still present but empty, and the other guid's
        // list is untouched.
        assertEquals(0, mModel.mOperationListeners.get(new Pair<String, String>("111", "install")).size());
        assertEquals(1, mModel.mOperationListeners.get(new Pair<String, String>("222", "install")).size());

        GLogger.i(TAG, "testRegistListener end");
    }

}
