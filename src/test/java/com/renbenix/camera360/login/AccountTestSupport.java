package com.renbenix.camera360.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.camera360.login.model.User;
import com.renbenix.lib.util.MD5;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import host.AppHost;
import host.LocalServers;

/**
 * What the account tests do as the user and as the outside world: open a screen, wait for a
 * screen, make an account on the server directly (reading back the SMS code that it issued).
 * The account tests extend it.
 */
public abstract class AccountTestSupport {

    private static final Random RANDOM = new Random();

    public static User user() {
        return User.create(RuntimeEnvironment.getApplication());
    }

    public static AppHost open(Class<? extends Activity> screen) {
        return AppHost.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** The SIM says China, so the screens treat the user as a mainland one (phone accounts). */
    public static void mainland() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimCountryIso("cn");
    }

    public static String text(AppHost host, String idName) {
        return ((TextView) host.find(idName)).getText().toString();
    }

    public static <T extends Activity> T waitTop(AppHost host, Class<T> screen) {
        if (!host.waitFor(60000, () -> screen.isInstance(host.top()))) {
            throw new AssertionError("never reached " + screen.getName() + "\n" + host.screen());
        }
        return screen.cast(host.top());
    }

    public static String newEmail() {
        return "u" + Long.toString(Math.abs(RANDOM.nextLong()), 36) + "@example.com";
    }

    public static String newPhone() {
        return "13" + String.format("%09d", RANDOM.nextInt(1000000000));
    }

    /** An email account made on the server, as an earlier registration would have left it. */
    public static JSONObject registerEmail(String email, String password) throws Exception {
        return post("/api/user/register", "email=" + enc(email) + "&password=" + MD5.password_md5(password));
    }

    /** A phone account made and verified on the server. */
    public static JSONObject registerPhone(String phone, String password) throws Exception {
        post("/api/mobile/register", "mobile=" + phone + "&password=" + MD5.password_md5(password));
        return post("/api/mobile/verify", "mobile=" + phone + "&verifyCode=" + smsCode(phone));
    }

    /** The code the server last sent to this number, read back from the server (for accounts made there). */
    public static String smsCode(String mobile) throws Exception {
        return post("/api/mobile/getCode", "mobile=" + mobile).getJSONObject("data").getString("verifyCode");
    }

    public static JSONObject post(String path, String form) throws Exception {
        return new JSONObject(read(send(LoginConfig.HOST + path, form).getInputStream()));
    }

    /** Posts a form as a browser or an operator would; redirects are left to the caller. */
    public static HttpURLConnection send(String url, String form) throws Exception {
        LocalServers.start();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return c;
    }

    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
