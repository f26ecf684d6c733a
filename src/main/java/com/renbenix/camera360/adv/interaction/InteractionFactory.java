/*
 * Turns an interaction URI into the Interaction that runs it when tapped, choosing by the URI's
 * parts alone. create tests the kinds in a fixed order: effect first, then the app list, then web
 * links, and falls back to an Interaction that only logs. Each Interaction keeps the factory's
 * Activity, and its onClick starts the matching screen from that Activity.
 */
package com.renbenix.camera360.adv.interaction;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.camera360.camera.activity.AdsActivity;
import com.renbenix.camera360.lib.ui.WebViewActivity;
import com.renbenix.camera360.shop.activity.EffectDetailActivity;

/**
 * Makes the Interaction of an interaction URI (see Interaction): an effect, the app
 * recommendation wall, a web page, or nothing for an empty or unknown URI.
 */
public class InteractionFactory {

    private static final String TAG = InteractionFactory.class.getSimpleName();

    private final Activity mActivity;

    public InteractionFactory(Activity activity) {
        mActivity = activity;
    }

    public Interaction create(String uri) {
        if (Interaction.getEffectId(uri) != null) {
            return new EffectInteraction(mActivity);
        }
        // Null and "" skip both checks below and end in NoInteraction.
        if (!TextUtils.isEmpty(uri)) {
            Uri parsed = Uri.parse(uri);
            String scheme = parsed.getScheme();
            if (Interaction.SCHEME.equals(scheme) && Interaction.HOST.equals(parsed.getHost())
                    && Interaction.PATH_APP_LIST.equals(parsed.getPath())) {
                return new AppListInteraction(mActivity);
            }
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                return new WebInteraction(mActivity);
            }
        }
        return new NoInteraction(mActivity);
    }

    /**
     * Opens the effect's detail; an effect the shop does not hold yet opens the refreshed shop.
     */
    private static class EffectInteraction extends Interaction {
        EffectInteraction(Activity activity) {
            super(activity);
        }

        @Override
        public void onClick(String uri, int useType) {
            // The id is read again from the uri passed here, so onClick should get the URI that
            // create was given; any other URI yields a null id.
            EffectDetailActivity.startActivityFromBanner(mActivity, getEffectId(uri), useType);
        }
    }

    private static class AppListInteraction extends Interaction {
        AppListInteraction(Activity activity) {
            super(activity);
        }

        @Override
        public void onClick(String uri, int useType) {
            mActivity.startActivity(new Intent(mActivity, AdsActivity.class));
        }
    }

    private static class WebInteraction extends Interaction {
        WebInteraction(Activity activity) {
            super(activity);
        }

        @Override
        public void onClick(String uri, int useType) {
            Intent intent = new Intent(mActivity, WebViewActivity.class);
            // The whole URI, scheme included, goes to the web view unchanged.
            intent.putExtra(WebViewActivity.EXTRA_URL, uri);
            mActivity.startActivity(intent);
        }
    }

    private static class NoInteraction extends Interaction {
        NoInteraction(Activity activity) {
            super(activity);
        }

        @Override
        public void onClick(String uri, int useType) {
            GLogger.i(TAG, "no interaction for: " + uri);
        }
    }
}
