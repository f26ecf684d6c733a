package com.renbenix.camera360.photoedit;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.effect.model.AbstractEffectResourceManager;
import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import us.renbenix.androidsdk.PGImageSDK;

/**
 * Makes the GPU image engines (PGImageSDK) with the engine resources of the shader directory
 * (its front image), and tells the engines in use to reload them when that directory changes.
 */
public final class GPUImageSdkFactory {
    private static final String TAG = GPUImageSdkFactory.class.getSimpleName();

    /**
     * An engine user that reloads the resources on its own render thread when told.
     */
    public interface SDKReloadResourceListener {
        void reloadResources();
    }

    private static final List<SDKReloadResourceListener> sListeners = new ArrayList<SDKReloadResourceListener>();
    private static byte[] sLoadResources;
    private static boolean sLoaded = false;

    private GPUImageSdkFactory() {
    }

    /**
     * A new engine, or null when the application is not there yet.
     */
    public static PGImageSDK getPGImageSDK() {
        if (PgCameraApplication.getAppContext() == null) {
            return null;
        }
        return new PGImageSDK(PgCameraApplication.getAppContext(), GPUEditor.EFFECT_KEY, getLoadResources());
    }

    /**
     * The engine resources: the front image of the effect shader directory; null when there is
     * none yet.
     */
    public static synchronized byte[] getLoadResources() {
        if (!sLoaded) {
            sLoaded = true;
            sLoadResources = readResources(EffectModel.getInstance().getShaderDir());
        }
        return sLoadResources;
    }

    private static byte[] readResources(String shaderDir) {
        File frontImage = new File(shaderDir, AbstractEffectResourceManager.FRONT_IMAGE_FILE_NAME);
        if (!frontImage.isFile()) {
            return null;
        }
        try {
            return FileUtils.getFileData(frontImage);
        } catch (IOException e) {
            GLogger.e(TAG, e);
            return null;
        }
    }

    public static synchronized void registerSDK(SDKReloadResourceListener listener) {
        if (!sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static synchronized void unregisterSDK(SDKReloadResourceListener listener) {
        sListeners.remove(listener);
    }

    /**
     * Hands the current resources to an engine; call on the engine's render thread.
     */
    public static void reloadResource(PGImageSDK sdk) {
        if (sdk != null) {
            sdk.loadResource(getLoadResources());
        }
    }

    /**
     * Reads the resources of shaderDir again and tells every registered engine user to reload
     * them. False when the directory holds no front image.
     */
    public static boolean reloadResource(String shaderDir) {
        byte[] resources = readResources(shaderDir);
        List<SDKReloadResourceListener> listeners;
        synchronized (GPUImageSdkFactory.class) {
            if (resources == null) {
                return false;
            }
            sLoadResources = resources;
            sLoaded = true;
            listeners = new ArrayList<SDKReloadResourceListener>(sListeners);
        }
        for (SDKReloadResourceListener listener : listeners) {
            listener.reloadResources();
        }
        return true;
    }
}
