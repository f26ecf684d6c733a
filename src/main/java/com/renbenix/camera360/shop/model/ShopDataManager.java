/*
 * Keeps one shop type's catalogue in two alternating JSON files (slots 0 and 1) under the app's
 * files directory. The active slot index is persisted through ShopPreferences, and the other slot
 * serves as the backup. Files are parsed with Gson into ShopJson, checked with ShopJson.isValid,
 * and cached per slot in a Shop object keyed by type name. Network calls share one Volley queue
 * and carry TAG so destroy can cancel them. Installed products are tracked in a SQLite table,
 * product_installation. init must run before any network method, and load or reload fills the
 * in-memory data.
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
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;
import com.renbenix.camera360.login.model.User;
import com.renbenix.camera360.photoedit.GPUImageSdkFactory;
import com.renbenix.camera360.shop.model.entity.Product;
import com.renbenix.camera360.shop.model.entity.Shop;
import com.renbenix.camera360.shop.model.entity.ShopJson;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.network.NetworkUtils;
import com.renbenix.lib.os.AsyncTask;
import com.renbenix.lib.util.AssetsUtils;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.lib.util.LocaleSupport;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;
import mineRio.Android.Camera360.RemoteConstants;

/**
 * Methods that read or change mActiveIdx or mShops lock on this instance. The database and network
 * methods take no lock.
 */
public class ShopDataManager {
    /**
     * Also the Volley request tag. It is a static string shared by every instance, so
     * cancelAll(TAG) cancels every request any instance queued on the shared queue.
     */
    static final String TAG = ShopDataManager.class.getSimpleName();
    private static final String SHOP_JSON_FILE_POSTFIX_PATH = "Shop.json";
    public static final String SHOP_JSON_DATA_FILES_DIR = "shop";
    Context mContext;
    private ShopPreferences mPreferences;
    private String mShopTypeName;
    /**
     * One map per slot, from each SHOP_TYPE name to a path relative to the files directory. Only
     * the entry for mShopTypeName is ever read.
     */
    private Map<String, String>[] mJsonFilePath; // 0 表示库0 1 表示 库1;
    /**
     * Parsed data per slot. An entry stays null until load or reload fills it, and switchLib
     * clears the slot it leaves.
     */
    private Shop[] mShops; // 0 表示库0 1 表示 库1;
    /**
     * Must be 0 or 1, because it indexes both two-element arrays directly.
     */
    private int mActiveIdx = 0;
    private RequestQueue mRequestQueue;
    private ShopDatabaseHelper mDbHelper;
    
    private static final String FRONT_IMAGE_URL = "https://shopserver.example/download/guid/2960de4668ac4413abac9d869b2c";
    private static final String FRONT_IMAGE_GUID = "2960de4668ac4413abac9d869b2c";
    
    public ShopDataManager(Context context, IShopModel.SHOP_TYPE shopType) {
        // Java cannot create a generic array, so a raw HashMap array is assigned to the typed
        // field.
        mJsonFilePath = new HashMap[2];
        mShops = new Shop[2];
        mContext = context;
        mShopTypeName = shopType.name();
        mPreferences = new ShopPreferences(mContext);
        mJsonFilePath[0] = new HashMap<String, String>();
        mJsonFilePath[1] = new HashMap<String, String>();
        // For a type named T the two paths are "shop/T" + "Shop.json.0" and the same with ".1", so
        // slot files for different types never collide.
        for (IShopModel.SHOP_TYPE shopType1 : IShopModel.SHOP_TYPE.values()) {
            mJsonFilePath[0].put(shopType1.name(), SHOP_JSON_DATA_FILES_DIR + File.separator + shopType1.name()
                    + SHOP_JSON_FILE_POSTFIX_PATH + ".0");
            mJsonFilePath[1].put(shopType1.name(), SHOP_JSON_DATA_FILES_DIR + File.separator + shopType1.name()
                    + SHOP_JSON_FILE_POSTFIX_PATH + ".1");
        }
        // Created here and rebuilt on demand by the database methods if destroy has cleared it.
        initDbHelper();
    }

