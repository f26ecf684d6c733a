package com.renbenix.camera360.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.GridView;

import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.login.model.SinaSso;
import com.renbenix.camera360.login.ui.PGSsoActivity;
import com.renbenix.lib.util.MD5;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import host.AppHost;

/**
 * Login and registration as a user goes through them, against the local account server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest extends AccountTestSupport {

    /** A "log in first" path opens the login home; the login saves the user, broadcasts it
     * and gives the caller RESULT_OK with its context_data. */
    @Test
    public void loginFirstReturnsToTheCallerWithItsContextData() throws Exception {
        String email = newEmail();
        registerEmail(email, "secret1");
        AppHost host = open(PersonalCenterActivity.class);
        StartLoginPageAdapter.launchLoginPageAdapte(host.top(), 1009, 42);
        PGLoginHomeActivity home = waitTop(host, PGLoginHomeActivity.class);
        host.tap("id_pg_login_home_login");
        waitTop(host, PGNewLoginActivity.class);
        host.type("register_email_edittext", email);
        host.type("register_password_edittext", "secret1");
        host.tap("id_pg_login_button");

        waitTop(host, PersonalCenterActivity.class);
        assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
        assertEquals(42, shadowOf(home).getResultIntent().getIntExtra("context_data", 0));
        assertEquals(email, user().getInfo().email);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals("com.renbenix.intent.login.success", sent.get(sent.size() - 1).getAction());
    }

    /** Mainland: a phone number logs in; an unknown account shows as an account error. */
    @Test
    public void mainlandUserLogsInByPhone() throws Exception {
        mainland();
        String phone = newPhone();
        registerPhone(phone, "secret1");
        AppHost host = open(PGNewLoginActivity.class);
        host.type("register_email_edittext", newPhone());
        host.type("register_password_edittext", "secret1");
        host.tap("id_pg_login_button");
        assertTrue(host.waitFor(30000, () -> "No such account".equals(text(host, "id_pg_login_error_prompt_text"))));

        host.type("register_email_edittext", phone);
        Activity login = host.top();
        host.tap("id_pg_login_button");
        assertTrue(host.waitFor(30000, login::isFinishing));
        assertEquals(phone, user().getInfo().mobile);
        assertEquals("mobile", user().getInfo().loginmode);
    }

    /** A login with the mailed one-time password must set a new password first. */
    @Test
    public void forgottenPasswordLoginGoesThroughNewPassword() throws Exception {
        String email = newEmail();
        registerEmail(email, "secret1");
        AppHost host = open(PGNewLoginActivity.class);
        host.type("register_email_edittext", email);
        host.tap("id_show_pg_login_encounter_problem");
        waitTop(host, PGEmailFindPasswordActivity.class);
        host.tap("id_find_password_btn");
        waitTop(host, PGNewLoginActivity.class);
        assertEquals("A reset link was sent to your email", text(host, "rotate_toast_message"));

        host.type("register_password_edittext", mailedPassword(email));
        Activity login = host.top();
        host.tap("id_pg_login_button");
        waitTop(host, PGNewModifyPasswordActivity.class);
        host.type("register_password_edittext", "brandnew1");
        host.tap("id_modify_password_btn");
        assertTrue(host.waitFor(30000, login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(0, user().getInfo().forgetPass);
        assertEquals(200, post("/api/user/login", "email=" + enc(email) + "&password="
                + MD5.password_md5("brandnew1")).getInt("status"));
    }

    /** A third-party login through the site's web page, answered on the event bus. */
    @Test
    public void thirdPartyLoginThroughTheSitePage() throws Exception {
        AppHost host = open(PGNewLoginActivity.class);
        Activity login = host.top();
        host.tap("id_show_pg_login_use_third_site");
        GridView grid = (GridView) host.find("id_third_site_gridView");
        int at = 0;
        while (!"facebook".equals(grid.getChildAt(at).getTag())) {
            at++;
        }
        grid.performItemClick(grid.getChildAt(at), at, grid.getItemIdAtPosition(at));
        host.idle();

        // the user signs in on the site's page (its form posts back to it); the page goes on to the
        // server's callback address, which the app takes
        host.form("account=alice" + System.nanoTime());

        assertTrue(host.waitFor(30000, login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("facebook", user().getInfo().loginmode);
        assertNotNull(user().getInfo().third.facebook.id);
    }

    /** The sign-on screen's Sina authorization result logs in and gives RESULT_OK. */
    @Test
    public void ssoScreenLogsInWithTheSinaToken() throws Exception {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PGSsoActivity.class)
                .putExtra(PGSsoActivity.SITE_SSO, "qzone"));
        Activity sso = host.top();
        String uid = "s" + System.nanoTime();
        shadowOf(sso).callOnActivityResult(SinaSso.DEFAULT_AUTH_ACTIVITY_CODE, Activity.RESULT_OK, new Intent()
                .putExtra("access_token", "t1").putExtra("expires_in", "3600").putExtra("uid", uid));

        assertTrue(host.waitFor(30000, sso::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(sso).getResultCode());
        assertEquals("sina", user().getInfo().loginmode);
        assertEquals(uid, user().getInfo().third.sina.id);
    }

    /** Mainland: register by phone with the SMS code; a wrong code gets its dialog. */
    @Test
    public void registerByPhoneWithTheSmsCode() throws Exception {
        mainland();
        AppHost host = open(PGRegisterActivity.class);
        Activity register = host.top();
        String phone = newPhone();
        host.type("register_email_edittext", phone);
        host.type("register_password_edittext", "secret1");
        host.tap("id_pg_register_button");
        host.tapText("OK");
        PGPhoneVerifyActivity verify = waitTop(host, PGPhoneVerifyActivity.class);
        assertEquals("59s", text(host, "id_phone_verify_number_resend"));

        host.type("id_phone_verify_number", "000000".equals(host.smsCode()) ? "111111" : "000000");
        host.tap("id_phone_number_verify_btn");
        assertTrue(host.waitFor(30000, () -> host.find("bs_alert_message") != null
                && text(host, "bs_alert_message").equals("Wrong code")));
        host.tapText("OK");

        // the code of the text that the phone received
        assertTrue(host.texts().get(host.texts().size() - 1).startsWith(phone + ": "));
        host.type("id_phone_verify_number", "@sms");
        host.tap("id_phone_number_verify_btn");
        assertTrue(host.waitFor(30000, register::isFinishing));
        assertTrue(verify.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(phone, user().getInfo().mobile);
    }

    /** Mainland: the way button turns over to email registration, swapping the texts half way. */
    @Test
    public void registerWayTurnsToEmail() {
        mainland();
        AppHost host = open(PGRegisterActivity.class);
        assertEquals("Register by email", text(host, "id_pg_register_way_btn"));
        host.tap("id_pg_register_way_btn");
        host.advance(400);
        assertEquals("Register by phone", text(host, "id_pg_register_way_btn"));
        host.tap("id_pg_register_button");
        assertEquals("Enter your email", text(host, "id_pg_login_error_prompt_text"));
    }

    /** A number already registered (10541) offers to log in with it, which logs in at once. */
    @Test
    public void registeredNumberOffersLogin() throws Exception {
        mainland();
        String phone = newPhone();
        registerPhone(phone, "secret1");
        AppHost host = open(PGRegisterActivity.class);
        Activity register = host.top();
        host.type("register_email_edittext", phone);
        host.type("register_password_edittext", "secret1");
        host.tap("id_pg_register_button");
        host.tapText("OK");
        assertTrue(host.waitFor(30000, () -> host.find("bs_alert_message") != null
                && text(host, "bs_alert_message").equals("This number is registered. Log in with it?")));
        host.tapText("OK");
        assertTrue(host.waitFor(30000, register::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals(phone, user().getInfo().mobile);
    }

    /** On a small screen the login home's measure ends, its content pressed together. */
    @Test
    public void loginHomeMeasuresOnASmallScreen() throws Exception {
        AppHost host = open(PGLoginHomeActivity.class);
        View home = (View) host.find("id_pg_login_home_login").getParent();
        // on a thread of its own, as the test runner's timeout cannot stop a loop on its thread
        Thread measure = new Thread(() -> home.measure(MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY)));
        measure.setDaemon(true);
        measure.start();
        measure.join(30000);
        assertFalse(measure.isAlive());
        assertEquals(100, home.getMeasuredHeight());
    }

    /** The one-time password of the last reset mail to this address (the server's outbox). */
    private static String mailedPassword(String email) throws Exception {
        String outbox = new String(Files.readAllBytes(new File(System.getProperty("local.servers.dir"),
                "account/outbox.txt").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("To: " + Pattern.quote(email) + "\\n[^\\n]*\\n\\nLog in with (\\w+) once").matcher(outbox);
        String once = null;
        while (m.find()) {
            once = m.group(1);
        }
        assertNotNull(once);
        return once;
    }
}
