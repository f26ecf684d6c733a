/*
 * Keeps a shop catalog for one shop type in two slots, an active one and a spare, each backed by
 * its own JSON file under the app files directory and by a parsed ShopV2 in memory. init picks the
 * active slot from preferences, seeds its file from a locale-specific asset when the file is
 * absent, and attaches the shared Volley queue. load parses a slot's file, reload refreshes the
 * active slot from the asset, and switchLib flips which slot is active. Network calls place
 * orders, fetch catalog JSON and update the front image, and a SQLite table records which products
 * are installed.
 */
package com.renbenix.camera360.shop.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renbenix.Camera360Lib.network.HttpRequestQueue;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.event.OnGetNewCameraEventFromServer;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.photoedit.GPUImageSdkFactory;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.ShopJsonV2;
import com.renbenix.camera360.shop.model.entity.ShopV2;
import com.renbenix.lib.eventbus.PGEventBus;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.AssetsUtils;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.LocaleSupport;
import com.renbenix.lib.util.SystemUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;

public class ShopDataManagerV2 {
    /**
     * Used as the log tag and as the tag on every Volley request this class queues, so destroy can
     * cancel them by tag; it is the class's simple name, so every instance sharing the queue
     * shares the tag.
     */
    static final String TAG = ShopDataManagerV2.class.getSimpleName();
    Context mContext;
    private static final String SHOP_JSON_FILE_POSTFIX_PATH = "ShopV2.json";
    private static final String SHOP_JSON_DATA_FILES_DIR = "shop";

    private static final String FRONT_IMAGE_GUID = "2960de4668ac4413abac9d869b2c";
    /**
     * Built from the same GUID as FRONT_IMAGE_GUID; getFrontImageURLWithSignature appends a
     * signature computed over that id.
     */
    private static final String FRONT_IMAGE_URL = "http://catalog.vendor.example/download/guid/" + "2960de4668ac4413abac9d869b2c";

    /**
     * Stays null until init succeeds and becomes null again after destroy; each network method
     * checks it before adding a request.
     */
    private RequestQueue mRequestQueue;
    /**
     * Slot 0 or 1 that is active; the other slot is (mActiveIdx + 1) % 2. It is read and written
     * only under the instance lock.
     */
    private int mActiveIdx = 0;
    /**
     * Per slot, maps every shop type name to its relative file path, e.g. slot 1 holds
     * "shop/<name>ShopV2.json.1"; only the entry for mShopTypeName is ever read.
     */
    private Map<String, String>[] mJsonFilePath = new HashMap[2];
    private String mShopTypeName;
    private ShopPreferences mPreferences;
    /**
     * Parsed catalog per slot, filled by load or reload and cleared for the old slot in switchLib;
     * a slot stays null until something loads it.
     */
    private ShopV2[] mShops = new ShopV2[2];

    /**
     * Closed and nulled by destroy; the database methods rebuild it lazily, so they keep working
     * afterwards.
     */
    private ShopDatabaseHelper mDbHelper;

    public ShopDataManagerV2(Context context, IShopModel.SHOP_TYPE shopType) {
        mContext = context;
        mShopTypeName = shopType.name();
        mPreferences = new ShopPreferences(mContext);
        mJsonFilePath[0] = new HashMap<String, String>();
        mJsonFilePath[1] = new HashMap<String, String>();
        // Paths are built for every type, not only this manager's, and the trailing ".0" or ".1"
        // keeps the two slots apart on disk.
        for (IShopModel.SHOP_TYPE type : IShopModel.SHOP_TYPE.values()) {
            mJsonFilePath[0].put(type.name(),
                    SHOP_JSON_DATA_FILES_DIR + File.separator +
                            type.name() + SHOP_JSON_FILE_POSTFIX_PATH + "." + 0);
            mJsonFilePath[1].put(type.name(),
                    SHOP_JSON_DATA_FILES_DIR + File.separator +
                            type.name() + SHOP_JSON_FILE_POSTFIX_PATH + "." + 1);
        }

        initDbHelper();
    }