    public void init() {
        synchronized (this) {
            // The persisted index decides which file is active. A value other than 0 or 1 would
            // make every later array access throw.
            mActiveIdx = mPreferences.getActiveIndex();
            GLogger.i(TAG, "mActiveIdx:" + mActiveIdx);
            // Only on first run, or when the active file is gone, seed it from the locale-specific
            // asset. If the copy fails, the method returns before the request queue is set up, so
            // download and buy then do nothing and updateFrontImage reports a failure.
            if (!shopJsonFileExisted(true)) {
                try {
                    AssetsUtils.copyAssetsToDataFiles(mContext, getShopJsonFileName(Locale.getDefault()),
                            mJsonFilePath[mActiveIdx].get(mShopTypeName));
                } catch (IOException e) {
                    e.printStackTrace();
                    GLogger.e(TAG, "Copy shop json from assets to data files failed! ShopDataManager init failed!");
                    return;
                }
            }
        }
        // This runs outside the lock and reuses the process-wide queue, creating and registering
        // one only if no queue exists yet.
        mRequestQueue = HttpRequestQueue.getInstance();
        if (mRequestQueue == null) {
            // default stack, certificates are validated
            HttpRequestQueue.setInstance(Volley.newRequestQueue(PgCameraApplication.getAppContext(), null));
            mRequestQueue = HttpRequestQueue.getInstance();
        }
    }

    /*
     * index true 库index(0中的一个) false 缓存使用的库
     */
    public int getIndex(boolean index) {
        // Example: with mActiveIdx 1, true gives 1 and false gives (1 + 1) % 2 = 0, the backup
        // slot.
        synchronized (this) {
            if (index) {
                return mActiveIdx;
            } else {
                return (mActiveIdx + 1) % 2;
            }
        }
    }

    /**
     * The flag goes straight to getIndex, so true returns the active slot's path and false the
     * backup's.
     */
    public String getJsonFilePath(boolean isBak) {
        int index = getIndex(isBak);
        return mJsonFilePath[index].get(mShopTypeName);
    }

    /**
     * Can return null if that slot was never loaded or was cleared by switchLib.
     */
    public Shop getShopInfo(boolean index) {
        synchronized (this) {
            return mShops[getIndex(index)];
        }
    }

    /**
     * Asset names take the form type + "Shop.json-" + LocaleSupport's locale string. A null locale
     * falls back to the device default.
     */
    protected String getShopJsonFileName(Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return mShopTypeName + SHOP_JSON_FILE_POSTFIX_PATH + "-" + LocaleSupport.getLocaleString(locale);
    }

    /**
     * true checks the active slot's file and false the backup's, both resolved against the files
     * directory.
     */
    protected boolean shopJsonFileExisted(boolean index) {
        String jsonFileName = mContext.getFilesDir() + File.separator + getJsonFilePath(index);
        File jsonFile = new File(jsonFileName);
        return jsonFile.exists();
    }

