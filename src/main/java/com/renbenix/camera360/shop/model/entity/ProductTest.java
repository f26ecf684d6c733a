/*
 * Instrumentation tests for the shop entities. One checks that the URL template is non-empty. One
 * parses a product JSON with Gson and looks up preview URLs in both lists through getPregen. One
 * parses five variants of a requirements object to check how the Requirements fields come out.
 * Each test builds its input as an inline JSON string and checks fields directly on the parsed
 * object.
 */
package com.renbenix.camera360.shop.model.entity;

import android.test.InstrumentationTestCase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * @description 商品测试
 */
public class ProductTest extends InstrumentationTestCase {

    /**
     * Checks only that the template constant exists and has content, not how many placeholders it
     * has.
     */
    public void testFinal() {
        assertNotNull(Bean.TEMPLATE_URL);
        assertTrue(Bean.TEMPLATE_URL.length() > 0);
    }

    public void testPregen() {
        // Each pregen array holds two entries keyed 0-0 and 0-1, and the URLs differ between the
        // lists, so the test can tell which list getPregen read.
        String jsonTest =
                "{" +
                        "\"categoryId\":\"528dac4c50d43e8de8fea3e7\"," +
                        "\"coin\":0," +
                        "\"description\":\"让皮肤更加光滑细嫩\"," +
                        "\"detail\":\"让皮肤更加光滑细嫩1\"," +
                        "\"downloadPath\":\"assets://c360_skin.zip\"," +
                        "\"expireTime\":\"2014-11-27 12:00:00\"," +
                        "\"guid\":\"c1449f5007e24f2b837f3c6b23d6f54a\"," +
                        "\"icon\":\"http://storetest.example/images/store/effect/icon/android/meifu.png\"," +
                        "\"imageList\":[\"http://storetest.example/images/store/effect/meifu_mini.jpg\"]," +
                        "\"index\":16," +
                        "\"name\":\"魔法美肤\"," +
                        "\"opTime\":\"2013-11-27 12:00:00\"," +
                        "\"price\":0," +
                        "\"promoteType\":4," +
                        "\"purchaseHistory\":0," +
                        "\"purchaseType\":3," +
                        "\"recommendType\":3," +
                        "\"itemCount\":9," +
                        "\"requirements\":{\"version\":\"400-433\",\"chip\":\"amd_x86\",\"render\":true}," +
                        "\"productId\":\"5295b8087f2db50a50979dba\"," +
                        "\"pregen\":[\"0-0::http://storetest.example/pregen00.jpg\",\"0-1::http://storetest.example/pregen01.jpg\"]"+
                        ",\"imageList2\":[\"http://storetest.example/images/store/effect/meifu_mini_2.jpg\"]"+
                        ",\"pregen2\":[\"0-0::http://storetest.example/pregen00_2.jpg\",\"0-1::http://storetest.example/pregen01_2.jpg\"]"+
                        "}";
        Gson gson = new Gson();
        // Gson fills the public fields by reflection and skips the transient caches, so both maps
        // start null and the first getPregen call builds them.
        Product product = gson.fromJson(jsonTest, new TypeToken<Product>() {}.getType());
        // Confirms the array arrived with both entries before any lookup depends on it.
        assertEquals(2,product.pregen.length);
        // Traces "0-0::url" through loadPregenMap: splitting on "::" gives the key text and the
        // URL, splitting on "-" gives 0 and 0, and which = 1 reads mPregenMap.
        assertEquals("http://storetest.example/pregen00.jpg",product.getPregen(0,0,1));
        assertEquals("http://storetest.example/pregen01.jpg",product.getPregen(0, 1,1));
        // Minor 2 has no entry, so the map returns null and getPregen turns it into an empty
        // string.
        assertEquals("",product.getPregen(0,2,1));

        // which = 2 selects mPregenMap2, built in the same pass as the first map, and returns the
        // URL with the _2 suffix.
        assertEquals("http://storetest.example/pregen00_2.jpg",product.getPregen(0, 0,2));
        assertEquals("http://storetest.example/pregen01_2.jpg",product.getPregen(0, 1,2));
        assertEquals("",product.getPregen(0,2,2));
    }

