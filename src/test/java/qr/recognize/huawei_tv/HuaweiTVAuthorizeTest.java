/*
 * Drives the TV sign-in screen against real loopback sockets. It is reached either through the
 * camera's QR mode plus a login with a registered account, or opened directly with a scan-result
 * JSON naming the TV's address, port and Wi-Fi name. Robolectric shadows set the Wi-Fi state, and
 * a saved user makes the screen proceed as signed in. Each test plays the TV with a ServerSocket
 * that is closed, silent, or answering in length-prefixed frames. setUp and tearDown add and
 * remove a "Crypto" security provider around every test.
 */
package qr.recognize.huawei_tv;

import static com.renbenix.camera360.login.AccountTestSupport.newEmail;
import static com.renbenix.camera360.login.AccountTestSupport.registerEmail;
import static com.renbenix.camera360.login.AccountTestSupport.user;
import static com.renbenix.camera360.login.AccountTestSupport.waitTop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import com.renbenix.camera360.login.PGLoginHomeActivity;
import com.renbenix.camera360.login.PGNewLoginActivity;
import com.renbenix.camera360.login.model.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.concurrent.atomic.AtomicInteger;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraMainActivity;
import qr.recognize.QRRun;

/** A TV's sign-in code sends the user's token to the TV. */
@RunWith(RobolectricTestRunner.class)
public class HuaweiTVAuthorizeTest {

    /**
     * The phone platform's "Crypto" security provider (the Android releases the app was written for
     * have it; the JVM host has not): its SHA1PRNG, seeded before first use, gives the seed's bytes,
     * as the JDK's own SHA1PRNG does, which it hands on to.
     */
    static final class PlatformCrypto extends Provider {
        PlatformCrypto() {
            super("Crypto", "1.0", "SHA1PRNG of the phone platform");
            // The JCA builds the engine by reflection from this class name, so Sha1Prng must be
            // public, static and have a public no-argument constructor.
            put("SecureRandom.SHA1PRNG", Sha1Prng.class.getName());
        }
    }

    public static final class Sha1Prng extends SecureRandomSpi {
        private final SecureRandom mRandom;

        public Sha1Prng() throws NoSuchAlgorithmException, NoSuchProviderException {
            // Each engine wraps the SUN provider's SHA1PRNG; seeding, output and seed generation
            // all go straight to it.
            mRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
        }

        @Override
        protected void engineSetSeed(byte[] seed) {
            mRandom.setSeed(seed);
        }

        @Override
        protected void engineNextBytes(byte[] bytes) {
            mRandom.nextBytes(bytes);
        }

        @Override
        protected byte[] engineGenerateSeed(int numBytes) {
            return mRandom.generateSeed(numBytes);
        }
    }

    private QRRun mRun;
    private AppHost mHost;

    @Before
    public void setUp() {
        // Security.addProvider returns -1 and installs nothing when a provider of that name is
        // already present, so the removal in tearDown keeps each test's add effective.
        Security.addProvider(new PlatformCrypto());
    }

    @After
    public void tearDown() {
        // A QR run's close also finishes its activities and resets the camera mode; a host opened
        // directly only needs its activity stack finished and the looper idled.
        if (mRun != null) {
            mRun.close();
        } else if (mHost != null) {
            for (android.app.Activity a : mHost.stack()) {
                a.finish();
            }
            mHost.idle();
        }
        // Removed by name, which matches the name passed to the Provider constructor.
        Security.removeProvider("Crypto");
    }

    private static File tvFile(String name) {
        // Files under the huaweitv folder of the directory named by the local.servers.dir system
        // property: qr.txt holds the code the test shows the camera, and frames.txt is searched
        // for the frame that carries the token.
        return new File(System.getProperty("local.servers.dir"), "huaweitv/" + name);
    }