    /**
     * Returns -1 if reading or parsing fails, and otherwise the code from ShopJson.isValid. Data
     * is stored only when that code is 1. It replaces this type's entry in the slot chosen by
     * getIndex, so load(false) fills the backup slot and leaves the active data alone.
     */
    public int load(boolean index) {
        synchronized (this) {
            int result = 1;
            String jsonFileName = mContext.getFilesDir() + File.separator + getJsonFilePath(index);
            String jsonString = "";
            try {
                jsonString = FileUtils.getFileContent(new File(jsonFileName));
            } catch (IOException e) {
                GLogger.e(TAG, "Open json file: " + new File(jsonFileName).getAbsolutePath() + " fail!");
                e.printStackTrace();
                return -1;
            }
            GLogger.d(TAG, "Load from file: " + jsonFileName + " and json string:" + jsonString);
            ShopJson shopJson = null;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ShopJson>() {
                }.getType();
                // Gson returns null for an empty file instead of throwing, so the outcome then
                // rests on ShopJson.isValid.
                shopJson = gson.fromJson(jsonString, type);
            } catch (RuntimeException e) {
                GLogger.e(TAG, "Parse json string to shopJson object fail!");
                GLogger.e(TAG, e);
                return -1;
            }
            result = ShopJson.isValid(shopJson);
            if (result == 1) {
                int idx = getIndex(index);
                if (mShops[idx] == null) {
                    mShops[idx] = new Shop();
                }
                mShops[idx].shopJsons.put(mShopTypeName, shopJson);
            } else {
                GLogger.e(TAG, "Load shop json fail! ShopJson object is not valid");
            }
            return result;
        }
    }

    /**
     * Validates a JSON object, such as a downloaded response, without storing it. It serializes
     * the object to text and parses it as in load, then returns -1 for null input or a parse
     * failure, and otherwise the isValid code.
     */
    protected int verifyJsonObject(JSONObject jsonObject){
        if(jsonObject == null){
            GLogger.e(TAG, "Json Object is null");
            return -1;
        }
        ShopJson shopJson = null;
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ShopJson>() {
            }.getType();
            shopJson = gson.fromJson(jsonObject.toString(), type);
        } catch (RuntimeException e) {
            GLogger.e(TAG, "Parse json string to shopJson object fail!");
            GLogger.e(TAG, e);
            return -1;
        }
        return ShopJson.isValid(shopJson);
    }

    /**
     * Only queues a GET request. The caller's listeners receive the result on Volley's delivery
     * thread, and nothing is written to disk or loaded here. If the queue is null because init
     * failed or has not run, the request is dropped and neither listener is called.
     */
    public void download(String url, boolean force, Response.Listener<JSONObject> listener,
            Response.ErrorListener errListener) {
        GLogger.d(TAG, "get shop list with url: " + url);
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, listener, errListener);
        request.setTag(TAG);
        GLogger.d(TAG, "Add request to request queue");
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        }
    }

    /**
     * Resets the active slot from the locale's bundled asset. The parsed data goes into memory
     * right away, and the file copy runs in the background, so the active file can lag behind
     * mShops for a short time. If the asset cannot be read, nothing changes.
     */
    public void reload() {
        synchronized (this) {
            final String jsonFileNameInAssets = getShopJsonFileName(Locale.getDefault());

            String jsonString = "";
            try {
                jsonString = AssetsUtils.getAssetsFileContent(PgCameraApplication.getAppContext(),
                        jsonFileNameInAssets);
            } catch (IOException e) {
                GLogger.e(TAG, "Load json string from assets fail!");
                GLogger.e(TAG, e);
                return;
            }

            ShopJson shopJson = null;
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<ShopJson>() {
                }.getType();
                shopJson = gson.fromJson(jsonString, type);
            } catch (RuntimeException e) {
                GLogger.e(TAG, "Parse json string to shopJson object fail!");
                GLogger.e(TAG, e);
            }
            if (ShopJson.isValid(shopJson) == 1) {
                int idx = getIndex(true);
                if (mShops[idx] == null) {
                    mShops[idx] = new Shop();
                }
                mShops[idx].shopJsons.put(mShopTypeName, shopJson);
                // 复制文件进现在激活的文件中
                final String targetFilePath = mContext.getFilesDir() + File.separator + getJsonFilePath(true);
                // The copy finishes after the lock is released. A copy failure is only logged, and
                // the in-memory data stays as loaded.
                new AsyncTask<Void, Void, Void>() {
                    
                    @Override
                    protected Void doInBackground(Void... params) {
                        try {
                            AssetsUtils.copyAssetsFileTo(mContext, jsonFileNameInAssets, new File(targetFilePath));
                        } catch (Exception e) {
                            GLogger.e(TAG, "Copy assert json file fail! From: " + jsonFileNameInAssets + " to: " + targetFilePath);
                            GLogger.e(TAG, e);
                        }
                        return null;
                    }
                }.execute();
                
            } else {
                GLogger.e(TAG, "Load shop json fail! ShopJson object is not valid");
            }
        }
    }

    /**
     * Makes the backup slot active, persists the choice, and drops the parsed data of the slot
     * just left. The newly active slot keeps whatever an earlier load(false) put there. Example:
     * active 0 becomes 1, mShops[0] is set to null, and mShops[1] is kept.
     */
    public void switchLib() {
        synchronized (this) {
            int oldActiveIndex = mActiveIdx;
            mActiveIdx = (mActiveIdx + 1) % 2;
            GLogger.i(TAG, "switchLib:" + mActiveIdx);
            mPreferences.putActiveIndex(mActiveIdx);
            mShops[oldActiveIndex] = null;
        }
    }

    /**
     * Picks up an active index written to the preferences by other code. When the stored index
     * differs from the field, it adopts it, reloads the active file, and returns true whatever
     * load returns. Otherwise it returns false and does nothing.
     */
    public boolean loadShopData() {
        int activeIdx = getShopPreferences().getActiveIndex();
        if (activeIdx != mActiveIdx) {
            mActiveIdx = activeIdx;
            load(true);
            return true;
        }
        return false;
    }

    protected ShopPreferences getShopPreferences() {
        return mPreferences;
    }

    /**
     * The DB helper is recreated lazily by the database methods, but the request queue is not.
     * Network calls after destroy are skipped; updateFrontImage reports them as failed.
     */
    public void destroy() {
        if (mRequestQueue != null) {
            // Clearing the field leaves the shared queue itself running for other users.
            mRequestQueue.cancelAll(TAG);
            mRequestQueue = null;
        }
        if(mDbHelper != null){
            mDbHelper.close();
            mDbHelper = null;
        }
    }
    
    /**
     * Collects the keys of rows marked installation = 1. The database is opened and closed on each
     * call. After an error it returns whatever was read so far, possibly an empty set, never null.
     */
    public Set<String> getInstalledProductKeySet(){
        if(mDbHelper == null){
            initDbHelper();
        }
        
        Set<String> result = new HashSet<String>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = mDbHelper.getWritableDatabase();
            
            cursor = db.rawQuery("SELECT key FROM product_installation WHERE installation = 1", null);
            while(cursor.moveToNext()){
                String key = cursor.getString(0);
                result.add(key);
            }
        } catch (Exception e) {
            GLogger.e(TAG, e);
        } finally{
            if(cursor != null){
                cursor.close();
            }
            if(db != null && db.isOpen()){
                db.close();
            }
        }
        return result;
    }
    
    
    /**
     * Sets installation to 0 and stamps the time on the row matching key and type. A missing row
     * or one already at 0 changes nothing but still counts as success. The method returns false
     * only when an exception occurs, and the callback runs only on success.
     */
    public boolean updateProductUninstallation(String key, String type, BaseModel.Callback callback){
        if(mDbHelper == null){
            initDbHelper();
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long curTime = System.currentTimeMillis();
        boolean res = false;
        try {
            db = mDbHelper.getWritableDatabase();
            // The read and the conditional update share one transaction, so the check and the
            // write cannot interleave with another writer on this connection.
            db.beginTransaction();
            
            cursor = db.rawQuery("SELECT key,type,installation,installTime FROM product_installation WHERE key=? and type=?",
                    new String[] {key, type});
            if(cursor.moveToFirst()){
                int count = cursor.getInt(2);
                if(count == 0){
                    GLogger.e(TAG, "Product is already uninstalled, key=" + key);
                } else{
                    // update
                    db.execSQL("UPDATE product_installation set installation=?, installTime=? WHERE key=? and type=?", 
                            new Object[]{0, curTime, key, type});
                }
            }
            
            db.setTransactionSuccessful();
            // The transaction is ended here on success, so the finally block finds it still open
            // only when an exception skipped this line.
            db.endTransaction();
            res = true;
        } catch (Exception e) {
            GLogger.e(TAG, "Update product uninstallation fail!");
            GLogger.e(TAG, e);
            res = false;
        } finally{
            if(cursor != null){
                cursor.close();
            }
            // Ending without setTransactionSuccessful rolls back any partial change made before
            // the exception.
            if(db != null && db.isOpen() && db.inTransaction()){
                db.endTransaction();
            }
            if(db != null && db.isOpen()){
                db.close();
            }
        }
        // Called after the database is closed, on the caller's thread, with the fixed value 100.
        if(res && callback != null){
            callback.onExecute(100);
        }
        return res;
    }
    
    /**
     * Upserts a row keyed by product.guid and type. An existing row is set to installed with a
     * fresh time unless it is already 1, and a missing row is inserted as installed. Success,
     * callback and rollback rules match updateProductUninstallation.
     */
    protected boolean updateProductInstallation(Product product,String type, BaseModel.Callback callback){
        if(mDbHelper == null){
            initDbHelper();
        }
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long curTime = System.currentTimeMillis();
        boolean res = false;
        try {
            db = mDbHelper.getWritableDatabase();
            db.beginTransaction();
            
            cursor = db.rawQuery("SELECT key,type,installation,installTime FROM product_installation WHERE key=? and type=?",
                    new String[] {product.guid,type});
            if(cursor.moveToFirst()){
                int count = cursor.getInt(2);
                if(1 == count){
                    GLogger.e(TAG, "Product is already installed, key=" + product.guid);
                } else{
                    // update
                    db.execSQL("UPDATE product_installation set installation=?, installTime=? WHERE key=? and type=?", 
                            new Object[]{1, curTime, product.guid, type});
                }
            } else{
                //insert
                db.execSQL("INSERT INTO product_installation values(null,?,?,?,?,?,?,?,?,?,?)", 
                        new Object[]{product.guid, product.name, type, 
                        product.categoryId, 1, curTime, 0, 0, "", ""});
            }
            
            db.setTransactionSuccessful();
            db.endTransaction();
            res = true;
        } catch (Exception e) {
            GLogger.e(TAG, "Update product installation fail!");
            GLogger.e(TAG, e);
            res = false;
        } finally{
            if(cursor != null){
                cursor.close();
            }
            if(db != null && db.isOpen() && db.inTransaction()){
                db.endTransaction();
            }
            if(db != null && db.isOpen()){
                db.close();
            }
        }
        if(res && callback != null){
            callback.onExecute(100);
        }
        return res;
    }
    
    /**
     * Signs the parameter list ["id=" + guid] with NetworkUtils, but only appends the signature.
     * The result has the form FRONT_IMAGE_URL + "?sig=" + signature.
     */
    protected String getFrontImageURLWithSignature(){
        List<String> params = new ArrayList<String>();
        params.add("id="+FRONT_IMAGE_GUID);
        StringBuilder builder = new StringBuilder();
        builder.append(FRONT_IMAGE_URL);
        builder.append("?");
        builder.append("sig="+NetworkUtils.getSigByParamList(params));
        return builder.toString();
    }
    
    /**
     * Downloads only when the server's version is newer than the stored one. Example: stored 3 and
     * server 3 report success at once; server 4 starts the background task. The version and crc32
     * are saved only after both the download and the shader reload succeed, so a failed reload is
     * retried on the next call. The callback reports download success, not the reload result.
     */
    private void doUpdateFrontImage(final IShopModel.IShopOperationCallback callback,final String url, final int version,final String signature,ExecutorService executor){
        GLogger.d(TAG, "Do update front image with url: " + url + " signature:" + signature);
        int curVersion = PGCameraPreferences.get().getFrontImageVersion();
        // 当前已有版本大于下载服务器的版本 则不需要下载
        if(version > curVersion){
            AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
                
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean res = EffectModel.getInstance().updateFrontImage(url, signature);
                    if(res){
                        GLogger.d(TAG, "Update front image success, and put version: " + version + "  into preference");
                        boolean resetShaderSuccess = GPUImageSdkFactory.reloadResource(EffectModel.getInstance().getShaderDir());
                        if(resetShaderSuccess){
                            PGCameraPreferences.get().putFrontImageVersion(version);
                            PGCameraPreferences.get().putString("key_front_image_crc32", signature);
                        }
                    } else{
                        GLogger.d(TAG, "Update front image fail!");
                    }
                    return res;
                }
                
                @Override
                protected void onPostExecute(Boolean result) {
                    if(callback != null){
                        callback.onPostExecute(result);
                    }
                    super.onPostExecute(result);
                }
            };
            // Runs on the executor the caller supplies, and onPostExecute delivers the result to
            // the callback.
            task.executeOnExecutor(executor);
        } else{
            if(callback != null){
                callback.onPostExecute(true);
            }
        }
    }
    
    
    /**
     * Fetches the front image's metadata, then hands off to doUpdateFrontImage. Every path calls a
     * non-null callback exactly once: with false for a null response, a missing key, bad fields, a
     * network error or a missing queue, and otherwise from doUpdateFrontImage.
     */
    public void updateFrontImage(final IShopModel.IShopOperationCallback callback,final ExecutorService executor){
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            
            @Override
            public void onResponse(JSONObject response) {
                if(response == null){
                    GLogger.e(TAG, "Json object is null");
                    if(callback != null){
                        callback.onPostExecute(false);
                    }
                } else{
                    String url = "";
                    String signature = "";
                    int version = 0;
                    int status = 0;
                    // Any missing key among data.url, data.crc32, data.version or status throws
                    // JSONException, which counts as a failure.
                    try {
                        url = response.getJSONObject("data").getString("url");
                        signature = response.getJSONObject("data").getString("crc32");
                        version = response.getJSONObject("data").getInt("version");
                        status = response.getInt("status");
                    } catch (JSONException e) {
                        GLogger.e(TAG, "Parse url and signature from json object fail!");
                        GLogger.e(TAG, e);
                        if(callback != null){
                            callback.onPostExecute(false);
                        }
                        return;
                    }
                    // Example: status 200 with version 0, or with an empty url or crc32, is
                    // rejected, and only the callback is told.
                    if(status != 200 || url.isEmpty() || version ==0 || signature.isEmpty()){
                        GLogger.e(TAG, "Get front image download url failed! Status=" + status);
                        if(callback != null){
                            callback.onPostExecute(false);
                        }
                    } else{
                        doUpdateFrontImage(callback, url, version, signature, executor);
                    }
                }
            }
        };
        
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            
            @Override
            public void onErrorResponse(VolleyError error) {
                GLogger.e(TAG, "Get front image download url failed!");
                if (error != null && error.getMessage() != null) {
                    GLogger.e(TAG, error.getMessage());
                }
                if(callback != null){
                    callback.onPostExecute(false);
                }
            }
        };
        
        GLogger.d(TAG, "Add request to request queue");
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, getFrontImageURLWithSignature(), listener,errorListener);
        request.setTag(TAG);
        if (mRequestQueue != null) {
            mRequestQueue.add(request);
        } else if (callback != null) {
            callback.onPostExecute(false);
        }
        
    }
    
    
    /**
     * Fire-and-forget form: the outcome is only logged and any preference updates still happen.
     */
    public void updateFrontImage(ExecutorService executor){
        this.updateFrontImage(null,executor);
    }
    
    /**
     * The file name and schema version are fixed here, so every instance opens the same database
     * file.
     */
    private void initDbHelper(){
        mDbHelper = new ShopDatabaseHelper(mContext, "shop.db", null, 1);
    }
    
    /**
     * Posts an order for productId to the order endpoint as form parameters. The response is only
     * logged and no result reaches the caller. With no queue, the request is dropped.
     */
    public void buy(final String productId){
        String deviceId = HelperConsole.getDeviceID(PgCameraApplication.getAppContext());
        String channel = PgCameraApplication.getAppContext().getString(R.string.channel);
        String url = "https://shopserver.example/v1/order/create";
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response == null ) {
                    return;
                }
                try {
                    GLogger.d(TAG, "Response: " + response);
                } catch (Exception e) {
                    GLogger.e(TAG, e);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error != null && error.getMessage() != null){
                    GLogger.e("Post order error: ", error.getMessage());
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                User.Info info = User.create(PgCameraApplication.getAppContext()).getInfo();
                if(info != null){
                    String userId = info.userId;
                }
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("product", productId);
                RemoteConstants.prepareCommonParams(mContext, paramsMap);
                // The signature covers the product id and the common parameters. It is computed
                // before the "sig" key is added, so it does not sign itself.
                paramsMap.put("sig", NetworkUtils.getSigByParamMap(paramsMap));

                StringBuffer sbBuffer = new StringBuffer();
                for (Map.Entry<String, String> param : paramsMap.entrySet()) {
                    sbBuffer.append(param.getKey() + "=");
                    sbBuffer.append(param.getValue());
                }
                GLogger.d(TAG, "Post order with params: "+ sbBuffer.toString());

                return paramsMap;
            }

        };
        // The shared tag lets destroy cancel an order that has not been sent yet.
        request.setTag(TAG);
        if(mRequestQueue != null){
            mRequestQueue.add(request);
        }
    }
}
