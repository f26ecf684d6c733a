/*
 * Turns a push payload's JSON into a scene count and, when the push is handled, asks the shared
 * scene-template model to update if that count is positive, reporting the outcome as a status
 * code; notify expects the push's data to be a bean built by getDataBean.
 */
package com.renbenix.camera360.push.business.scene;

import android.content.Context;

import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.PushDataBean;
import com.renbenix.camera360.scenetemplate.SceneTemplateModel;
import com.renbenix.Camera360Lib.log.GLogger;

import org.json.JSONObject;

/**
 * 推Scene体
 */
public class PushSceneBean implements PushDataBean {
    private static final String KEY_SCENE = "scene";

    private int scene = 0;

    public static PushSceneBean getDataBean(String dataStr) {
        try {
            JSONObject contentJSON = new JSONObject(dataStr);
            PushSceneBean sceneBean = new PushSceneBean();
            // A missing or non-numeric "scene" makes getInt throw, so the catch logs and returns
            // null.
            sceneBean.scene = contentJSON.getInt(KEY_SCENE);
            return sceneBean;
        } catch (Exception e) {
            GLogger.i("newpush", "push error:" + e);
            e.printStackTrace();
            return null;
        }
    }

    public int getScene() {
        return scene;
    }

    // Returns 1 when the scene templates were updated, 2 otherwise.
    public static int notify(Context context, PushBean pushBean, int product) {
        PushDataBean dataBean = pushBean.getData();
        pushBean.getNotifi();

        // Any other PushDataBean type here throws ClassCastException.
        int templateCount = ((PushSceneBean) dataBean).getScene();
        GLogger.i("newpush", "templateCount: " + templateCount);
        boolean result = false;
        // A count of zero or less skips the update, leaving result false.
        if (templateCount > 0) {
            SceneTemplateModel sceneTemplateModel = SceneTemplateModel.getInstance();
            result = sceneTemplateModel.updateSceneTemplate(3, true);
        }
        GLogger.i("newpush", "success: " + result);
        if (result) {
            return 1;
        } else {
            return 2;
        }
    }
}