    private static String read(File f) {
        try {
            // A missing file reads as "", so a waitFor on frames.txt stays false until the file
            // appears instead of failing.
            return f.exists() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "";
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone's Wi-Fi: on or off, and the network it is on. */
    private static void wifi(boolean enabled, String ssid) {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Robolectric keeps both the enabled flag and the connection info, so the screen sees this
        // SSID whether Wi-Fi is on or off.
        wifi.setWifiEnabled(enabled);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }

    private String text(String idName) {
        return ((TextView) mHost.find(idName)).getText().toString();
    }

    private void open(String scanResult) {
        // Opens the sign-in screen directly with the scan result as its "scanResult" extra,
        // skipping the camera.
        mHost = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), HuaweiTVAuthorize.class)
                .putExtra("scanResult", scanResult));
    }

    /** From the camera's QR mode: the TV's code, a login on the way, the token at the TV, back to the camera. */
    @Test
    public void aTvCodeSignsTheTvIn() throws Exception {
        String email = newEmail();
        registerEmail(email, "secret1");
        // Joins the network the local TV server names, so the screen does not stop at a Wi-Fi tip.
        wifi(true, local.HuaweiTvServer.SSID);
        mRun = QRRun.start();
        mHost = mRun.camera.host;
        mRun.show(read(tvFile("qr.txt")));
        assertEquals("TV sign-in code", text("indicator_qr_code"));
        mHost.tap("qr_code_ui");
        mHost.top(HuaweiTVAuthorize.class);
        mHost.tapText("Log in");
        waitTop(mHost, PGLoginHomeActivity.class);
        mHost.tap("id_pg_login_home_login");
        waitTop(mHost, PGNewLoginActivity.class);
        mHost.type("register_email_edittext", email);
        mHost.type("register_password_edittext", "secret1");
        mHost.tap("id_pg_login_button");
        waitTop(mHost, HuaweiTVAuthorize.class);
        final String token = user().getInfo().token;
        // Waits up to 30 s for a frame containing "token":"<the logged-in user's token>", which
        // proves the token went to the TV.
        assertTrue(mHost.waitFor(30000, () -> read(tvFile("frames.txt")).contains("\"token\":\"" + token + "\"")));
        assertTrue(mHost.waitFor(20000, () -> "Authorized".equals(text("authorize_text1"))));
        // Moves the host clock on by 5 s; after that the camera activity must be on top again.
        mHost.advance(5000);
        mHost.top(CameraMainActivity.class);
    }

    /** Wi-Fi off, then on another network than the TV's: the tip and the way to the Wi-Fi settings. */
    @Test
    public void offTheTvsNetworkOffersTheWifiSettings() {
        String code = "{\"serverUrl\":\"127.0.0.1\",\"port\":\"1\",\"ssid\":\"TV-NET\"}";
        // Same TV-NET name but Wi-Fi off gives the turn-on tip; Wi-Fi on a different SSID (CAFE)
        // gives the join-the-same-network tip.
        wifi(false, "TV-NET");
        open(code);
        assertTrue(mHost.screen().contains("Turn on Wi-Fi and join the TV's network."));
        mHost.back();
        wifi(true, "CAFE");
        open(code);
        assertTrue(mHost.screen().contains("Join the same Wi-Fi network as the TV."));
        mHost.tapText("Wi-Fi settings");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, mHost.outside.get(mHost.outside.size() - 1).getAction());
    }

    /** Logged in and on the TV's network: no TV at the address is a network error; a TV that stays silent times out. */
    @Test
    public void noAnswerFromTheTvFails() throws Exception {
        User.Info info = new User.Info();
        info.userId = "u1";
        info.token = "t1";
        // A saved user with a token lets the screen go straight to contacting the TV.
        new User(RuntimeEnvironment.getApplication(), info).save();
        wifi(true, "TV-NET");
        // Binds a free port and closes it at once, so nothing listens there and the connection
        // attempt fails.
        ServerSocket tv = new ServerSocket(0);
        tv.close();
        open("{\"serverUrl\":\"127.0.0.1\",\"port\":\"" + tv.getLocalPort() + "\",\"ssid\":\"TV-NET\"}");
        assertTrue(mHost.waitFor(20000, () -> "Can't reach the TV".equals(text("authorize_text1"))));
        assertEquals("Tap the icon to try again", text("authorize_text2"));
        mHost.back();

        ServerSocket silent = new ServerSocket(0);
        open("{\"serverUrl\":\"127.0.0.1\",\"port\":\"" + silent.getLocalPort() + "\",\"ssid\":\"TV-NET\"}");
        // Bounds accept to 20 s, so a screen that never connects fails the test rather than
        // hanging it.
        silent.setSoTimeout(20000);
        java.net.Socket phone = silent.accept();
        // At 89 s of host time the text is still empty, and at 90 s the time-out message appears,
        // so the screen's limit lies in that last second.
        mHost.advance(89000);
        assertEquals("", text("authorize_text1"));
        mHost.advance(1000);
        assertTrue(mHost.waitFor(20000, () -> "The TV didn't answer in time".equals(text("authorize_text1"))));
        phone.close();
        silent.close();
    }

    /**
     * A TV that drops the line, then one that says more first and then "cancelled": each retry
     * reaches the TV again, and the third time it signs in.
     */
    @Test
    public void eachRetryReachesTheTvAgain() throws Exception {
        User.Info info = new User.Info();
        info.userId = "u1";
        info.token = "t1";
        new User(RuntimeEnvironment.getApplication(), info).save();
        wifi(true, "TV-NET");
        final ServerSocket tv = new ServerSocket(0);
        tv.setSoTimeout(20000);
        final AtomicInteger served = new AtomicInteger();
        // Plays the TV for three connections in turn: the first gets no answer and is closed, and
        // the other two get a result frame and then an authorize frame.
        new Thread(() -> {
            try {
                for (String authorize : new String[] {null, "3", "2"}) {
                    java.net.Socket phone = tv.accept();
                    DataInputStream in = new DataInputStream(phone.getInputStream());
                    // The first int is the request's total length, including its own 4 bytes, so
                    // the remaining length − 4 bytes are read and discarded.
                    in.readFully(new byte[in.readInt() - 4]);
                    DataOutputStream out = new DataOutputStream(phone.getOutputStream());
                    for (String frame : authorize == null ? new String[0] : new String[] {"1000{\"result\":true}",
                            "1200{\"authorize\":\"" + authorize + "\"}"}) {
                        // A frame string is a 4-digit code followed by a JSON body.
                        // "1000{\"result\":true}" gives code 1000 and a 15-byte body, written as
                        // length 23 (4 for the length, 4 for the code, 15 for the body), then
                        // 1000, then the body.
                        byte[] body = frame.substring(4).getBytes(StandardCharsets.UTF_8);
                        out.writeInt(8 + body.length);
                        out.writeInt(Integer.parseInt(frame.substring(0, 4)));
                        out.write(body);
                    }
                    out.flush();
                    served.incrementAndGet();
                    if (authorize == null) {
                        phone.close();
                    }
                }
            } catch (java.io.IOException e) {
                // no further connection came
            }
        }).start();
        open("{\"serverUrl\":\"127.0.0.1\",\"port\":\"" + tv.getLocalPort() + "\",\"ssid\":\"TV-NET\"}");
        // For the first two answers the screen must show the failure with its icon, and tapping
        // the icon makes the next attempt; served == n ties each failure to that connection.
        for (int i = 1; i <= 2; i++) {
            final int n = i;
            assertTrue("answer " + n + " shown", mHost.waitFor(20000, () -> served.get() == n
                    && mHost.find("authorize_result_icon").isShown()
                    && "Authorization failed".equals(text("authorize_text1"))));
            mHost.tap("authorize_result_icon");
        }
        assertTrue("signed in on the third try", mHost.waitFor(30000, () -> "Authorized".equals(text("authorize_text1"))));
        tv.close();
    }
}
