/*
 * The contract shared by the shop models: the two shop kinds, the three operations listeners
 * subscribe to per product guid, and the callback that receives progress and the final result.
 */
package com.renbenix.camera360.shop.model;

import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ShopType;

import java.util.List;

public interface IShopModel {

    /**
     * Constant names are used as string keys, through name(), for shop data and for listener
     * lookups, so renaming a constant changes those keys.
     */
    enum SHOP_TYPE {
        camera, effect
    }

    enum SHOP_OPERATION {
        install, uninstall, installTry
    }

    interface IShopOperationCallback {
        void onProgress(int value);

        void onPostExecute(boolean result);
    }

    List<Object> loadProductList();

    Product getProductByKey(String key);

    void destroy();

    void install(Product product);

    void uninstall(Product product);

    void uninstallBatch(List<Product> products);

    void buy(Product product);

    void installTry(Product product);

    void registListener(String guid, SHOP_OPERATION operation, IShopOperationCallback listener);

    void unregistListener(String guid, SHOP_OPERATION operation,
                          IShopOperationCallback listener);

    ShopType getShopType();

    boolean update(boolean updateInvalidImage);

    boolean update(IShopOperationCallback callback, boolean updateInvalidImage);

    boolean needInterrupt();
    
    int getIndex(boolean original);
}
