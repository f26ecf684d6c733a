/*
 * Public-field record passed to INearbyTransferWrapper.add. It names a target DeviceInfo, a list
 * of paths and a content Uri.
 */
package com.renbenix.camera360.nearbytransfer.wrapper;

import android.net.Uri;

import java.util.List;

public class NearbyTransferTask {
    public boolean saveOnlySuccess;
    public List<String> pathList;
    public Uri uri;
    public INearbyTransferWrapper.DeviceInfo device;
    public NearbyTransferTask() {
        // 默认不只保存传送成功的结果
        this.saveOnlySuccess = false;
    }
}
