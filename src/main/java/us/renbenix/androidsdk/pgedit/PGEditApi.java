package us.renbenix.androidsdk.pgedit;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.khronos.opengles.GL10;

import us.renbenix.androidsdk.PGRendererMethod;
import us.renbenix.androidsdk.pgedit.manager.PGEditSDKManager;

/**
 * Title : Edit public API
 */
public class PGEditApi {

    /**
     * Checks once whether the GPU is an Adreno (TM) 320 with a "4.1 AU" driver,
     * and if so switches thin face to the middle mode.
     *
     * @param context        content of activity
     * @param gl             GLSurfaceView.Renderer onSurfaceCreated gl params
     */
    public static void checkGPUForThinFace(GL10 gl, Context context) {
        // The result is cached in preferences, so the GPU strings are read only on the first call.
        if (PGEditSharedPreferences.isCheckedThinFace(context)) {
            return;
        }
        String device = gl.glGetString(GL10.GL_RENDERER);
        if ("Adreno (TM) 320".equals(device)) {
            String version = gl.glGetString(GL10.GL_VERSION);
            String[] versions = version.split("@");
            if (versions.length >= 2 && "4.1 AU".equals(versions[1])) {
                PGEditSharedPreferences.useMiddleForThinFace(context);
            }
        }
        // This is saved whatever the outcome, so non-matching GPUs are not checked again.
        PGEditSharedPreferences.saveCheckThinFace(context);
    }

    /**
     * Checks once whether the light hsl effect can be set.<br>
     * Hide lighthsl if light hsl effect can`t be used
     *
     * @param context context context of activity
     */
    public static void checkLightHSL(Context context) {
        if (PGEditSharedPreferences.isCheckedHSL(context)) {
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());

        final Context finalContext = context;
        // A temporary manager is resumed only to try rendering one effect.
        final PGEditSDKManager manager = new PGEditSDKManager(context);
        manager.onResume();
        manager.makePhoto(new PGRendererMethod() {
            @Override
            public void rendererAction() {
                // If setEffect fails, the HSL item is hidden. The check is saved either way, so it
                // happens once.
                if (!setEffect(PGEditConstants.PG_SDK_EFFECT_PREFIX + "LightZ_HSL")) {
                    PGEditSharedPreferences.hideHSL(finalContext);
                }
                PGEditSharedPreferences.saveCheckHSL(finalContext);
                // Pausing is posted to the main looper rather than called from inside
                // rendererAction.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.onPause();
                    }
                });
            }
        });
    }

    /**
     * Opens the edit activity with the given effect type from the shop
     *
     * @param context context
     * @param effect  effect type
     */
    public static void startEditFromShop(Context context, String effect) {
        Intent intent = new Intent(context, PGEditActivity.class);
        // CLEAR_TOP removes activities above an existing editor.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PGEditConstants.EFFECT_TYPE_KEY, effect);
        context.startActivity(intent);
    }
}
