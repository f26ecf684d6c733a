package mineRio.Android.Camera360;

import android.content.Context;

import com.renbenix.camera360.login.model.User;
import com.renbenix.lib.util.SystemUtils;

import java.util.Locale;
import java.util.Map;

/**
 * The app's server addresses and the parameters every request carries.
 */
public final class RemoteConstants {

    /**
     * The feedback server; requests append /appkey/.../time/.../sign/... to it.
     */
    public static final String HOST_FEEDBACK = "https://feedback.vendor.example/api/feedback";

    /**
     * The message center, on the account server.
     */
    public static final String MSG_CENTER_URL = "https://i.vendor.example/msgcenter/messages";

    /**
     * The app's key on the servers.
     */
    private static final String APP_KEY = "YOUR_APP_KEY";

    private RemoteConstants() {
    }

    /**
     * Adds the app key (unless the caller set one), the phone's and app's details and, when a
     * user is signed in, the user's id and token.
     */
    public static void prepareCommonParams(Context context, Map<String, String> params) {
        if (!params.containsKey("appkey")) {
            params.put("appkey", APP_KEY);
        }
        params.put("platform", "android");
        params.put("locale", Locale.getDefault().toString());
        params.put("channel", context.getString(R.string.channel));
        params.put("appversion", SystemUtils.getVersionName());
        params.put("device", SystemUtils.getIMEI(context));
        User user = User.create(context);
        if (user.isLogin()) {
            params.put("userId", user.getInfo().userId);
            params.put("token", user.getInfo().token);
        }
    }

    /**
     * The parameters of the v2 APIs: platform, locale, the caller's data version and the app
     * version.
     */
    public static void addBaseParamsV2(Map<String, String> params, int version) {
        params.put("platform", "android");
        params.put("locale", Locale.getDefault().toString());
        params.put("version", String.valueOf(version));
        params.put("appversion", SystemUtils.getVersionName());
    }
}