    public void testRequirements() {
        // First case: all four bounds arrive as quoted strings, which Gson reads into the int
        // fields, e.g. "500" becomes 500. Both pregen arrays are empty, which getPregen would turn
        // into empty maps.
        String jsonTest = "{\"pregen\":[],\"opTime\":\"2013-12-25 00:00:00\",\"categoryId\":\"52bac0ddb93795e6769e7fdb\",\"guid\":\"489b9bee40b961e356b2dee50ab59d22\",\"price\":0,\"detail\":\"让皮肤更加光滑细嫩\",\"icon\":\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/icon\\/01美肤.indexed.png\",\"index\":16,\"expireTime\":\"2023-12-25 00:00:00\",\"description\":\"让皮肤更加光滑细嫩\",\"itemCount\":9,\"imageList\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/b8345b9449c7b8d3114be0eb8001f694.jpg\"],\"pregen2\":[],\"promoteType\":4,\"imageList2\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/8593d5f268d02e0f4109fa5ba0782928.jpg\"],\"purchaseHistory\":0,\"coin\":0,\"downloadPath\":\"assets:\\/\\/c360_skin.zip\",\"recommendType\":3,\"name\":\"魔法美肤\",\"requirements\":{\"sdkMin\":\"500\",\"sdkMax\":\"700\",\"engineMin\":\"2\",\"engineMax\":\"3\"},\"purchaseType\":3,\"productId\":\"52bacec7b93795e9765f68d2\"}";
        Gson gson = new Gson();

        // Every case parses a whole Product and reads its nested requirements object.
        Product product = gson.fromJson(jsonTest, new TypeToken<Product>() {}.getType());
        Requirements req = product.requirements;
        assertNotNull(req);
        assertEquals(500,req.sdkMin);
        assertEquals(700,req.sdkMax);
        assertEquals(2,req.engineMin);
        assertEquals(3,req.engineMax);

        // Second case: requirements is an empty object, so no bound comes from the JSON.
        jsonTest = "{\"pregen\":[],\"opTime\":\"2013-12-25 00:00:00\",\"categoryId\":\"52bac0ddb93795e6769e7fdb\",\"guid\":\"489b9bee40b961e356b2dee50ab59d22\",\"price\":0,\"detail\":\"让皮肤更加光滑细嫩\",\"icon\":\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/icon\\/01美肤.indexed.png\",\"index\":16,\"expireTime\":\"2023-12-25 00:00:00\",\"description\":\"让皮肤更加光滑细嫩\",\"itemCount\":9,\"imageList\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/b8345b9449c7b8d3114be0eb8001f694.jpg\"],\"pregen2\":[],\"promoteType\":4,\"imageList2\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/8593d5f268d02e0f4109fa5ba0782928.jpg\"],\"purchaseHistory\":0,\"coin\":0,\"downloadPath\":\"assets:\\/\\/c360_skin.zip\",\"recommendType\":3,\"name\":\"魔法美肤\",\"requirements\":{},\"purchaseType\":3,\"productId\":\"52bacec7b93795e9765f68d2\"}";
        product = gson.fromJson(jsonTest, new TypeToken<Product>() {}.getType());
        req = product.requirements;
        assertNotNull(req);
        // sdkMin and engineMin are asserted at the same values as in the first case.
        assertEquals(500,req.sdkMin);
        // Upper bounds absent from the JSON are asserted at Integer.MAX_VALUE, the value the
        // Requirements constructor sets.
        assertEquals(Integer.MAX_VALUE,req.sdkMax);
        assertEquals(2,req.engineMin);
        assertEquals(Integer.MAX_VALUE,req.engineMax);

        // Third case: sdkMin, engineMin and engineMax are given, while sdkMax and preferPregen are
        // left out.
        jsonTest = "{\"pregen\":[],\"opTime\":\"2013-12-25 00:00:00\",\"categoryId\":\"52bac0ddb93795e6769e7fdb\",\"guid\":\"489b9bee40b961e356b2dee50ab59d22\",\"price\":0,\"detail\":\"让皮肤更加光滑细嫩\",\"icon\":\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/icon\\/01美肤.indexed.png\",\"index\":16,\"expireTime\":\"2023-12-25 00:00:00\",\"description\":\"让皮肤更加光滑细嫩\",\"itemCount\":9,\"imageList\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/b8345b9449c7b8d3114be0eb8001f694.jpg\"],\"pregen2\":[],\"promoteType\":4,\"imageList2\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/8593d5f268d02e0f4109fa5ba0782928.jpg\"],\"purchaseHistory\":0,\"coin\":0,\"downloadPath\":\"assets:\\/\\/c360_skin.zip\",\"recommendType\":3,\"name\":\"魔法美肤\",\"requirements\":{\"sdkMin\":\"500\",\"engineMin\":\"2\",\"engineMax\":\"99999\"},\"purchaseType\":3,\"productId\":\"52bacec7b93795e9765f68d2\"}";
        product = gson.fromJson(jsonTest, new TypeToken<Product>() {}.getType());
        req = product.requirements;
        assertNotNull(req);
        assertEquals(500,req.sdkMin);
        assertEquals(Integer.MAX_VALUE, req.sdkMax);
        assertEquals(2,req.engineMin);
        // A given upper bound replaces Integer.MAX_VALUE, here with 99999.
        assertEquals(99999, req.engineMax);
        // preferPregen is absent, which matches the false the constructor assigns.
        assertEquals(false, req.preferPregen);

        // Fourth case: preferPregen arrives as the string "true", which Gson's boolean handling
        // accepts, and sdkMin is 600.
        jsonTest = "{\"pregen\":[],\"opTime\":\"2013-12-25 00:00:00\",\"categoryId\":\"52bac0ddb93795e6769e7fdb\",\"guid\":\"489b9bee40b961e356b2dee50ab59d22\",\"price\":0,\"detail\":\"让皮肤更加光滑细嫩\",\"icon\":\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/icon\\/01美肤.indexed.png\",\"index\":16,\"expireTime\":\"2023-12-25 00:00:00\",\"description\":\"让皮肤更加光滑细嫩\",\"itemCount\":9,\"imageList\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/b8345b9449c7b8d3114be0eb8001f694.jpg\"],\"pregen2\":[],\"promoteType\":4,\"imageList2\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/8593d5f268d02e0f4109fa5ba0782928.jpg\"],\"purchaseHistory\":0,\"coin\":0,\"downloadPath\":\"assets:\\/\\/c360_skin.zip\",\"recommendType\":3,\"name\":\"魔法美肤\",\"requirements\":{\"preferPregen\":\"true\",\"sdkMin\":\"600\"},\"purchaseType\":3,\"productId\":\"52bacec7b93795e9765f68d2\"}";
        product = gson.fromJson(jsonTest, new TypeToken<Product>() {}.getType());
        req = product.requirements;
        assertNotNull(req);
        // sdkMin is the only bound given here, so this checks that it is read while the other
        // bounds take the asserted fallback values.
        assertEquals(600,req.sdkMin);
        assertEquals(Integer.MAX_VALUE,req.sdkMax);
        assertEquals(2, req.engineMin);
        assertEquals(Integer.MAX_VALUE, req.engineMax);
        assertEquals(true, req.preferPregen);

        // Fifth case: only preferPregen is present, so all four bounds are asserted with no value
        // from this object.
        jsonTest = "{\"pregen\":[],\"opTime\":\"2013-12-25 00:00:00\",\"categoryId\":\"52bac0ddb93795e6769e7fdb\",\"guid\":\"489b9bee40b961e356b2dee50ab59d22\",\"price\":0,\"detail\":\"让皮肤更加光滑细嫩\",\"icon\":\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/icon\\/01美肤.indexed.png\",\"index\":16,\"expireTime\":\"2023-12-25 00:00:00\",\"description\":\"让皮肤更加光滑细嫩\",\"itemCount\":9,\"imageList\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/b8345b9449c7b8d3114be0eb8001f694.jpg\"],\"pregen2\":[],\"promoteType\":4,\"imageList2\":[\"http:\\/\\/cdn.example\\/store\\/489b9bee40b961e356b2dee50ab59d22\\/8593d5f268d02e0f4109fa5ba0782928.jpg\"],\"purchaseHistory\":0,\"coin\":0,\"downloadPath\":\"assets:\\/\\/c360_skin.zip\",\"recommendType\":3,\"name\":\"魔法美肤\",\"requirements\":{\"preferPregen\":\"true\"},\"purchaseType\":3,\"productId\":\"52bacec7b93795e9765f68d2\"}";
        product = gson.fromJson(jsonTest, new TypeToken<Product>() {}.getType());
        req = product.requirements;
        assertNotNull(req);
        assertEquals(500,req.sdkMin);
        assertEquals(Integer.MAX_VALUE,req.sdkMax);
        assertEquals(2, req.engineMin);
        assertEquals(Integer.MAX_VALUE, req.engineMax);
        // The true value here comes from the string, as in the fourth case.
        assertEquals(true, req.preferPregen);
    }

}
