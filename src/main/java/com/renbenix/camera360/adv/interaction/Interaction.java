package com.renbenix.camera360.adv.interaction;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.shop.model.EffectShopModel;
import com.renbenix.camera360.shop.model.IShopModel;

/**
 * What an ad, a banner or a message does when it is tapped, given by its interaction URI:
 * "app://camera360/effect?effectId=..." opens an effect of the effect shop,
 * "app://camera360/applist" the app recommendation wall, and http(s) links a web page.
 * InteractionFactory picks the kind for a URI.
 *
 * An effect URI is valid only while the effect shop holds that effect; every other URI, null and
 * "" included, is always valid.
 */
public abstract class Interaction {

    private static final String TAG = Interaction.class.getSimpleName();

    static final String SCHEME = "app";
    static final String HOST = "camera360";
    static final String PATH_EFFECT = "/effect";
    static final String PATH_APP_LIST = "/applist";
    static final String PARAM_EFFECT_ID = "effectId";

    /**
     * Called once the update that asyncValidAndUpdate started has finished, with the URI's
     * validity after it (false also when the update failed).
     */
    public interface InteractionUpdateListener {
        void valid(boolean isValid);
    }

    protected final Activity mActivity;

    protected Interaction(Activity activity) {
        mActivity = activity;
    }

    /**
     * Runs the interaction. useType is handed on to the screen that is opened (the effect shop's
     * use type: 0 camera, 1 and 2 the editors).
     */
    public abstract void onClick(String uri, int useType);

    /**
     * The effect id of an effect URI, or null when uri is not one.
     */
    static String getEffectId(String uri) {
        if (TextUtils.isEmpty(uri)) {
            return null;
        }
        Uri parsed = Uri.parse(uri);
        if (!SCHEME.equals(parsed.getScheme()) || !HOST.equals(parsed.getHost())
                || !PATH_EFFECT.equals(parsed.getPath())) {
            return null;
        }
        try {
            String effectId = parsed.getQueryParameter(PARAM_EFFECT_ID);
            return TextUtils.isEmpty(effectId) ? null : effectId;
        } catch (UnsupportedOperationException e) {
            // an opaque URI carries no query
            return null;
        }
    }

    public static boolean isValid(String uri) {
        String effectId = getEffectId(uri);
        if (effectId == null) {
            return true;
        }
        return EffectShopModel.getInstance().getProductByKey(effectId) != null;
    }

    /**
     * True only for an effect URI whose effect the shop does not hold.
     */
    public static boolean isInValidEffect(String uri) {
        return getEffectId(uri) != null && !isValid(uri);
    }

    /**
     * Returns whether uri is valid now. When it is not, the effect shop list is fetched again, and
     * listener (may be null) hears the validity once the fetch has finished.
     */
    public static boolean asyncValidAndUpdate(final String uri, final InteractionUpdateListener listener) {
        if (isValid(uri)) {
            return true;
        }
        GLogger.i(TAG, "invalid effect, updating the effect shop: " + uri);
        EffectShopModel.getInstance().update(new IShopModel.IShopOperationCallback() {
            @Override
            public void onProgress(int value) {
            }

            @Override
            public void onPostExecute(boolean result) {
                if (result) {
                    // the shop's product list is built from the list it had before the update
                    EffectShopModel.getInstance().loadProductList();
                }
                if (listener != null) {
                    listener.valid(result && isValid(uri));
                }
            }
        }, true);
        return false;
    }
}
