/*
 * Holds a consignee address and persists it as JSON in the app's files directory. create loads it
 * and falls back to a blank address, save writes it back, and isAvailable checks that the fields
 * an order needs are filled. ApiCreateOrder reads the stored address through create when it builds
 * its request.
 */
package com.renbenix.camera360.order.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Order address.
 */
public class OrderAddress {
    
    private static final String TAG = OrderAddress.class.getSimpleName();
    
    private static final String LOCAL_CONSIGNEE_PATH = "/consignee.json";
    
    /**
     * All fields start as empty strings, and Gson keeps these defaults for keys missing from the
     * stored JSON.
     */
    public String name = "";
    public String mobile = "";
    public String telephone = "";
    public String country = "";
    public String province = "";
    public String city = "";
    public String area = "";
    public String address = "";
    
    public OrderAddress() {
        
    }
    
    public static OrderAddress create(Context context) {
        // Starts empty so that a failed read makes Gson return null, which then gives a blank
        // address.
        String str = "";
        File f = new File(context.getFilesDir() + LOCAL_CONSIGNEE_PATH);
        try {
            str = FileUtils.getFileContent(f);
        } catch (IOException ioe) {
            GLogger.e(TAG, ioe);
        }
        
        OrderAddress oa = new Gson().fromJson(str, OrderAddress.class);
        if (null == oa) {
            oa = new OrderAddress();
        }
        return oa;
    }
    
    /**
     * Address is available
     * @return
     */
    public boolean isAvailable() {
        // Requires name, mobile, city and address; telephone, country, province and area may be
        // empty.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(mobile) 
                || TextUtils.isEmpty(city) 
                || TextUtils.isEmpty(address)) {
            return false;
        }
        return true;
    }
    
    /**
     * Save order address.
     * 
     * @param context
     * @throws Exception
     */
    public void save(Context context) throws Exception {
        // Unlike create, failures are not caught here but passed on to the caller.
        String str = new Gson().toJson(this);
        
        File f = new File(context.getFilesDir() + LOCAL_CONSIGNEE_PATH);
        FileUtils.writeFileContent(f, str);
    }

}
