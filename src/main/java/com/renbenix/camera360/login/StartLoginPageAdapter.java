package com.renbenix.camera360.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renbenix.camera360.login.model.LoginConfig;

import mineRio.Android.Camera360.R;

/**
 * The one way into login from the rest of the app: prepares the login settings and opens the login
 * home for a result. The caller gets RESULT_OK and its own "context_data" back after a login or a
 * registration.
 */
public class StartLoginPageAdapter {

    private StartLoginPageAdapter() {
    }

    /**
     * contextData is handed through login untouched (-999 when the caller has none).
     */
    public static void launchLoginPageAdapte(Activity activity, int requestCode, int contextData) {
        initLoginConfig(activity);
        Intent intent = new Intent(activity, PGLoginHomeActivity.class);
        intent.putExtra("context_data", contextData);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Fills LoginConfig with this device and channel, and moves a login kept by an older version
     * into User. No SSO keys are set here, so third-party login goes through the web pages.
     */
    public static void initLoginConfig(Context context) {
        LoginConfig config = LoginConfig.getInstance();
        config.init(context);
        config.setChannel(context.getString(R.string.channel));
        CompatibleUser.adapter(context);
    }
}
