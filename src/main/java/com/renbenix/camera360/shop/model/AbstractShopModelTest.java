/*
 * Instrumentation test for loadProductListFromCategories on the EffectShopModel singleton, using
 * categories and products built once in static blocks. Because that static state persists between
 * tests, each test refills the lists it uses. tearDown destroys the model after each test.
 */
package com.renbenix.camera360.shop.model;

import android.test.InstrumentationTestCase;

import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ProductCategory;

import java.util.ArrayList;
import java.util.List;

public class AbstractShopModelTest extends InstrumentationTestCase {

    private EffectShopModel mModel;

    static ProductCategory c1 = new ProductCategory();
    static {
        c1.name = "c1";
        c1.products = new ArrayList<Product>();
        c1.isDefault = true;
    }

    static ProductCategory c2 = new ProductCategory();
    static {
        c2.name = "c2";
        c2.products = new ArrayList<Product>();
        c2.isDefault = false;
    }

    static Product p1 = new Product();
    static {
        p1.name = "p1";
    }

    static Product p2 = new Product();
    static {
        p2.name = "p2";
    }

    static Product p3 = new Product();
    static {
        p3.name = "p3";
    }

    static Product p4 = new Product();
    static {
        p4.name = "p4";
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        mModel = EffectShopModel.getInstance();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        mModel.destroy();
    }

    /**
     * Expects both stages to yield plain products: first through the single-product rule, then
     * through the default-category rule, in list order.
     */
    public void testGetProductListFromCategoriesOnlyDefault() {
        c1.products.clear();
        c1.products.add(p1);

        List<ProductCategory> categories = new ArrayList<ProductCategory>();
        categories.add(c1);

        List<Object> products = mModel.loadProductListFromCategories(categories);
        assertEquals(1, products.size());
        assertTrue(products.get(0) instanceof Product);

        c1.products.add(p2);
        products = mModel.loadProductListFromCategories(categories);
        assertEquals(2, products.size());
        assertTrue(products.get(0) instanceof Product);
        assertTrue(products.get(1) instanceof Product);
    }

    /**
     * Has no assertions; it passes whenever setUp and tearDown succeed.
     */
    public void testUpdate() {
    }
}
