/*
 * Base shop model that keeps a ShopType taken from a ShopDataManager, refreshes it from a signed
 * server list URL, and flattens its categories into a mixed list of Product and ProductCategory
 * objects. update checks the network and a request throttle, downloads through the data manager,
 * and verifies the JSON. It then writes the response to disk on a background task, reloads and
 * switches the data manager, and finally calls the subclass hook onShopUpdated. Per-product
 * operation callbacks live in a map keyed by product key and operation name. init must run before
 * listener registration or install, since it creates that map and the single-thread executor that
 * destroy shuts down. Methods that touch the product list or the listeners synchronize on the
 * instance.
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
import com.renbenix.camera360.shop.model.entity.ShopType;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.HttpUtils;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.SystemUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import mineRio.Android.Camera360.R;

public abstract class AbstractShopModel implements IShopModel {
    private static final String TAG = AbstractShopModel.class.getSimpleName();

    /**
     * Current shop data. update replaces it after a successful reload, loadProductList reloads it
     * when it is null or has no categories, and destroy sets it to null.
     */
    protected ShopType mShopType;
    protected Context mContext;
    /**
     * Built by loadProductListFromCategories: each entry is either a Product or a ProductCategory
     * holding two or more products. It is null until loadProductList finds categories.
     */
    protected List<Object> mProductList;
    /**
     * Created in init. Keys pair a product key with an operation's name(). Values are
     * copy-on-write lists, so notifying can iterate a snapshot while other threads add or remove.
     */
    protected Map<Pair<String, String>, List<IShopOperationCallback>> mOperationListeners;
    protected ShopDataManager mShopDataManager;
    /**
     * Its name() selects this model's entry in the data manager's shopJsons map.
     */
    protected SHOP_TYPE mShopTypeKey;

    /**
     * Base path handed to getShopListUrl; nothing in this class assigns it.
     */
    protected String mGetShopListUrl;

    /**
     * Single-thread executor from init, shared by install's order tasks and by the data manager's
     * front-image update, so these run one at a time in submission order.
     */
    private ExecutorService mExecutor;

    @Override
    public void destroy() {
        mShopType = null;
        mExecutor.shutdownNow();
        mShopDataManager.destroy();
        mContext = null;
    }

    @Override
    public ShopType getShopType() {
        // The clone is taken before clearing categories, so the stored mShopType keeps its
        // category list while callers get only the shop metadata.
        ShopType shopType = (ShopType) mShopType.clone();
        shopType.categories = null;
        return shopType;
    }

    /**
     * Gives subclasses the live instance, categories included, unlike getShopType.
     */
    protected ShopType getOriginalShopType() {
        return mShopType;
    }

    @Override
    public boolean needInterrupt() {
        return false;
    }

    @Override
    public boolean update(boolean isShowWaitProgress) {
        // Reports true even when the overload returns false because there is no network or no
        // request is due.
        update(null, isShowWaitProgress);
        return true;
    }

    @Override
    public boolean update(final IShopOperationCallback callback, boolean isShowWaitProgress) {
        // Without network it returns false at once and the callback is never called.
        if (!NetworkUtils.isAvailableNetWork(PgCameraApplication.getAppContext())) {
            return false;
        }

        // Showing a wait progress forces requestType 1. Otherwise the setting model decides from
        // the stored time and locale keys with an 86400000 ms (one day) interval, and a result of
        // 0 means nothing is sent and false is returned.
        int requestType = isShowWaitProgress ? 1 : 0;
        if (requestType == 0) {
            requestType = CameraBusinessSettingModel.instance().needRequest(
                    "key_last_upate_effect_store_list_time",
                    "key_last_upate_effect_store_list_loc",
                    86400000L);
        }

        if (requestType != 0) {
            // verifyJsonObject decides the path. With 1, the body is saved and reloaded on a
            // background task. With 0, the callback gets false but the request time is stored with
            // true. Any other value logs the body and stores the time with false.
            Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    GLogger.d(TAG, "success" + response.toString());
                    int ret = mShopDataManager.verifyJsonObject(response);
                    if (ret == 1) {
                        // File writing runs in doInBackground. onPostExecute then reloads, and on
                        // every branch calls the callback at most once and stores the request time
                        // once.
                        AsyncTask<String, Void, Boolean> task = new AsyncTask<String, Void, Boolean>() {

                            @Override
                            protected Boolean doInBackground(String... p) {
                                String content = p[0];
                                return writeJsonFile(content, false);
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                if (!result) {
                                    GLogger.e(TAG, "Write json file fail!");
                                    if (callback != null) {
                                        callback.onPostExecute(false);
                                    }
                                    CameraBusinessSettingModel.instance().setNetworkRequestTime(
                                            "key_last_upate_effect_store_list_time",
                                            "key_last_upate_effect_store_list_loc", false);
                                } else {
                                    // load(false) results: -1 logs and stores false. 0 gives the
                                    // callback false but stores true. Any other value installs the
                                    // new data below.
                                    int loadResult = mShopDataManager.load(false);
                                    if (loadResult == -1) {
                                        GLogger.e(TAG, "Load shop json object from file to cache fail!");
                                        if (callback != null) {
                                            callback.onPostExecute(false);
                                        }
                                        CameraBusinessSettingModel.instance().setNetworkRequestTime(
                                                "key_last_upate_effect_store_list_time",
                                                "key_last_upate_effect_store_list_loc", false);
                                    } else if (loadResult == 0) {
                                        if (callback != null) {
                                            callback.onPostExecute(false);
                                        }
                                        CameraBusinessSettingModel.instance().setNetworkRequestTime(
                                                "key_last_upate_effect_store_list_time",
                                                "key_last_upate_effect_store_list_loc", true);
                                    } else {
                                        // Switches the data manager, takes this model's ShopType
                                        // from its shopJsons entry, lets the subclass react, and
                                        // only then reports true. mProductList is left as it was
                                        // and is rebuilt only when loadProductList runs.
                                        mShopDataManager.switchLib();
                                        mShopType = mShopDataManager.getShopInfo(true).shopJsons
                                                .get(mShopTypeKey.name()).data;

                                        onShopUpdated();

                                        if (callback != null) {
                                            callback.onPostExecute(true);
                                        }
                                        CameraBusinessSettingModel.instance().setNetworkRequestTime(
                                                "key_last_upate_effect_store_list_time",
                                                "key_last_upate_effect_store_list_loc", true);
                                    }
                                }
                            }
                        };
                        // The raw response text is what gets written, the same object
                        // verifyJsonObject just checked.
                        task.execute(response.toString());
                    } else if (ret == 0) {
                        if (callback != null) {
                            callback.onPostExecute(false);
                        }
                        CameraBusinessSettingModel.instance().setNetworkRequestTime(
                                "key_last_upate_effect_store_list_time",
                                "key_last_upate_effect_store_list_loc", true);
                    } else {
                        GLogger.e(TAG, "Update shop json fail! Json string: " + response.toString());
                        if (callback != null) {
                            callback.onPostExecute(false);
                        }
                        CameraBusinessSettingModel.instance().setNetworkRequestTime(
                                "key_last_upate_effect_store_list_time",
                                "key_last_upate_effect_store_list_loc", false);
                    }
                }
            };
            // A network error ends like a rejected response: the callback gets false and the time
            // is stored with false.
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    GLogger.e(TAG, "Download shop json error!");
                    if (error != null && error.getMessage() != null) {
                        GLogger.e(TAG, error.getMessage());
                    }
                    if (callback != null) {
                        callback.onPostExecute(false);
                    }
                    CameraBusinessSettingModel.instance().setNetworkRequestTime(
                            "key_last_upate_effect_store_list_time",
                            "key_last_upate_effect_store_list_loc", false);
                }
            };

            // Version sent to the server is 0 when requestType is 2, or for any value above 2. For
            // 1 or below it is the loaded mShopType.version, or 0 if no shop is loaded yet. For
            // example, a forced refresh with version 12 loaded sends version=12.
            int version = 0;
            if (requestType == 2) {
                UmengStatistics.Store.storeLanguageChange();
            } else {
                if (requestType <= 1) {
                    if (mShopType != null) {
                        version = mShopType.version;
                    }
                }
            }

            String url = getShopListUrl(mGetShopListUrl, version);
            // Results arrive through the listeners above; true here only means a request was
            // started.
            mShopDataManager.download(url, false, listener, errorListener);
            return true;
        }

        return false;
    }

    /**
     * Called after mShopType has been replaced from freshly loaded data and before the update
     * callback receives true.
     */
    protected abstract void onShopUpdated();

    /**
     * Skips when there is no internet. Otherwise it lends the shared executor to the data manager
     * and only logs exceptions, so callers never see a failure.
     */
    protected void doUpdateFrontImage() {
        Context context = PgCameraApplication.getAppContext();
        if (!NetworkUtils.hasInternet(context)) {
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

    // Writes to a temp file first, then replaces the target file by renaming.
    private boolean writeJsonFile(String content, boolean asset) {
        // newFile stays non-null on every failure path, so finally removes the leftover .tmp file.
        // It is cleared only after a successful rename, which keeps finally from deleting the file
        // that now holds the new content.
        File newFile = null;
        try {
            // Both paths are the app files directory plus the data manager's relative path. asset
            // chooses that path, and update always passes false.
            newFile = new File(mContext.getFilesDir().getAbsolutePath()
                    + File.separator + mShopDataManager.getJsonFilePath(asset)
                    + ".tmp");
            FileUtils.writeFileContent(newFile, content.toString());
            File file = new File(mContext.getFilesDir().getAbsolutePath()
                    + File.separator + mShopDataManager.getJsonFilePath(asset));
            // If the old file can't be deleted, the write is abandoned and the old file stays in
            // place. A null content or a write error instead lands in the catch and returns false.
            if (file.exists()) {
                boolean deleted = file.delete();
                if (!deleted) {
                    GLogger.e(TAG, "Delete file failed!");
                    return false;
                }
            }
            boolean rename = newFile.renameTo(file);
            if (!rename) {
                GLogger.e(TAG, "Rename file failed!");
                return false;
            }

            newFile = null;
            return true;
        } catch (Exception e) {
            GLogger.e(TAG, "Write shop json to file fail!");
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (newFile != null) {
                FileUtils.deleteFile(newFile);
            }
        }
    }

    protected ShopDataManager getShopDataManager() {
        return mShopDataManager;
    }

    protected void init(Context context) {
        // Must run before registListener, install, doUpdateFrontImage or destroy, because the
        // listener map and executor are null until now. It does not set mShopDataManager,
        // mShopType or mShopTypeKey.
        mContext = context;
        mOperationListeners = new ConcurrentHashMap<Pair<String, String>, List<IShopOperationCallback>>();
        mExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void buy(Product product) {
        // The order uses productId, while lookups and install flags in this class use guid.
        mShopDataManager.buy(product.productId);
    }

    @Override
    public void install(Product product) {
        try {
            // Posts the order on the single-thread executor. A null product is skipped inside the
            // task, and a scheduling exception is only logged.
            AsyncTask<Product, Void, Void> task = new AsyncTask<Product, Void, Void>() {

                @Override
                protected Void doInBackground(Product... products) {
                    Product product = products[0];
                    if (product != null) {
                        buy(product);
                    }
                    return null;
                }
            };

            task.executeOnExecutor(mExecutor, product);
        } catch (Exception e) {
            GLogger.e(TAG, "Post order fail!");
            GLogger.e(TAG, e);
        }
    }

    @Override
    public void registListener(String productKey, SHOP_OPERATION opType, IShopOperationCallback listener) {
        synchronized (this) {
            // A listener may sit under several keys. Adding it twice under one key stores it
            // twice, so it is then called twice per notification.
            final Pair<String, String> pair = new Pair<String, String>(productKey, opType.name());
            List<IShopOperationCallback> listeners = mOperationListeners.get(pair);
            if (listeners == null) {
                listeners = new CopyOnWriteArrayList<IShopOperationCallback>();
                mOperationListeners.put(pair, listeners);
            }

            mOperationListeners.get(pair).add(listener);
        }
    }

    @Override
    public void unregistListener(String productKey, SHOP_OPERATION opType, IShopOperationCallback listener) {
        synchronized (this) {
            final Pair<String, String> pair = new Pair<String, String>(productKey, opType.name());
            List<IShopOperationCallback> listeners = mOperationListeners.get(pair);
            if (listeners != null) {
                // Removes one occurrence only; a list that becomes empty stays in the map.
                listeners.remove(listener);
            }
        }
    }

    protected void notifyListenersInProgress(String productKey, SHOP_OPERATION opType, int progress) {
        // Callbacks run while the model's lock is held, so a slow callback delays registration,
        // unregistration, list loading and install-flag updates on other threads. Null entries are
        // skipped.
        synchronized (this) {
            final Pair<String, String> pair = new Pair<String, String>(productKey, opType.name());
            List<IShopOperationCallback> listeners = mOperationListeners.get(pair);
            if (listeners != null) {
                Iterator<IShopOperationCallback> it = listeners.iterator();
                while (it.hasNext()) {
                    IShopOperationCallback listener = it.next();
                    if (listener != null) {
                        listener.onProgress(progress);
                    }
                }
            }
        }
    }

    protected void notifyListenersOnFinish(String productKey, SHOP_OPERATION opType, Boolean result) {
        // Same lookup as notifyListenersInProgress, but it delivers the final result once to each
        // registered callback.
        synchronized (this) {
            final Pair<String, String> pair = new Pair<String, String>(productKey, opType.name());
            List<IShopOperationCallback> listeners = mOperationListeners.get(pair);
            if (listeners != null) {
                final Iterator<IShopOperationCallback> it = listeners.iterator();
                while (it.hasNext()) {
                    IShopOperationCallback listener = it.next();
                    if (listener != null) {
                        listener.onPostExecute(result);
                    }
                }
            }
        }
    }

    @Override
    public Product getProductByKey(String productKey) {
        // Loads the list on first use. When loadProductList finds no categories, mProductList
        // stays null, this returns null, and the next call tries again.
        if (mProductList == null) {
            loadProductList();
        }

        if (mProductList != null) {
            Iterator<Object> it = mProductList.iterator();
            while (it.hasNext()) {
                Object obj = it.next();
                if (obj instanceof ProductCategory) {
                    final Iterator<Product> products = ((ProductCategory) obj).products.iterator();
                    while (products.hasNext()) {
                        Product p = products.next();
                        // Searches top-level products and the products inside each category by
                        // guid, returning the first match. Each product's guid must be non-null
                        // because equals is called on it, while productKey itself may be null.
                        if (p.guid.equals(productKey)) {
                            return p;
                        }
                    }
                } else if (obj instanceof Product) {
                    Product p = (Product)obj;
                    if (p.guid.equals(productKey)) {
                        return p;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public List<Object> loadProductList() {
        synchronized (this) {
            // Falls back to the data manager's entry when no shop or no categories are held. The
            // shopJsons entry for mShopTypeKey must exist.
            if (mShopType == null || mShopType.categories == null) {
                mShopType = mShopDataManager
                        .getShopInfo(true)
                        .shopJsons.get(mShopTypeKey.name()).data;
            }

            if (mShopType == null || mShopType.categories == null) {
                // Returns a fresh empty list without touching mProductList, so a stale list from
                // an earlier load is kept.
                return new ArrayList<Object>();
            }

            // Returns the field itself rather than a copy, after refreshing install flags on it.
            mProductList = loadProductListFromCategories(mShopType.categories);
            updateInstallStatus();
            return mProductList;
        }
    }

    /**
     * Per category: null or empty product lists are dropped, and a single product is added
     * directly whatever isDefault says. A default category adds all its products, and a
     * non-default one with two or more products is added as the category itself. For example,
     * default c1 [p1,p2], non-default c2 [p3,p4] and non-default c3 [p5] give [p1, p2, c2, p5].
     * categories must not be null.
     */
    protected List<Object> loadProductListFromCategories(List<ProductCategory> categories) {
        final List<Object> products = new ArrayList<Object>();
        final Iterator<ProductCategory> it = categories.iterator();
        while (it.hasNext()) {
            ProductCategory category = it.next();

            if (category.products == null || category.products.size() == 0) {
                continue;
            }

            if (category.products.size() == 1) {
                products.add(category.products.get(0));
                continue;
            }

            if (category.isDefault) {
                products.addAll(category.products);
            } else {
                products.add(category);
            }
        }

        return products;
    }

    protected String getShopListUrl(String urlPath, int version) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("platform", "android");
        // Locale.toString gives forms such as en_US.
        params.put("locale", Locale.getDefault().toString());
        params.put("version", String.valueOf(version));
        params.put("appversion", SystemUtils.getVersionName());
        Context context = PgCameraApplication.getAppContext();
        params.put("channel", context.getString(R.string.channel));

        // url is assigned only after both the signature and the base URL succeed. On an encoding
        // error it stays empty, and update still passes that empty string to download.
        String url = "";
        try {
            String sig = NetworkUtils.getSigByParamMap(params);
            // The signature covers the same params map that is encoded into the query, and it is
            // appended last as sig.
            url = HttpUtils.getUrl(urlPath, params) + "&sig=" + sig;
            GLogger.i(TAG, "Get shop list url: " + url);
        } catch (UnsupportedEncodingException e) {
            GLogger.e(TAG, "Get shop list url fail: " + url);
            GLogger.e(TAG, e);
        }
        return url;
    }

    @Override
    public int getIndex(boolean withStatus) {
        return mShopDataManager.getIndex(withStatus);
    }

    /**
     * Sets installation to 1 for each product whose guid is in the installed set and 0 otherwise,
     * including products inside categories. Entries that are neither Product nor ProductCategory
     * are ignored. The list holds the same Product objects as mShopType's categories, so those are
     * updated too.
     */
    protected void updateInstallStatus() {
        synchronized (this) {
            if (mProductList == null) {
                return;
            }

            Set<String> productKeySet = mShopDataManager.getInstalledProductKeySet();

            final Iterator<Object> categoryIt = mProductList.iterator();
            while (categoryIt.hasNext()) {
                Object obj = categoryIt.next();
                if (obj instanceof ProductCategory) {
                    final Iterator<Product> products = ((ProductCategory) obj).products.iterator();
                    while (products.hasNext()) {
                        Product p = products.next();
                        if (productKeySet.contains(p.guid)) {
                            p.installation = 1;
                        } else {
                            p.installation = 0;
                        }
                    }
                } else if (obj instanceof Product) {
                    Product p = (Product)obj;
                    if (productKeySet.contains(p.guid)) {
                        p.installation = 1;
                    } else {
                        p.installation = 0;
                    }
                }
            }
        }
    }

}
