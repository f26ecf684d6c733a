/*
 * Keeps one shop's product catalog in sync with a remote server and tells registered callbacks
 * about per-product operations. update checks the network and a request throttle, then asks
 * mShopDataManager to download a signed list URL. After a verified response, a background task
 * writes the JSON to disk, reloads the manager's cache and refreshes mShopType, then calls the
 * subclass hook onShopUpdated. Each outcome records the request time with a success flag through
 * CameraBusinessSettingModel, which the throttle reads. init must run before listeners are
 * registered or the shared single-thread executor is used; mShopDataManager, mShopTypeKey and
 * mGetShopListUrl are read here but not assigned.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.lib.umeng.UmengStatistics;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ProductCategory;
import com.renbenix.camera360.shop.model.entity.ProductCategoryV2;
import com.renbenix.camera360.shop.model.entity.ShopType;
import com.renbenix.camera360.shop.model.entity.ShopTypeV2;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import mineRio.Android.Camera360.RemoteConstants;

public abstract class AbstractShopModelv2 implements IShopModel {
    private static final String TAG = AbstractShopModelv2.class.getSimpleName();
    protected Context mContext;
    /**
     * Its name() selects this shop's entry in the manager's shopJsons map.
     */
    protected IShopModel.SHOP_TYPE mShopTypeKey;
    private ExecutorService mExecutor;
    protected ShopDataManagerV2 mShopDataManager;
    protected String mGetShopListUrl;
    /**
     * Live shop data. While it is null, update returns false; a successful update and
     * loadProductList both replace it.
     */
    protected ShopTypeV2 mShopType;
    /**
     * Keyed by (productId, operation name). Pair compares by contents, so a freshly built Pair
     * finds the same list that registListener stored.
     */
    protected Map<Pair<String, String>, List<IShopModel.IShopOperationCallback>> mOperationListeners;
    /**
     * Cache built by loadProductList. getProductByKey, getProductByKeyV2 and updateInstallStatus
     * all read it, and each accepts different element types.
     */
    protected List<Object> mProductList;

    /**
     * Passes no callback and returns true even when the inner update declined to send a request.
     */
    @Override
    public boolean update(boolean force) {
        update(null, force);
        return true;
    }

    @Override
    public int getIndex(boolean isCamera) {
        return mShopDataManager.getIndex(isCamera);
    }

    /**
     * Creates the callback list for a key on first use. The lock stops two threads from each
     * creating a list and one replacing the other. A callback registered twice is kept twice and
     * notified twice.
     */
    @Override
    public void registListener(String productId, IShopModel.SHOP_OPERATION shopOperation, IShopModel.IShopOperationCallback callback) {
        synchronized (this) {
            Pair<String, String> pair = new Pair<String, String>(productId, shopOperation.name());
            if (mOperationListeners.get(pair) == null) {
                List<IShopModel.IShopOperationCallback> shopOperationCallbackList = new CopyOnWriteArrayList<IShopModel.IShopOperationCallback>();
                mOperationListeners.put(pair, shopOperationCallbackList);
            }
            mOperationListeners.get(pair).add(callback);
        }
    }

    /**
     * A list left empty after removal stays in the map. An unknown key is ignored.
     */
    @Override
    public void unregistListener(String productId, IShopModel.SHOP_OPERATION shopOperation, IShopModel.IShopOperationCallback callback) {
        synchronized (this) {
            Pair<String, String> pair = new Pair<String, String>(productId, shopOperation.name());
            List<IShopModel.IShopOperationCallback> list = mOperationListeners.get(pair);
            if (list != null) {
                list.remove(callback);
            }
        }
    }

    /**
     * Must run before any listener call, install or doUpdateFrontImage, because it creates the map
     * and the executor they use.
     */
    protected void init(Context context) {
        mContext = context;
        mOperationListeners = new ConcurrentHashMap<Pair<String, String>, List<IShopModel.IShopOperationCallback>>();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Null-safe helper, so update can be called without a callback.
     */
    private void callback(IShopModel.IShopOperationCallback callback, boolean success) {
        if (callback != null) {
            callback.onPostExecute(success);
        }
    }

    /**
     * Returns true only when a download was started. The result arrives later through callback, or
     * not at all when false is returned.
     */
    @Override
    public boolean update(final IShopModel.IShopOperationCallback callback, boolean force) {
        if (!NetworkUtils.isAvailableNetWork(PgCameraApplication.getAppContext()) || mShopType == null) {
            return false;
        }
        // 0 means skip, 1 means forced. Otherwise needRequest decides from the stored request
        // times and the interval; a result of 2 also logs a store language change statistic below.
        int blockType = 0;
        if (force) blockType = 1;
        if (blockType == 0) {
            // The interval is converted from seconds to milliseconds, so 3600 becomes 3,600,000.
            long interval = 1000l * mShopType.interval;

            String key1 = "key_last_upate_camera_store_list_time";
            String key2 = "key_last_upate_effect_store_list_loc";
            blockType = CameraBusinessSettingModel.instance().needRequest(key1, key2, interval);

        }
        if (blockType == 0) {
            return false;
        }
        // Status 200 with a body that passes verification goes on to the disk write and reload.
        // Status 10220 fails the callback but records the time as a success, so the throttle waits
        // a full interval. Any other status or a JSON error records a failure.
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                GLogger.d(TAG, "success" + response.toString());
                try {
                    int status = response.getInt("status");
                    if (status == 200) {
                        if (mShopDataManager.verifyJsonObject(response)) {
                            // The file write runs off the response thread; onPostExecute then
                            // finishes the reload and sends the notifications.
                            AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {
                                @Override
                                protected Boolean doInBackground(String... params) {
                                    String jsonString = params[0];
                                    // The false argument picks the non-camera path from
                                    // getJsonFilePath.
                                    return writeJsonFile(jsonString, false);
                                }

                                @Override
                                protected void onPostExecute(Boolean result) {
                                    if (!result) {
                                        GLogger.e(TAG, "Write json file fail!");
                                        callback(callback, false);
                                        CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", false);
                                    } else {
                                        // The cache is reloaded from the file just written, so the
                                        // data in memory matches the data on disk.
                                        if (!mShopDataManager.load(false)) {
                                            GLogger.e(TAG, "Load shop json object from file to cache fail!");
                                            callback(callback, false);
                                            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", false);
                                        } else {
                                            // switchLib runs before the lookup below, so mShopType
                                            // is read from the shop info in effect after the
                                            // switch.
                                            mShopDataManager.switchLib();
                                            mShopType = mShopDataManager.getShopInfo(true).shopJsons.get(mShopTypeKey.name()).data;
                                            // The subclass hook runs before the caller's callback,
                                            // so subclass state is already refreshed when the
                                            // caller is notified.
                                            onShopUpdated();
                                            callback(callback, true);
                                            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", true);
                                        }
                                    }
                                }
                            };
                            task.execute(response.toString());
                        } else {
                            GLogger.e(TAG, "Update shop json fail! Json string: " + response.toString());
                            callback(callback, false);
                            CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", false);

                        }
                    } else if (status == 10220) {
                        callback(callback, false);
                        CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", true);
                    } else {
                        callback(callback, false);
                        CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", false);
                    }
                } catch (JSONException e) {
                    callback(callback, false);
                    CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", false);

                }

            }
        };

        // Volley network or HTTP errors land here. They are logged, sent to the callback as
        // failure and recorded as a failed request.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                GLogger.e(TAG, "Download shop json error!");
                if (error != null && error.getMessage() != null) {
                    GLogger.e(TAG, error.getMessage());
                }
                callback(callback, false);
                CameraBusinessSettingModel.instance().setNetworkRequestTime("key_last_upate_camera_store_list_time", "key_last_upate_effect_store_list_loc", false);
            }
        };

        // A forced request sends the current data version. A throttled request, including a
        // language change, sends 0.
        int version = 0;
        if (blockType == 1) {
            version = mShopType.version;
        } else if (blockType == 2) {
            UmengStatistics.Store.storeLanguageChange();
        }
        mShopDataManager.download(getShopListUrl(mGetShopListUrl, version), false, listener, errorListener);
        return true;
    }

    /**
     * Writes the JSON to a .tmp file first. If that write fails, the existing file is left as it
     * was. The target is then deleted and the temp file renamed onto it. For example, for path p
     * the data goes to filesDir/p.tmp and then becomes filesDir/p. Any failure returns false.
     */
    private boolean writeJsonFile(String content, boolean isCamera) {
        File tempFile = null;
        try {
            tempFile = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + mShopDataManager.getJsonFilePath(isCamera) + ".tmp");
            FileUtils.writeFileContent(tempFile, content.toString());
            File file = new File(mContext.getFilesDir().getAbsolutePath() + File.separator + mShopDataManager.getJsonFilePath(isCamera));

            if (file.exists()) {
                boolean deleted = file.delete();
                if (!deleted) {
                    GLogger.e(TAG, "Delete file failed!");
                    return false;
                }
            }

            // A failed rename returns false with the old file already deleted; the finally block
            // still removes the temp file.
            boolean renamed = tempFile.renameTo(file);
            if (!renamed) {
                GLogger.e(TAG, "Rename file failed!");
                return false;
            } else {
                // The temp file has become the target file, nothing to clean up
                tempFile = null;
                return true;
            }

        } catch (Exception e) {
            GLogger.e(TAG, "Write shop json to file fail!");
            GLogger.e(TAG, e);
        } finally {
            // tempFile is still set on every path except a successful rename, so a leftover .tmp
            // never survives.
            if (tempFile != null) {
                FileUtils.deleteFile(tempFile);
            }
        }
        return false;
    }

    /**
     * Returns a clone with categories cleared, so callers get shop metadata without the category
     * list and cannot change mShopType through it.
     */
    @Override
    public ShopType getShopType() {
        ShopType returnInfo = (ShopType) mShopType.clone();
        returnInfo.categories = null;
        return returnInfo;

    }

    /**
     * Unlike getShopType, this returns the live object, so changes made by the caller affect this
     * model.
     */
    protected ShopTypeV2 getOriginalShopType() {
        return mShopType;
    }

    /**
     * shutdownNow stops queued install and front-image work. After this call, update returns false
     * because mShopType is null.
     */
    @Override
    public void destroy() {
        mShopType = null;
        mExecutor.shutdownNow();
        mShopDataManager.destroy();
        mContext = null;
    }

    /**
     * Called after a successful update, once the new file is loaded and mShopType is refreshed,
     * and before the caller's callback.
     */
    protected abstract void onShopUpdated();

    /**
     * Iterates a CopyOnWriteArrayList snapshot, so a callback may unregister itself during
     * notification without breaking the loop.
     */
    protected void notifyListenersInProgress(String productId, IShopModel.SHOP_OPERATION operation, int progress) {
        synchronized (this) {

            Pair<String, String> pair = new Pair<String, String>(productId, operation.name());
            List<IShopModel.IShopOperationCallback> list = mOperationListeners.get(pair);
            if (list != null) {
                for (IShopModel.IShopOperationCallback callback : list) {
                    if (callback != null) {
                        callback.onProgress(progress);
                    }
                }
            }
        }
    }

    /**
     * Same lookup as the progress variant, but it delivers the final result to each callback under
     * that key.
     */
    protected void notifyListenersOnFinish(String productId, IShopModel.SHOP_OPERATION operation, Boolean result) {
        synchronized (this) {
            Pair<String, String> pair = new Pair<String, String>(productId, operation.name());
            List<IShopModel.IShopOperationCallback> list = mOperationListeners.get(pair);
            if (list != null) {
                for (IShopModel.IShopOperationCallback callback : list) {
                    if (callback != null) {
                        callback.onPostExecute(result);
                    }
                }
            }
        }
    }

    /**
     * Posts the order by productId only; the rest of the product is not used here.
     */
    @Override
    public void buy(Product product) {
        mShopDataManager.buy(product.productId);
    }

    /**
     * buy runs on the single-thread executor, so orders are posted one at a time in the order they
     * were submitted. The catch only logs exceptions thrown while submitting.
     */
    @Override
    public void install(final Product product) {
        try {
            AsyncTask<Product, Void, Void> task = new AsyncTask<Product, Void, Void>() {
                @Override
                protected Void doInBackground(Product... params) {
                    final Product product = params[0];
                    if (product != null) buy(product);
                    return null;
                }
            };
            task.executeOnExecutor(mExecutor, product);
        } catch (Exception e) {
            GLogger.e(TAG, "Post order fail!");
            GLogger.e(TAG, e);
        }
    }

    /**
     * Searches products inside ProductCategory entries as well as bare Product entries, matching
     * on guid. It does not load the list, so it returns null until loadProductList has run.
     */
    @Override
    public Product getProductByKey(String key) {
        if (mProductList != null) {
            for (Object obj : mProductList) {
                if (obj instanceof ProductCategory) {
                    ProductCategory category = (ProductCategory) obj;
                    for (Product product : category.products) {
                        if (product.guid.equals(key)) {
                            return product;
                        }
                    }
                } else if (obj instanceof Product) {
                    Product product = (Product) obj;
                    if (product.guid.equals(key)) {
                        return product;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the list on demand, then casts every entry to ProductCategoryV2. This matches what the
     * default loadProductListFromCategories produces.
     */
    public ProductCategoryV2 getProductByKeyV2(String guid) {
        if (guid == null) {
            return null;
        }
        if (mProductList == null) {
            loadProductList();
        }
        ProductCategoryV2 category;
        if (mProductList != null) {
            for (Object obj : mProductList) {
                category = (ProductCategoryV2) obj;
                if (guid.equals(category.guid)) {
                    return category;
                }
            }

        }
        return null;
    }

    /**
     * Skipped when there is no internet. Otherwise the work is queued on the same executor as
     * install, so it runs in turn with order posting.
     */
    protected void doUpdateFrontImage() {
        if (!NetworkUtils.hasInternet(PgCameraApplication.getAppContext())) {
            GLogger.e(TAG, "Can not access to internet, ignore updating shader and post order");
            return;
        }
        try {
            mShopDataManager.updateFrontImage(mExecutor);
        } catch (Exception e) {
            GLogger.e(TAG, "Update front image fail!");
            GLogger.e(TAG, e);
        }
    }

    protected ShopDataManagerV2 getShopDataManager() {
        return mShopDataManager;
    }

    /**
     * Takes mShopType from the manager's cache only when it or its products are missing. It then
     * rebuilds the list, marks installation state and removes expired categories. It returns the
     * cached field itself, or a new empty list when there is no data.
     */
    @Override
    public List<Object> loadProductList() {
        synchronized (this) {
            if (mShopType == null || mShopType.products == null) {
                mShopType = mShopDataManager.getShopInfo(true).shopJsons.get(mShopTypeKey.name()).data;
            }
            if (mShopType != null && mShopType.products != null) {
                mProductList = loadProductListFromCategories(mShopType.products);
                updateInstallStatus();
                if (mProductList != null) {
                    Iterator<Object> iterator = mProductList.iterator();
                    while (iterator.hasNext()) {
                        ProductCategoryV2 categoryV2 = (ProductCategoryV2) iterator.next();
                        if (categoryV2.isExpired()) {
                            // Removing from the copy leaves mShopType.products untouched. A later
                            // call therefore starts from the full list again and re-checks expiry.
                            iterator.remove();
                        }
                    }
                }

                return mProductList;
            }
        }
        return new ArrayList<Object>();
    }

    /**
     * Copies the list so that removing expired categories does not change the source. Subclasses
     * can override it to flatten or reshape the entries.
     */
    protected List<Object> loadProductListFromCategories(List<ProductCategoryV2> categories) {
        return new ArrayList<Object>(categories);
    }

    /**
     * Adds the base parameters with version, computes sig over that map and appends it as the last
     * query parameter. If an encoding error occurs, an empty string is returned.
     */
    protected String getShopListUrl(String baseUrl, int version) {
        Map<String, String> paramMap = new HashMap<String, String>();
        RemoteConstants.addBaseParamsV2(paramMap, version);
        String sig = "";
        String returnUrl = "";
        try {
            sig = NetworkUtils.getSigByParamMapV2(paramMap);
            returnUrl = HttpUtils.getUrl(baseUrl, paramMap) + "&sig=" + sig;
            GLogger.i(TAG, "Get shop list url: " + returnUrl);
        } catch (UnsupportedEncodingException e) {
            GLogger.e(TAG, "Get shop list url fail: " + returnUrl);
            GLogger.e(TAG, e);
        }
        return returnUrl;
    }

    /**
     * Recomputes each flag from the installed key set: 1 if the guid is present, otherwise 0. A
     * product that has been removed is therefore reset to 0 rather than keeping its old value.
     */
    protected void updateInstallStatus() {
        synchronized (this) {
            if (mProductList != null) {
                Set<String> keys = mShopDataManager.getInstalledProductKeySet();
                for (Object obj : mProductList) {
                    if (obj instanceof ProductCategory) {
                        ProductCategory category = (ProductCategory) obj;
                        for (Product product : category.products) {
                            if (keys.contains(product.guid)) {
                                product.installation = 1;
                            } else {
                                product.installation = 0;
                            }
                        }
                    } else if (obj instanceof Product) {
                        Product product = (Product) obj;
                        if (keys.contains(product.guid)) {
                            product.installation = 1;
                        } else {
                            product.installation = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * This base model never asks to be interrupted; subclasses may override it.
     */
    @Override
    public boolean needInterrupt() {
        return false;
    }
}
