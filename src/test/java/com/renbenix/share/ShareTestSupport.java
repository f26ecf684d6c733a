package com.renbenix.share;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.renbenix.share.bind.BindManager;
import com.renbenix.share.net.ServiceConnection;
import com.renbenix.share.website.WebShareModel;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import host.AppHost;
import host.LocalServers;

/**
 * What the share tests do as the phone and as the outside world: the phone's id, the apps it has,
 * a photo on it, an account bound on the share server, and a look at the server's state.
 */
public final class ShareTestSupport {

    public static final String IMEI = "860000000000042";

    public static final String AUTH = "http://shareauth.photoapp.example";

    private ShareTestSupport() {
    }

    /** The local servers run, the phone has an id and a network, no share sites are cached. */
    public static Application phone() {
        LocalServers.start();
        AppHost.boot();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // a phone of its own for each test, so the share server's accounts of one test don't show in another
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI + System.nanoTime());
        reset();
        return app;
    }

    /**
     * The share singletons outlive a test under Robolectric: each share test drops them before and
     * after it, so it starts as a fresh process and leaves nothing to the next test class.
     */
    public static void reset() {
        BindManager.release();
        ReflectionHelpers.setStaticField(ServiceConnection.class, "mSC", null);
        ReflectionHelpers.setStaticField(WebShareModel.class, "mLastWebShareBean", null);
        ReflectionHelpers.setStaticField(WebShareModel.class, "mLastOnce", null);
    }

    public static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A JPEG photo of w x h on the phone: a dark frame around a bright square. */
    public static String photo(String name, int w, int h) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(30, 60, 90));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 40));
        canvas.drawRect(w / 4, h / 4, w * 3 / 4, h * 3 / 4, paint);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file.getPath();
    }

    /** Binds a site account of this phone's user on the share server, as an earlier visit did. */
    public static void bindOnServer(String site) throws Exception {
        String location = get(AUTH + "/login.json?site=" + site + "&cuid="
                + ShareAccess.getCloudUserId(RuntimeEnvironment.getApplication()) + "&focus_us=0");
        if (!location.startsWith("http://success.callback.html")) {
            throw new AssertionError("bind page answered " + location);
        }
    }

    /** A GET without following redirects: the Location of a redirect, else the body. */
    public static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setInstanceFollowRedirects(false);
        if (c.getResponseCode() / 100 == 3) {
            return c.getHeaderField("Location");
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** A state file of the share server (accounts, posts, walls, follows, pictures). */
    public static JSONObject server(String name) throws Exception {
        File f = new File(System.getProperty("local.servers.dir"), "share/" + name + ".json");
        return f.exists() ? new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)) : new JSONObject();
    }

    public static void waitFor(AppHost host, String what, BooleanSupplier condition) {
        if (!host.waitFor(60000, condition)) {
            throw new AssertionError("never happened: " + what + "\n" + host.screen());
        }
    }

    /** Runs the main looper, letting worker threads and the servers answer, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("never happened: " + what);
            }
            Thread.sleep(20);
        }
    }
}
