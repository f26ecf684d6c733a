/*
 * An Android test case that declares a preview model, a camera base and an effect camera model as
 * fields; its constructor and setUp assign none of them.
 */
package com.renbenix.camera360.model;

import android.test.AndroidTestCase;

import com.renbenix.camera360.camera.model.EffectCameraModel;
import com.renbenix.camera360.camera.model.PGCameraBase;
import com.renbenix.camera360.lib.camera.model.IPreviewModel;

public class EffectCameraModelTest extends AndroidTestCase {

    private IPreviewModel mPreview;

    private PGCameraBase mBase;

    private EffectCameraModel mModel;

    public EffectCameraModelTest() {

    }

    @Override
    public void setUp() {

    }

}
