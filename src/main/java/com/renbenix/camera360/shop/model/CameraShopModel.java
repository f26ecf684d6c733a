/*
 * Singleton shop model for camera-mode products. Its init builds a ShopDataManagerV2 for the
 * camera shop type, loads or reloads its data and then the product list. It also sets up a
 * one-thread executor. install and uninstall queue AsyncTasks on that executor, so operations run
 * one at a time in submission order. Each task changes the camera plugin first and then the shop's
 * installation record. On completion it updates the cached product's installation flag and
 * notifies listeners. getInstance calls init on every call, but the mInitialized flag makes it a
 * no-op until destroy clears the flag.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.camera.model.plugin.CameraPluginManager;
import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.os.AsyncTask;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Camera shop model
 */
public class CameraShopModel extends AbstractShopModelv2 {
    private static final String TAG = CameraShopModel.class.getSimpleName();

    /**
     * Set only at the end of a full init and cleared by destroy, so the next getInstance after
     * destroy rebuilds the data manager and executor.
     */
    private boolean mInitialized = false;
    // Single-threaded executor for install and uninstall tasks
    private ThreadPoolExecutor mInstallThreadExecutor;
    /**
     * Created lazily inside getInstance under the class lock, so concurrent first calls share one
     * instance.
     */
    private static CameraShopModel sInstance = null;

    private CameraShopModel() {
    }

    /**
     * Runs doUninstall on the shared install executor. When it succeeds, it clears the cached
     * product's installation flag and then notifies listeners with the result.
     */
    private class UninstallTask extends AsyncTask<Product, Integer, Boolean> {
        /**
         * Set in doInBackground and read later by onProgressUpdate and onPostExecute, which rely
         * on it being assigned first.
         */
        private Product mProduct;

        @Override
        protected Boolean doInBackground(Product...product) {
            mProduct = product[0];
            // False when the product is null, the plugin removal fails, or the shop record update
            // fails.
            return doUninstall(mProduct);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            GLogger.d(TAG, "Progress: " + progress[0]);
            notifyListenersInProgress(mProduct.guid, SHOP_OPERATION.uninstall,
                    progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GLogger.d(TAG, "Result: " + result);
            Product targetProduct = getProductByKey(mProduct.guid);
            // Boolean.TRUE.equals also covers a null result; the cached flag is reset only on
            // success, while listeners are told the outcome either way.
            if (null != targetProduct && Boolean.TRUE.equals(result)) {
                targetProduct.installation = 0;
            }
            notifyListenersOnFinish(mProduct.guid, SHOP_OPERATION.uninstall, result);
        }
    }

    private class InstallTask extends AsyncTask<Product, Integer, Boolean> {
        /**
         * Forwards the first callback argument to publishProgress, which must be an Integer or the
         * cast throws, so progress from the plugin and data managers reaches onProgressUpdate.
         */
        private class InstallProgressCallback implements BaseModel.Callback {
            @Override
            public void onExecute(Object... params) {
                int value = (Integer) params[0];
                publishProgress(value);
            }
        }

        private Product mProduct;

        @Override
        protected Boolean doInBackground(Product... product) {
            mProduct = product[0];
            InstallProgressCallback installProgressCallback = new InstallProgressCallback();

            // When the product has an effect download path, its effect package is installed first;
            // that install's outcome does not affect this task's result.
            String downloadPath = CameraModeTable.getEffectDownloadPath(mProduct.guid);
            if (!downloadPath.isEmpty()) {
                EffectPackage effectPackage = new EffectPackage(mProduct);
                effectPackage.downloadPath = downloadPath;
                EffectModel.getInstance().install(effectPackage, null);
            }

            // Returning before the shop record update keeps the record from being marked installed
            // when the plugin was not installed.
            if (!CameraPluginManager.getInstance().install(new CameraMode(mProduct), installProgressCallback)) {
                GLogger.e(TAG, "Camera plugin manager install fail!");
                return false;
            }

            boolean result = mShopDataManager.updateProductInstallation(mProduct, SHOP_TYPE.camera.name(),
                    installProgressCallback);
            if (!result) {
                GLogger.e(TAG, "CameraShop model update product installation fail!");
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            GLogger.d(TAG, "Progress: " + progress[0]);
            notifyListenersInProgress(mProduct.guid, SHOP_OPERATION.install, progress[0]);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            GLogger.d(TAG, "Result: " + result);
            Product targetProduct = getProductByKey(mProduct.guid);
            // Mirrors UninstallTask: the flag becomes 1 only on a true result.
            if (null != targetProduct && Boolean.TRUE.equals(result)) {
                targetProduct.installation = 1;
            }

            GLogger.d(TAG, "product: " + targetProduct);
            notifyListenersOnFinish(mProduct.guid, SHOP_OPERATION.install, result);
        }
    }

