/*
 * JUnit tests that call HttpUtils against live hosts and write to external storage. The download
 * tests clear the target folder, download the same file twice, and check that it exists
 * afterwards. The second call in each can take the existing-file shortcut when the length matches.
 * The GET test sends query parameters over plain HTTP and checks the JSON status field.
 */
package com.renbenix.lib.network;

import android.util.Log;

import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.TestCase;

import org.json.JSONObject;

public class HttpUtilsTest extends TestCase {

    /**
     * The first call creates the folder and the file. The second call finds the file already
     * present.
     */
    public void testHttpGetDownloadFile01() {
        FileUtils.deleteFile(new File("/sdcard/imagetest"));
        Assert.assertFalse(new File("/sdcard/imagetest/05.png").exists());
        try {
            HttpUtils.download("http://static.example/product/images/05.png", "/sdcard/imagetest");
            Assert.assertTrue(new File("/sdcard/imagetest/05.png").exists());
            HttpUtils.download("http://static.example/product/images/05.png", "/sdcard/imagetest");
            Assert.assertTrue(new File("/sdcard/imagetest/05.png").exists());
        } catch (IOException e) {
            // Any IOException from either call fails the test.
            Assert.assertTrue(false);
        }
        // Removes the folder so later tests start empty.
        FileUtils.deleteFile(new File("/sdcard/imagetest"));

    }

    /**
     * Checks the callback variant. setFileName asserts the derived name. finish and rate only
     * assert true, which just shows they were reached.
     */
    public void testHttpGetDownloadFile02() {
        FileUtils.deleteFile(new File("/sdcard/imagetest"));
        Assert.assertFalse(new File("/sdcard/imagetest/05.png").exists());
        try {
            HttpUtils.download("http://static.example/product/images/05.png", "/sdcard/imagetest", new IDownloadProcess() {

                @Override
                public void finish() {
                    Assert.assertTrue(true);
                }

                @Override
                public int getUpdateInterval() {
                    // Allows a progress report at most every 500 ms.
                    return 500;
                }

                @Override
                public void rate(int value) {
                    Assert.assertTrue(true);
                }

                @Override
                public void setFileName(String name) {
                    // A failed assertion here throws AssertionFailedError, which is not an
                    // IOException, so it escapes the catch and fails the test directly.
                    Assert.assertEquals("05.png", name);
                }
            });
            Assert.assertTrue(new File("/sdcard/imagetest/05.png").exists());
            // By now the file exists, so if the lengths match only setFileName and finish are
            // called.
            HttpUtils.download("http://static.example/product/images/05.png", "/sdcard/imagetest", new IDownloadProcess() {

                @Override
                public void finish() {
                    Assert.assertTrue(true);
                }

                @Override
                public int getUpdateInterval() {
                    return 500;
                }

                @Override
                public void rate(int value) {
                    Assert.assertTrue(true);
                }

                @Override
                public void setFileName(String name) {
                    Assert.assertEquals("05.png", name);
                }
            });
            Assert.assertTrue(new File("/sdcard/imagetest/05.png").exists());
        } catch (IOException e) {
            Assert.assertTrue(false);
        }
        FileUtils.deleteFile(new File("/sdcard/imagetest"));

    }

    /**
     * Sends these parameters as the query string through get with is509Trust false, then parses
     * the reply as JSON.
     */
    public void testHttpGetSampleData() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cuid", "356871049705415");
        map.put("rom", "shooteru_4.0.4");
        map.put("imei", "356871049705415");
        map.put("pack", "Camera360");
        map.put("language", "zh-CN");
        map.put("net", "wifi");
        map.put("channel", "GoogleMarket");
        map.put("version_code", "405");
        map.put("version", "camera360_android_405");
        try {
            String url = "http://push.example/pushlite/get.json";
            String json = HttpUtils.get(url, map, false);
            Log.i("HttpUtilsTest", "json:" + json);
            JSONObject jsonobj = new JSONObject(json);
            // The body must parse as JSON whose "status" field is 200.
            Assert.assertEquals(200, jsonobj.getInt("status"));
        } catch (Exception e) {
            // Network, parsing and missing-field errors all land here and fail the test.
            Assert.assertTrue(false);
        }

    }
}
