/*
 * Manages the effect shop as a single shared instance. It loads the effect catalogue through
 * ShopDataManager, runs full installs and uninstalls one at a time on one worker thread and try
 * installs on a second thread, and reports each finished operation to the registered listeners. A
 * full install or uninstall first goes through EffectModel and then records the result with
 * ShopDataManager, and the cached Product's installation flag changes only when both steps
 * succeed. Try-installed effects are read from a TryEffectDict that is loaded on demand and cached
 * under the instance lock. Recommended products are flagged as new by comparing their version with
 * the versions recorded as already shown.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.text.TextUtils;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.shop.event.EffectProductChangeEvent;
import com.renbenix.camera360.shop.event.ProductsHaveNewFlagInShop;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ProductCategory;
import com.renbenix.camera360.shop.model.entity.ShopType;
import com.renbenix.camera360.shop.model.tri.TryEffectDict;
import com.renbenix.camera360.shop.model.tri.TryEffectResourceManager;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class EffectShopModel extends AbstractShopModel {

    private static final String TAG = EffectShopModel.class.getSimpleName();

    /**
     * Guards init, so repeated getInstance calls set the model up only once; destroy clears it, so
     * the next getInstance builds the managers and executors again.
     */
    private boolean mInitialized = false;

    private TryEffectResourceManager mTryManager;
    private TryEffectDict mTryDict;
    private ThreadPoolExecutor mInstallThreadExecutor;
    private ExecutorService mTryThreadExecutor;

    private static EffectShopModel sInstance;

    /**
     * init is called on every getInstance call under the class lock. It returns at once while
     * mInitialized is set, and it brings a destroyed instance back into use.
     */
    public static EffectShopModel getInstance() {
        synchronized (EffectShopModel.class) {
            if (sInstance == null) {
                sInstance = new EffectShopModel();
            }
            sInstance.init(PgCameraApplication.getAppContext());
            return sInstance;
        }
    }

    private EffectShopModel() {
    }

    @Override
    protected void init(Context context) {
        // init, destroy and the try dictionary methods all lock on the instance, so setup,
        // teardown and dictionary reads never interleave.
        synchronized (this) {
            if (mInitialized) {
                GLogger.d(TAG, "EffectShopModel already initialized");
                return;
            }

            super.init(context);

            mShopTypeKey = IShopModel.SHOP_TYPE.effect;
            mGetShopListUrl = "http://shop-api.example/v1/store/effectList";

            mShopDataManager = new ShopDataManager(mContext, mShopTypeKey);
            mShopDataManager.init();

            // Any result from load other than 1 falls back to reload before the shop info is read
            // below.
            if (mShopDataManager.load(true) != 1) {
                mShopDataManager.reload();
            }
            // The effect ShopType is taken from the loaded shop JSON map, keyed by the enum
            // constant's name "effect".
            mShopType = mShopDataManager.getShopInfo(true).shopJsons.get(mShopTypeKey.name()).data;

            mTryManager = new TryEffectResourceManager(mContext);
            mTryManager.init();

            // The pool has one core thread, one maximum thread and an unbounded queue, so install
            // and uninstall tasks run strictly one after another in the order they were submitted.
            // Try installs get their own single thread, so they neither wait behind a full install
            // nor hold one up.
            mInstallThreadExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
            mTryThreadExecutor = Executors.newSingleThreadExecutor();

            loadProductList();
            mInitialized = true;
        }
    }

    public void updateFrontImage() {
        // Each call hands ShopDataManager a new single-thread executor, and this overload passes
        // no callback.
        mShopDataManager.updateFrontImage(null, Executors.newSingleThreadExecutor());
    }

    public void updateFrontImage(IShopOperationCallback callback) {
        mShopDataManager.updateFrontImage(callback, Executors.newSingleThreadExecutor());
    }

    @Override
    public void destroy() {
        synchronized (this) {
            super.destroy();

            // shutdownNow interrupts the running task, and queued tasks are not run, so pending
            // installs and uninstalls are dropped. The try dictionary is then cleared without
            // being reloaded.
            mInstallThreadExecutor.shutdownNow();
            mTryThreadExecutor.shutdownNow();
            mTryManager.destroy();
            invalidTryEffectDict(false);
            mInitialized = false;
        }
    }

    @Override
    public void uninstall(Product product) {
        EffectPackage effectPkg = new EffectPackage(product);
        // The single uninstall runs asynchronously on the install executor, so it is serialised
        // with installs.
        new UninstallTask().executeOnExecutor(mInstallThreadExecutor, effectPkg);
    }

    @Override
    public void uninstallBatch(List<Product> products) {
        // A null or empty list is logged and ignored.
        if (products == null || products.size() == 0) {
            GLogger.e(TAG, "Products param is null or empty");
            return;
        }
        // Each product is uninstalled directly on the caller's thread. Unlike UninstallTask, this
        // neither updates the cached Product.installation nor notifies listeners or the event bus.
        for (Product tmp : products) {
            EffectPackage effectPkg = new EffectPackage(tmp);
            doUninstall(effectPkg);
        }
    }

    @Override
    public void install(Product product) {
        // super.install runs on the caller's thread before the package is queued.
        super.install(product);

        EffectPackage effectPkg = new EffectPackage(product);
        new InstallTask().executeOnExecutor(mInstallThreadExecutor, effectPkg);
    }

    @Override
    public void installTry(Product product) {
        super.doUpdateFrontImage();

        EffectPackage effectPkg = new EffectPackage(product);
        new TryInstallTask().executeOnExecutor(mTryThreadExecutor, effectPkg);
    }

    // True if any try-installed effect is older than the given product version
    private boolean checkEffectsExpire(List<Effect> list, int productVersion) {
        // Null effects and effects with no bean are skipped, so a list made only of such entries
        // counts as not expired. Example: effects at versions 5 and 3 with product version 4
        // return true at the 3. Versions 4 and 6 return false, because an equal version is not
        // older.
        for (Effect e : list) {
            if (e == null || e.getBean() == null) {
                continue;
            }
            if (e.getBean().version < productVersion) {
                GLogger.d(TAG, "checkEffectsExpire true");
                return true;
            }
        }
        GLogger.d(TAG, "checkEffectsExpire false");
        return false;
    }

    /**
     * Each task instance handles one package. mEffectPackage is set in doInBackground and then
     * read by onProgressUpdate and onPostExecute.
     */
    private class InstallTask extends AsyncTask<EffectPackage, Integer, Boolean> {

        private EffectPackage mEffectPackage;

        @Override
        protected Boolean doInBackground(EffectPackage... params) {
            mEffectPackage = params[0];
            InstallProgressCallback callback = new InstallProgressCallback();
            // EffectModel installs the package first and reports progress through the callback. If
            // that step fails, the shop record is never updated.
            boolean succ = EffectModel.getInstance().install(mEffectPackage, callback);
            if (!succ) {
                GLogger.e(TAG, "Effect model install fail!");
                return false;
            }

            // The same callback is passed here, so progress from recording the installation also
            // reaches the listeners.
            succ = mShopDataManager.updateProductInstallation(
                    mEffectPackage, IShopModel.SHOP_TYPE.effect.name(), callback);
            if (!succ) {
                GLogger.e(TAG, "EffectShop model update product installation fail!");
            }
            return succ;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GLogger.d(TAG, "Result: " + result);
            // The cached product is looked up by guid after the work finishes. If it is absent, no
            // flag is set, but listeners are still notified.
            Product product = getProductByKey(mEffectPackage.guid);
            if (result && product != null) {
                product.installation = 1;
            }
            notifyListenersOnFinish(mEffectPackage.guid, IShopModel.SHOP_OPERATION.install, result);
            // The change event is posted whether or not the install succeeded.
            PGEventBus.getInstance().post(new EffectProductChangeEvent());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            GLogger.d(TAG, "Progress: " + values[0]);
            int progress = values[0];
            notifyListenersInProgress(mEffectPackage.guid,
                    IShopModel.SHOP_OPERATION.install, progress);
        }

        /**
         * Connects EffectModel's generic callback to the task's progress. params[0] must be an
         * Integer, and publishProgress hands it to onProgressUpdate, which passes it to the
         * listeners.
         */
        private class InstallProgressCallback implements BaseModel.Callback {
            @Override
            public void onExecute(Object... params) {
                int progress = (Integer) params[0];
                publishProgress(progress);
            }
        }

    }

    private class TryInstallTask extends AsyncTask<EffectPackage, Integer, Boolean> {

        private EffectPackage mEffectPackage;

        @Override
        protected Boolean doInBackground(EffectPackage... params) {
            mEffectPackage = params[0];

            EffectShopModel eModel = EffectShopModel.getInstance();
            // Reinstalls are skipped when try effects already exist for the guid and none is older
            // than the package version. Example: existing versions 2 and 3 with package version 3
            // give success with no work done. An empty list, or a single effect at version 2,
            // leads to the real install.
            List<Effect> list = eModel.getTryEffectsByProductKey(mEffectPackage.guid);
            if (list != null && list.size() > 0) {
                if (!checkEffectsExpire(list, mEffectPackage.version)) {
                    GLogger.d(TAG, "Product has been try installed, does not do actually install");
                    return true;
                }
            }

            // A null callback means try installs report no progress. onPostExecute only signals
            // completion; it posts no event and sets no installation flag.
            boolean succ = mTryManager.install(mEffectPackage, null);
            if (!succ) {
                GLogger.e(TAG, "Effect model try install fail!");
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GLogger.d(TAG, "Result: " + result);
            notifyListenersOnFinish(mEffectPackage.guid, IShopModel.SHOP_OPERATION.installTry, result);
        }
    }

    private class UninstallTask extends AsyncTask<EffectPackage, Void, Boolean> {

        private EffectPackage mEffectPackage;

        @Override
        protected Boolean doInBackground(EffectPackage... params) {
            mEffectPackage = params[0];
            // Uses the same two-step path as uninstallBatch. The result decides whether
            // onPostExecute clears the cached installation flag.
            return doUninstall(mEffectPackage);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GLogger.d(TAG, "Result: " + result);
            Product product = getProductByKey(mEffectPackage.guid);
            if (result && product != null) {
                product.installation = 0;
            }
            notifyListenersOnFinish(mEffectPackage.guid, IShopModel.SHOP_OPERATION.uninstall, result);
            PGEventBus.getInstance().post(new EffectProductChangeEvent());
        }
    }

    /**
     * Removes the effects through EffectModel, then removes the shop record. A null product or an
     * empty guid returns false without touching either step.
     */
    private Boolean doUninstall(Product product) {
        if (product == null || TextUtils.isEmpty(product.guid)) {
            GLogger.e(TAG, "EffectPackage param is null and can't do uninstall");
            return false;
        }
        boolean succ = EffectModel.getInstance().uninstall(product.guid, null);
        if (!succ) {
            GLogger.e(TAG, "Effect model uninstall fail!");
            return false;
        }

        succ = mShopDataManager.updateProductUninstallation(product.guid,
                IShopModel.SHOP_TYPE.effect.name(), null);
        if (!succ) {
            GLogger.e(TAG, "EffectShop model update product installation fail!");
        }
        return succ;
    }

    @Override
    public boolean needInterrupt() {
        // Returns true while a thread is actually executing an install or uninstall. Tasks still
        // waiting in the queue and try installs on the other executor are not counted. Otherwise
        // the base class decides.
        if (mInstallThreadExecutor != null && mInstallThreadExecutor.getActiveCount() > 0) {
            return true;
        }
        return super.needInterrupt();
    }

    @Override
    protected void onShopUpdated() {
        // Sets the shop-wide new flag and posts the event only when something new is found. This
        // code never clears the flag.
        if (isShopNew(mShopType)) {
            CameraBusinessSettingModel.instance().setNewFlagInShop(true);
            PGEventBus.getInstance().post(new ProductsHaveNewFlagInShop(true));
        }
    }

    /**
     * A product is new when recommendType is 1 and its recorded shop-level shown version is below
     * its version. Example: shown 2 and version 3 make it new, while shown 3 does not. The first
     * such product returns true.
     */
    private boolean isShopNew(ShopType shopType) {
        if (shopType == null || shopType.categories == null) return false;
        for (ProductCategory category : shopType.categories) {
            if (category.products == null) continue;
            for (Product product : category.products) {
                if (product.recommendType == 1 && !isPoductShownOfShop(product)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Uses the category-level shown record, which is kept separately from the shop-level one.
     * Viewing a category therefore does not clear the shop flag, and viewing the shop does not
     * clear the category flag.
     */
    public boolean isCategoryNew(ProductCategory category) {
        if (category == null || category.products == null) return false;
        for (Product product : category.products) {
            if (product.recommendType == 1 && !isPoductShownOfCategory(product)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records each recommended product's current version as shown at category level. isCategoryNew
     * then stays false for that product until its version rises.
     */
    public void recordShownNewFlagProductOfCategory(ProductCategory category) {
        if (category == null || category.products == null) return;

        for (Product product : category.products) {
            if (product.recommendType == 1) {
                mShopDataManager.getShopPreferences().putShowVersionInShopOfCategory(
                        product.guid, product.version);
            }
        }
    }

    /**
     * Does the same at shop level, across every category of the loaded mShopType.
     */
    public void recordShownNewFlagProductOfShop() {
        if (mShopType == null || mShopType.categories == null) return;
        for (ProductCategory category : mShopType.categories) {
            if (category.products == null) continue;
            for (Product product : category.products) {
                if (product.recommendType == 1) {
                    mShopDataManager.getShopPreferences().putShowVersionInShopOfProduct(
                            product.guid, product.version);
                }
            }
        }
    }

    private boolean isPoductShownOfCategory(Product product) {
        int shownVersion = mShopDataManager.getShopPreferences().getShownVersionInShopOfCategory(
                product.guid);
        if (shownVersion >= product.version) {
            return true;
        }
        return false;
    }

    private boolean isPoductShownOfShop(Product product) {
        int shownVersion = mShopDataManager.getShopPreferences().getShownVersionInShopOfProduct(
                product.guid);
        if (shownVersion >= product.version) {
            return true;
        }
        return false;
    }

    /**
     * Loads the dictionary for the default locale on the first call after creation or
     * invalidation. A non-null list is always returned: a new empty list when the dictionary or
     * the entry is missing, otherwise the list stored in the dictionary.
     */
    public List<Effect> getTryEffectsByProductKey(String ProductKey) {
        synchronized (this) {
            if (mTryDict == null) {
                mTryDict = mTryManager.loadEffectDict(Locale.getDefault());
            }
            List<Effect> list = null;
            if (mTryDict != null) {
                list = mTryDict.getEffectPackMap().get(ProductKey);
            }
            if (list == null) {
                list = new ArrayList<Effect>();
            }
            return list;
        }
    }

    /**
     * With reload false, the dictionary is loaded again by the next getTryEffectsByProductKey
     * call; with true, it is loaded now under the same lock.
     */
    public void invalidTryEffectDict(boolean reload) {
        synchronized (this) {
            GLogger.i(TAG, "Invalid try effect dict");
            mTryDict = null;
            if (reload) {
                mTryDict = mTryManager.loadEffectDict(Locale.getDefault());
            }
        }
    }

    public File getTryInstalledDir() {
        // Returns the directory for the Filter effect type.
        return mTryManager.getEffectInstalledDir(Effect.Type.Filter.name());
    }

    /**
     * mProductList holds mixed object types, and only the ProductCategory entries are compared.
     * The first categoryId equal to the key wins, and null is returned when there is no match or
     * no list.
     */
    public ProductCategory getProductCategoryByKey(String key) {
        if (mProductList != null) {
            for (Object obj : mProductList) {
                if ((obj instanceof ProductCategory)) {
                    ProductCategory productCategory = (ProductCategory) obj;
                    if (productCategory.categoryId.equals(key)) {
                        return productCategory;
                    }
                }
            }
        }
        return null;
    }

}
