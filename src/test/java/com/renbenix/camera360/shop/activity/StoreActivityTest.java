package com.renbenix.camera360.shop.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ProductCategory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.AppHost;

/**
 * The effect store from its start: the catalogue bundled with the app, then the server's, and a
 * category's own list.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreActivityTest {

    /** The hosts a test started; closed after it, so no screen stays on the app's event bus. */
    private static final List<AppHost> HOSTS = new ArrayList<AppHost>();

    static AppHost open(Intent intent) {
        AppHost host = AppHost.start(intent);
        HOSTS.add(host);
        return host;
    }

    static void closeAll() {
        for (AppHost host : HOSTS) {
            for (Activity a : host.stack()) {
                a.finish();
            }
            host.idle();
        }
        HOSTS.clear();
    }

    /** Opens the effect store as the camera, preview or editor does, for that use type. */
    static AppHost openEffectStore(int useType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("store_type", 0);
        intent.putExtra(StoreActivity.BUNDLE_NAME_EFFECT_SHOP_USE_TYPE, useType);
        return open(intent);
    }

    private static ListView list(AppHost host) {
        return ((PullToRefreshListView) host.find("lv_shopping_list")).getRefreshableView();
    }

    /** The rows of the store list: products by name, categories as "name (number of packs)". */
    static List<String> rows(AppHost host) {
        ListAdapter adapter = list(host).getAdapter();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Product) {
                names.add(((Product) item).name);
            } else if (item instanceof ProductCategory) {
                names.add(((ProductCategory) item).name + " (" + ((ProductCategory) item).products.size() + ")");
            }
        }
        return names;
    }

    /** Taps the row whose product or category has that name. */
    static void tapRow(AppHost host, String name) {
        ListView list = list(host);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if ((item instanceof Product && ((Product) item).name.equals(name))
                    || (item instanceof ProductCategory && ((ProductCategory) item).name.equals(name))) {
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, adapter.getItemId(i));
                host.idle();
                return;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows(host));
    }

    /** Waits for the condition while the clock moves on (installs pace their progress by it). */
    static boolean waitAdvancing(AppHost host, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            host.advance(50);
            host.settle(20);
        }
        return true;
    }

    @After
    public void tearDown() {
        closeAll();
        // The models are the app's singletons; the next test's app builds them again.
        EffectShopModel.getInstance().destroy();
    }

    @Test
    public void effectStoreListsTheCatalogueAndRefreshesIt() {
        AppHost host = openEffectStore(StoreActivity.EFFECT_SHOP_USE_TYPE_CAMERA);
        // Before the server answers: the catalogue the app carries. The default category's packs
        // stand on their own, another category is one row.
        assertEquals(Arrays.asList("Mono", "Film", "Modern", "Seasons (2)"), rows(host));

        // The store asked the server on opening; a pull shows what it answered.
        assertTrue(host.waitFor(30000, () -> EffectShopModel.getInstance().getShopType().version == 2));
        ((PullToRefreshListView) host.find("lv_shopping_list")).setRefreshing();
        assertTrue(host.waitFor(30000, () -> rows(host).contains("Seasons (3)")));
        assertTrue(host.screen().contains("\"Frames and light\""));
        // The answer is kept: the store built again starts from it, not from the bundled one.
        EffectShopModel.getInstance().destroy();
        assertEquals(2, EffectShopModel.getInstance().getShopType().version);

        tapRow(host, "Seasons");
        host.top(StoreActivity.class);
        assertEquals(2, host.stack().size());
        assertEquals("Seasons", ((android.widget.TextView) host.find("title_text_title")).getText().toString());
        assertEquals(Arrays.asList("Spring", "Autumn", "Winter"), rows(host));
    }

    /** A category's own list, pulled, shows that category's packs as the server now has them. */
    @Test
    public void aCategoryListRefreshesToItsOwnPacks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
        intent.putExtra("store_type", 0);
        intent.putExtra("category_id", "c02");
        AppHost host = open(intent);
        assertEquals(Arrays.asList("Spring", "Autumn"), rows(host));

        ((PullToRefreshListView) host.find("lv_shopping_list")).setRefreshing();
        host.waitFor(30000, () -> rows(host).contains("Winter"));
        assertEquals(Arrays.asList("Spring", "Autumn", "Winter"), rows(host));
    }
}
