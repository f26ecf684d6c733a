/*
 * Contract for a camera mode: lifecycle hooks for init, destroy, pause and resume; flags for
 * effect replacement after capture and for the preview callback; plus a display name, picture
 * capture, building PictureInfo from captured data, and saving the mode's sub-effect.
 */
package com.renbenix.camera360.camera.model;

import android.content.Context;

import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.lib.camera.model.CameraModel;
import com.renbenix.camera360.lib.camera.model.ICameraModel;
import com.renbenix.camera360.photoedit.PictureInfo;

public interface IModeCameraModel {
    public void initMode();
    public void destroyMode();
    public void resumeModel();
    public void pauseModel();

    public boolean canReplaceEffectAfterTaken();
    public boolean needEnablePreviewCallback();

    public String getCameraDescribe(Context context);
    /**
     * failCallBack is a separate callback from the success callback, so capture failure is
     * reported on its own path.
     */
    public void takePicture(ICameraModel.TakePictureCallBack callBack, CameraModel.TakePictureFailCallBack failCallBack);
    /**
     * Builds capture metadata from the raw picture bytes, the original size and the rotation.
     */
    public PictureInfo makePictureInfo(byte[] data, SizeInfo orgSize, int rotation);

    public void saveSubEffect(String effect);
}
