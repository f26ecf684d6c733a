/*
 * Holds CameraMode objects in a map keyed by string and hands them out one at a time by key, or
 * all together in sorted order.
 */
package com.renbenix.camera360.camera.model.plugin;

import com.renbenix.camera360.camera.model.plugin.entity.CameraMode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraPluginDict {
    private Map<String, CameraMode> mCameraMap = new HashMap<>();

    public CameraMode getCameraModeByKey(String key) {
        return mCameraMap.get(key);
    }


    public List<CameraMode> getCameraModeList() {
        // A fresh list is built and sorted by CameraMode's natural ordering on each call, so
        // callers can change it without touching the map.
        List<CameraMode> list = new ArrayList<CameraMode>();
        Collection<CameraMode> collection = mCameraMap.values();
        for (CameraMode cameraMode : collection) {
            list.add(cameraMode);
        }
        Collections.sort(list);
        return list;
    }

    public void put(String key, CameraMode cameraMode) {
        mCameraMap.put(key, cameraMode);
    }
}