    private void initDbHelper() {
        // Opens "shop.db" at schema version 1 with the default cursor factory.
        mDbHelper = new ShopDatabaseHelper(mContext, "shop.db", null, 1);
    }

    /**
     * Resolves the slot path against getFilesDir, the same base that load and reload use.
     */
    protected boolean ShopJsonV2FileExisted(boolean active) {
        File file = new File(mContext.getFilesDir() + File.separator + getJsonFilePath(active));
        return file.exists() ? true : false;
    }

    /**
     * Posts an order for productId; the reply is only logged and nothing reaches the caller. If
     * init has not run, or destroy already ran, the queue is null and the request is silently
     * dropped.
     */
    public void buy(final String productId) {
        // Device id and channel are read once here, while the remaining parameters are gathered
        // when Volley asks for them.
        final String deviceId = HelperConsole.getDeviceID(PgCameraApplication.getAppContext());
        final String channel = PgCameraApplication.getAppContext().getString(R.string.channel);
        StringRequest request = new StringRequest(Request.Method.POST, "http://catalog.vendor.example/v1/order/create",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            try {
                                GLogger.d(TAG, "Response: " + response);
                            } catch (Exception e) {
                                GLogger.e(TAG, e);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error != null && error.getMessage() != null) {
                    GLogger.e("Post order error: ", error.getMessage());
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                User.Info loginUser = User.create(PgCameraApplication.getAppContext()).getInfo();
                String uid = "";
                // With no logged-in user the uid parameter is sent as an empty string.
                if (loginUser != null) {
                    uid = loginUser.userId;
                }
                // 指定参数
                Map<String, String> params = new HashMap<String, String>();
                params.put("product", productId);
                params.put("device", deviceId);
                params.put("uid", uid);
                params.put("platform", "android");
                params.put("locale", Locale.getDefault().toString());
                params.put("channel", channel);
                params.put("appversion", SystemUtils.getVersionName());
                // The signature covers every parameter put above it, so a new parameter must be
                // put before this line to be signed; sig itself is added afterwards.
                String sig = NetworkUtils.getSigByParamMap(params);
                params.put("sig", sig);
                // for print.
                StringBuffer buffer = new StringBuffer();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    buffer.append(entry.getKey() + "=" + entry.getValue());
                }

                GLogger.d(TAG, "Post order with params: " + buffer.toString());
                return params;
            }
        };
        // Tagged so that destroy's cancelAll(TAG) removes the request if it is still pending.
        request.setTag(TAG);
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Cancels pending requests carrying TAG on the shared queue and drops this manager's
     * reference, so network calls fail until init runs again; the DB helper is closed here but
     * reopened on demand.
     */
    public void destroy() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
            mRequestQueue = null;
        }

        if (mDbHelper != null) {
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    /**
     * Fetches a JSON object by GET and hands it to the caller's listeners. Unlike buy, a missing
     * queue is reported at once through errorListener as a VolleyError.
     */
    public void download(final String url, final boolean immediately, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        GLogger.d(TAG, "get shop list with url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, listener, errorListener);
        request.setTag(TAG);
        GLogger.d(TAG, "Add request to request queue");
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        } else {
            errorListener.onErrorResponse(new VolleyError("mRequestQueue is null"));
        }
    }

    /**
     * Signs a list holding the single entry "id=" plus the GUID and appends the result as the sig
     * query parameter of the base URL.
     */
    protected String getFrontImageURLWithSignature() {
        List<String> nv = new ArrayList<String>();
        nv.add("id=" + FRONT_IMAGE_GUID);
        String sig = NetworkUtils.getSigByParamList(nv);
        return FRONT_IMAGE_URL + "?sig=" + sig;
    }

    /**
     * Maps active to mActiveIdx and otherwise to the other slot: with mActiveIdx 1,
     * getIndex(false) gives (1 + 1) % 2 = 0. The lock keeps it consistent with switchLib.
     */
    public int getIndex(boolean active) {
        synchronized (this) {
            return active ? mActiveIdx : ((mActiveIdx + 1) % 2);
        }
    }

    /**
     * Returns the keys of rows whose installation column is 1, across all types; on a database
     * error it logs and returns whatever was collected, possibly an empty set.
     */
    public Set<String> getInstalledProductKeySet() {
        if (mDbHelper == null) {
            initDbHelper();
        }

        Set<String> dbProductKeySet = new HashSet<String>();
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            String sql = "SELECT key FROM product_installation WHERE installation = 1";
            database = mDbHelper.getWritableDatabase();
            cursor = database.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                dbProductKeySet.add(cursor.getString(0));
            }
        } catch (Exception e) {
            GLogger.e(TAG, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            // The database is closed after each call, so every query reopens it through the
            // helper.
            if (database != null && database.isOpen()) {
                database.close();
            }
        }

        return dbProductKeySet;
    }

    /**
     * Gives the relative path for this manager's type in the chosen slot; callers prefix
     * getFilesDir themselves.
     */
    public String getJsonFilePath(boolean active) {
        int idx = getIndex(active);
        return mJsonFilePath[idx].get(mShopTypeName);
    }

    /**
     * May return null when that slot was never loaded or was cleared by switchLib.
     */
    public ShopV2 getShopInfo(boolean active) {
        synchronized (this) {
            return mShops[getIndex(active)];
        }
    }

    /**
     * Builds the asset name for a locale, falling back to the default locale on null: the type
     * name, "ShopV2.json-", then LocaleSupport's string for the locale.
     */
    protected String getShopJsonV2FileName(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return mShopTypeName + SHOP_JSON_FILE_POSTFIX_PATH + "-" + LocaleSupport.getLocaleString(locale);
    }

    protected ShopPreferences getShopPreferences() {
        return mPreferences;
    }

    /**
     * Must run before any network call, since only it attaches the request queue. It restores the
     * active slot, then seeds that slot's file from the default-locale asset if the file is
     * missing.
     */
    public void init() {
        synchronized (this) {
            mActiveIdx = mPreferences.getActiveIndex();
            GLogger.i(TAG, "mActiveIdx:" + mActiveIdx);
            if (!ShopJsonV2FileExisted(true)){
                try {
                    // Uses mJsonFilePath[mActiveIdx] directly, the same path getJsonFilePath(true)
                    // returns.
                    AssetsUtils.copyAssetsToDataFiles(mContext, getShopJsonV2FileName(Locale.getDefault()), mJsonFilePath[mActiveIdx].get(mShopTypeName));
                } catch (IOException e) {
                    e.printStackTrace();
                    GLogger.e(TAG, "Copy shop json from assets to data files failed! ShopDataManager init failed!");
                    // Returning here skips attaching the queue, so after a failed copy buy drops
                    // requests, download reports an error and updateFrontImage reports false.
                    return;
                }
            }
        }
        // The queue is a process-wide singleton; the first manager to find it empty creates it
        // with the application context.
        mRequestQueue = HttpRequestQueue.getInstance();
        if (mRequestQueue == null) {
            HttpRequestQueue.setInstance(Volley.newRequestQueue(PgCameraApplication.getAppContext()));
            mRequestQueue = HttpRequestQueue.getInstance();
        }
    }

    /**
     * Reads the chosen slot's file, parses it with Gson and, if ShopJsonV2.isValid accepts it,
     * stores it in that slot's ShopV2 under this type's name, creating the ShopV2 on first use.
     * Returns false on a read failure, a parse exception or an invalid object, leaving the slot as
     * it was.
     */
    public boolean load(boolean active) {
        boolean ret = true;
        synchronized (this) {
            String fileName = mContext.getFilesDir() + File.separator + getJsonFilePath(active);
            File file = new File(fileName);
            String jsonString = null;
            ShopJsonV2 shopJsonV2 = null;
            try {
                jsonString = FileUtils.getFileContent(file);
            } catch (IOException e) {
                GLogger.e(TAG, "Open json file: " + file.getAbsolutePath() + " fail!");
                e.printStackTrace();
                ret = false;
                return ret;
            }

            GLogger.d(TAG, "Load from file: " + fileName + " and json string:" + jsonString);
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ShopJsonV2>() {
                }.getType();
                shopJsonV2 = gson.fromJson(jsonString, type);
            } catch (RuntimeException e) {
                GLogger.e(TAG, "Parse json string to ShopJsonV2 object fail!");
                GLogger.e(TAG, e);
                ret = false;
                return ret;
            }

            if (ShopJsonV2.isValid(shopJsonV2)) {
                int idx = getIndex(active);
                if (mShops[idx] == null) {
                    mShops[idx] = new ShopV2();
                }
                // Keyed by type name, so storing here leaves entries under other names in the same
                // ShopV2 untouched.
                mShops[idx].shopJsons.put(mShopTypeName, shopJsonV2);
            } else {
                ret = false;
                GLogger.e(TAG, "Load shop json fail! ShopJsonV2 object is not valid");
            }
        }
        return ret;
    }

    /**
     * Rebuilds the active slot from the bundled asset for the default locale: it parses and stores
     * the data in memory first, then overwrites the active slot's file in the background so a
     * later load reads the same data.
     */
    public void reload() {
        synchronized (this) {
            final String shopJsonV2FileName = getShopJsonV2FileName(Locale.getDefault());
            String jsonString = null;
            ShopJsonV2 shopJsonV2 = null;
            try {
                jsonString = AssetsUtils.getAssetsFileContent(PgCameraApplication.getAppContext(), shopJsonV2FileName);
            } catch (IOException e1) {
                GLogger.e(TAG, "Load json string from assets fail!");
                GLogger.e(TAG, e1);
                return;
            }

            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ShopJsonV2>() {
                }.getType();
                shopJsonV2 = gson.fromJson(jsonString, type);
            } catch (RuntimeException e) {
                GLogger.e(TAG, "Parse json string to ShopJsonV2 object fail!");
                GLogger.e(TAG, e);
            }

            if (ShopJsonV2.isValid(shopJsonV2)) {
                int idx = getIndex(true);
                if (mShops[idx] == null) {
                    mShops[idx] = new ShopV2();
                }
                mShops[idx].shopJsons.put(mShopTypeName, shopJsonV2);
            } else {
                GLogger.e(TAG, "Load shop json fail! ShopJsonV2 object is not valid");
                return;
            }

            // The path is resolved under the lock before the task starts, so a switchLib during
            // the copy cannot redirect it to the other slot.
            final String jsonFilePath = mContext.getFilesDir() + File.separator + getJsonFilePath(true);
            AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        AssetsUtils.copyAssetsFileTo(mContext, shopJsonV2FileName, new File(jsonFilePath));
                    } catch (Exception e) {
                        GLogger.e(TAG, "Copy assert json file fail! From: " + shopJsonV2FileName
                                + " to: " + jsonFilePath);
                        GLogger.e(TAG, e);
                    }
                    return null;
                }
            };
            // Copy failures are only logged; memory already holds the new data, so file and memory
            // can differ until a later reload succeeds.
            asyncTask.execute();
        }
    }

    /**
     * Flips the active slot, persists it so init restores it, and discards the previously active
     * slot's catalog: with mActiveIdx 0 the new index is 1 and mShops[0] becomes null. It then
     * calls setNewCameraFlag and posts OnGetNewCameraEventFromServer, all under the lock.
     */
    public void switchLib() {
        synchronized (this) {
            int oldIdx = mActiveIdx;
            mActiveIdx = (mActiveIdx + 1) % 2;
            GLogger.i(TAG, "switchLib:" + mActiveIdx);
            mPreferences.putActiveIndex(mActiveIdx);
            mShops[oldIdx] = null;
            CameraBusinessSettingModel.instance().setNewCameraFlag();
            PGEventBus.getInstance().post(new OnGetNewCameraEventFromServer());
        }
    }

    public void updateFrontImage(final ExecutorService executorService) {
        // Same as the callback form, with no callback.
        updateFrontImage(null, executorService);
    }

    /**
     * Downloads only when version is greater than the stored front image version; otherwise it
     * reports success at once. The stored version and crc32 change only after both the download
     * and the shader resource reload succeed, so a failed reload keeps the old version and the
     * next check tries again.
     */
    private void doUpdateFrontImage(final IShopModel.IShopOperationCallback callback, final String url, final int version, final String signature, final ExecutorService executorService) {
        GLogger.d(TAG, "Do update front image with url: " + url + " signature:" + signature);
        if (version > PGCameraPreferences.get().getFrontImageVersion()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // Runs on the given executor, off the calling thread.
                    boolean result = EffectModel.getInstance().updateFrontImage(url, signature);
                    if (result) {
                        GLogger.d(TAG, "Update front image success, and put version: " + version + "  into preference");
                        if (GPUImageSdkFactory.reloadResource(EffectModel.getInstance().getShaderDir())) {
                            PGCameraPreferences.get().putFrontImageVersion(version);
                            PGCameraPreferences.get().putString("key_front_image_crc32", signature);
                        }
                    } else {
                        GLogger.d(TAG, "Update front image fail!");
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (callback != null) {
                        // The callback gets the download result alone, so it can be true even when
                        // the resource reload failed.
                        callback.onPostExecute(result);
                    }

                    super.onPostExecute(result);
                }
            }.executeOnExecutor(executorService);
        } else {
            if (callback != null) {
                callback.onPostExecute(true);
            }
        }
    }

    /**
     * Asks the server for the current front image, expecting status plus data.url, data.crc32 and
     * data.version, then passes them to doUpdateFrontImage. Each failure path calls
     * callback.onPostExecute(false) when a callback is given.
     */
    public void updateFrontImage(final IShopModel.IShopOperationCallback callback, final ExecutorService executorService) {
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject == null) {
                    GLogger.e(TAG, "Json object is null");
                    if (callback != null) {
                        callback.onPostExecute(false);
                    }
                    return;
                }

                int status = 0;
                String url = "";
                String signature = "";
                int version = 0;
                // getJSONObject and the typed getters throw on missing or mistyped keys, sending
                // all such replies to the catch.
                try {
                    url = jsonObject.getJSONObject("data").getString("url");
                    signature = jsonObject.getJSONObject("data").getString("crc32");
                    version = jsonObject.getJSONObject("data").getInt("version");
                    status = jsonObject.getInt("status");
                } catch (JSONException e) {
                    GLogger.e(TAG, "Parse url and signature from json object fail!");
                    GLogger.e(TAG, e);
                    if (callback != null) {
                        callback.onPostExecute(false);
                    }
                    return;
                }

                // Requires status 200 and a nonempty url and signature; a version of 0 is rejected
                // as well.
                if (status != 200 || url.isEmpty() || version == 0 || signature.isEmpty()) {
                    GLogger.e(TAG, "Get front image download url failed! Status=" + status);
                    if (callback != null) {
                        callback.onPostExecute(false);
                    }
                    return;
                }

                doUpdateFrontImage(callback, url, version, signature, executorService);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                GLogger.e(TAG, "Get front image download url failed!");
                if (error != null && error.getMessage() != null) {
                    GLogger.e(TAG, error.getMessage());
                }
                if (callback != null) {
                    callback.onPostExecute(false);
                }
            }
        };

        GLogger.d(TAG, "Add request to request queue");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getFrontImageURLWithSignature(), listener, errorListener);
        request.setTag(TAG);
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        } else if (callback != null) {
            callback.onPostExecute(false);
        }
    }

    /**
     * Marks a product installed for the given type inside one transaction: a row with installation
     * 0 gets 1 and the current time, a row already at 1 is only logged, and a missing row is
     * inserted with installation 1. Returns false on any exception; callback.onExecute(100) runs
     * only on success.
     */
    protected boolean updateProductInstallation(Product product, String type, BaseModel.Callback callback) {
        if (mDbHelper == null) {
            initDbHelper();
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        long currentTimeStamp = System.currentTimeMillis();
        try {
            database = mDbHelper.getWritableDatabase();
            // The check and the write share this transaction, so they commit together or not at
            // all.
            database.beginTransaction();// DB lock
            String sql = "SELECT key,type,installation,installTime FROM product_installation WHERE key=? and type=?";
            cursor = database.rawQuery(sql, new String[]{product.guid, type});
            if (cursor.moveToFirst()) {
                int installation = cursor.getInt(2);

                if (1 == installation) {
                    GLogger.e(TAG, "Product is already installed, key=" + product.guid);
                } else {
                    database.execSQL("UPDATE product_installation set installation=?, installTime=? WHERE key=? and type=?",
                            new Object[]{1, currentTimeStamp, product.guid, type});
                }
            } else {
                // Eleven values: a null first column, then guid, name, type, category id,
                // installation flag, install time, two zeros and two empty strings; the column
                // order is fixed by the table, not named here.
                database.execSQL("INSERT INTO product_installation values(null,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{product.guid, product.name, type, product.categoryId,
                                1, currentTimeStamp,
                                0, 0, "", ""});
            }
            database.setTransactionSuccessful();
            // Ending here commits; the finally block ends the transaction only if it is still
            // open, which happens only when an exception skipped this line, and then it rolls
            // back.
            database.endTransaction();
        } catch (Exception e) {
            GLogger.e(TAG, "Update product installation fail!");
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            if (database != null && database.isOpen()) {
                // The database is closed on every exit, so each call opens it anew.
                database.close();
            }
        }
        if (callback != null){
            callback.onExecute(100);
        }
        return true;
    }

    /**
     * Mirrors updateProductInstallation with installation 0: an installed row is reset to 0 with
     * the current time, a row already at 0 is only logged, and a missing row is inserted as not
     * installed, so a later install finds it by key and type.
     */
    public boolean updateProductUninstallation(Product product, String type, BaseModel.Callback callback) {
        if (mDbHelper == null) {
            initDbHelper();
        }
        Cursor cursor = null;
        SQLiteDatabase database = null;
        long currentTimeStamp = System.currentTimeMillis();
        try {
            database = mDbHelper.getWritableDatabase();
            database.beginTransaction();// DB lock
            String sql = "SELECT key,type,installation,installTime FROM product_installation WHERE key=? and type=?";
            cursor = database.rawQuery(sql, new String[]{product.guid, type});
            if (cursor.moveToFirst()) {
                int installation = cursor.getInt(2);
                if (installation == 0) {
                    GLogger.e(TAG, "Product is already uninstalled, key=" + product.guid);
                } else {
                    database.execSQL("UPDATE product_installation set installation=?, installTime=? WHERE key=? and type=?",
                            new Object[]{0, currentTimeStamp, product.guid, type});
                }
            } else {
                database.execSQL("INSERT INTO product_installation values(null,?,?,?,?,?,?,?,?,?,?)",
                        new Object[]{product.guid, product.name, type, product.categoryId,
                                0, currentTimeStamp,
                                0, 0, "", ""});
            }
            database.setTransactionSuccessful();
            database.endTransaction();
        } catch (Exception e) {
            GLogger.e(TAG, "Update product uninstallation fail!");
            GLogger.e(TAG, e);
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (database != null && database.isOpen() && database.inTransaction()) {
                database.endTransaction();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        if (callback != null){
            callback.onExecute(100);
        }
        return true;
    }

    /**
     * Checks that a downloaded object parses into a valid ShopJsonV2 by turning it back into a
     * string and running the same Gson parse and isValid test as load; null or a parse exception
     * gives false, and nothing is stored.
     */
    protected boolean verifyJsonObject(JSONObject object) {
        if (object == null) {
            GLogger.e(TAG, "Json Object is null");
            return false;
        }
        ShopJsonV2 shopJsonV2 = null;

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ShopJsonV2>() {
            }.getType();
            shopJsonV2 = gson.fromJson(object.toString(), type);
        } catch (RuntimeException e) {
            GLogger.e(TAG, "Parse json string to ShopJsonV2 object fail!");
            GLogger.e(TAG, e);
            return false;
        }

        if (ShopJsonV2.isValid(shopJsonV2)) {
            return true;
        }
        return false;
    }
}