    public static CameraShopModel getInstance() {
        // init runs on every call but returns early once initialized, so callers always get a
        // ready instance.
        synchronized (CameraShopModel.class) {
            if (null == sInstance) {
                sInstance = new CameraShopModel();
            }
            sInstance.init(PgCameraApplication.getAppContext());
            return sInstance;
        }
    }

    @Override
    public void destroy() {
        synchronized (this) {
            super.destroy();
            // shutdownNow interrupts a running task and drops queued ones; a later init creates a
            // fresh executor.
            mInstallThreadExecutor.shutdownNow();
            mInitialized = false;
        }
    }

    @Override
    protected void onShopUpdated() {
    }

    @Override
    protected void init(Context context) {
        synchronized (this) {
            if (mInitialized) {
                GLogger.d(TAG, "CameraShopModel already initialized");
            } else {
                GLogger.d(TAG, "init CameraShopModel");
                super.init(context);

                // The shop type key must be set before the data manager is built, since its
                // constructor receives it.
                mShopTypeKey = SHOP_TYPE.camera;
                mGetShopListUrl = "http://store.photoapp.example/v2/store/cameraList";
                // Init shop data manager
                mShopDataManager = new ShopDataManagerV2(mContext, mShopTypeKey);
                mShopDataManager.init();
                // A failed load falls back to reload before shop info is read.
                if (!mShopDataManager.load(true)) {
                    mShopDataManager.reload();
                }
                mShopDataManager.getShopInfo(true);
                mShopType = mShopDataManager.getShopInfo(true).shopJsons.get(mShopTypeKey.name()).data;

                // One core thread, one maximum thread and an unbounded queue mean install and
                // uninstall tasks never overlap and run in the order they were queued.
                mInstallThreadExecutor = new ThreadPoolExecutor(
                        1,
                        1,
                        0L,
                        TimeUnit.MILLISECONDS,
                        new LinkedBlockingQueue<Runnable>());

                // Runs after the data manager and executor exist, and before the flag is set.
                loadProductList();
                mInitialized = true;
            }
        }
    }

    @Override
    public void install(Product product) {
        super.install(product);
        doUpdateFrontImage();
        // The task is only queued here; listeners learn the result through the progress and finish
        // notifications.
        new InstallTask().executeOnExecutor(mInstallThreadExecutor, product);
    }

    @Override
    public void installTry(Product p) {
    }

    @Override
    public boolean needInterrupt() {
        // getActiveCount counts only a task that is executing, not tasks still waiting in the
        // queue.
        if (mInstallThreadExecutor != null && mInstallThreadExecutor.getActiveCount() > 0) {
            return true;
        }

        return super.needInterrupt();
    }

    @Override
    public void uninstall(Product product) {
        new UninstallTask().executeOnExecutor(mInstallThreadExecutor, product);
    }

    @Override
    public void uninstallBatch(List<Product> products) {
        if (null == products || 0 == products.size()) {
            GLogger.e(TAG, "Products param is null or empty");
            return;
        }

        for (Product product : products) {
            doUninstall(product);
        }
    }

    /**
     * Removes the plugin before the shop record, so a failed plugin removal leaves the record
     * installed.
     */
    private Boolean doUninstall(Product product) {
        if (null == product) {
            GLogger.e(TAG, "Product object is null and can't do uninstall");
            return false;
        }

        if (!CameraPluginManager.getInstance().uninstall(new CameraMode(product))) {
            GLogger.e(TAG, "Camera plugin manager uninstall fail!");
            return false;
        }

        // A null callback means this step reports no progress.
        boolean result = mShopDataManager.updateProductUninstallation(product,
                SHOP_TYPE.camera.name(), null);
        if (!result) {
            GLogger.e(TAG, "CameraShop model update product uninstall fail!");
        }
        return result;
    }
}
