/*
 * Runs the account screens as a user would through AppHost against the local account server, then
 * checks both what the screens show and what the server holds. Accounts are made directly on the
 * server with the inherited post helpers, and loggedIn stores one as the app's current user so a
 * screen opens already signed in. Random emails and phones and time-stamped nicknames keep runs
 * apart on the shared server. Outcomes that depend on a server reply are awaited with waitFor, and
 * mainland() is set before the screen opens in the phone-based tests.
 */
package com.renbenix.camera360.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.login.model.User;
import com.renbenix.lib.util.MD5;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renbenix.cloudshare.support.SharedPreferencesSettings;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

/**
 * The account jobs of a user who has an account: find and change the password, the nickname,
 * binding a phone and an email, the terms page and an older version's login.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends AccountTestSupport {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the server's user as logged in by that mode, as a login screen does. */
    private static User.Info loggedIn(JSONObject reply, String mode) throws Exception {
        // Gson fills User.Info straight from the reply's data object, so its fields follow the
        // server's JSON keys; loginmode is then overwritten with the caller's mode whatever the
        // reply held.
        User.Info info = new Gson().fromJson(reply.getJSONObject("data").toString(), User.Info.class);
        info.loginmode = mode;
        // Saving through User lets user(), which calls User.create, and the screens opened
        // afterwards see this account as logged in.
        new User(app(), info).save();
        return info;
    }

    /** Find the password by SMS; an unknown number gets its dialog. */
    @Test
    public void findPasswordByPhone() throws Exception {
        mainland();
        String phone = newPhone();
        registerPhone(phone, "secret1");
        AppHost host = open(PGNewLoginActivity.class);
        // Kept before moving on, since the reset flow ends by finishing this login screen with a
        // result, which the last checks read.
        Activity login = host.top();
        host.type("register_email_edittext", phone);
        host.tap("id_show_pg_login_encounter_problem");
        host.tap("id_pg_login_find_password_from_sms");
        waitTop(host, PGPhoneFindPasswordActivity.class);
        // The number typed on the login screen is carried over into the find-password field.
        assertEquals(phone, text(host, "id_phone_findpassword_input_text"));

        // A fresh random number has no account, so the server's refusal comes up as an alert whose
        // OK must be tapped before retrying.
        host.type("id_phone_findpassword_input_text", newPhone());
        host.tap("id_phone_findpassword_btn");
        assertTrue(host.waitFor(30000, () -> host.find("bs_alert_message") != null
                && text(host, "bs_alert_message").equals("No account has this number")));
        host.tapText("OK");

        host.type("id_phone_findpassword_input_text", phone);
        host.tap("id_phone_findpassword_btn");
        waitTop(host, PGPhoneVerifyActivity.class);
        host.type("id_phone_verify_number", "@sms");
        host.tap("id_phone_number_verify_btn");
        waitTop(host, PGNewModifyPasswordActivity.class);
        host.type("register_password_edittext", "brandnew1");
        host.tap("id_modify_password_btn");

        // Besides the login screen's RESULT_OK, a direct server login with the new password's hash
        // must return status 200, proving the change reached the server and not only the app.
        assertTrue(host.waitFor(30000, login::isFinishing));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(200, post("/api/mobile/login", "mobile=" + phone + "&password=" + MD5.password_md5("brandnew1"))
                .getInt("status"));
    }

    /** Change the password from the profile; the old session's token is replaced. */
    @Test
    public void changePassword() throws Exception {
        String email = newEmail();
        User.Info info = loggedIn(registerEmail(email, "secret1"), "email");
        AppHost host = open(PersonalInformation.class);
        host.tap("id_personal_information_password_item");
        waitTop(host, PGNewModifyPasswordActivity.class);
        // Five characters is one short of the minimum, so the screen rejects it with the prompt
        // and stays open.
        host.type("register_password_edittext", "12345");
        host.tap("id_modify_password_btn");
        assertEquals("Password must be 6 to 20 characters", text(host, "id_modify_password_error_prompt_text"));

        host.type("register_password_edittext", "brandnew1");
        host.tap("id_modify_password_btn");
        // The user is still logged in but holds a token different from the one loggedIn saved.
        waitTop(host, PersonalInformation.class);
        assertTrue(user().isLogin());
        assertNotEquals(info.token, user().getInfo().token);
        // The old password must now fail on the server, with status 10510 rather than 200.
        assertEquals(10510, post("/api/user/login", "email=" + email + "&password=" + MD5.password_md5("secret1"))
                .getInt("status"));
    }

    /** A taken nickname (10012) shows its message; a free one is saved on the server and shown;
     * once the account is gone from the server (420) the user is logged out back to the personal center. */
    @Test
    public void changeNickname() throws Exception {
        mainland();
        String taken = "taken" + System.nanoTime();
        // A second account takes the nickname on the server first, so the user's attempt with it
        // collides.
        JSONObject other = registerEmail(newEmail(), "secret1").getJSONObject("data");
        post("/api/user/updateInfo", "userId=" + other.getString("userId") + "&token=" + other.getString("token")
                + "&nickname=" + taken);
        String phone = newPhone();
        loggedIn(registerPhone(phone, "secret1"), "mobile");
        AppHost host = open(PersonalCenterActivity.class);
        host.tap("option_personal_info");
        waitTop(host, PersonalInformation.class);
        host.tap("id_personal_information_nickname_item");
        waitTop(host, PGModifyNickNameActivity.class);
        host.type("cloudLoginModifyInputNickname", taken);
        host.tap("title_right_img_btn");
        assertTrue(host.waitFor(30000, () -> "This nickname is taken".equals(text(host, "id_tv_modify_nickname_tip"))));

        String mine = "mine" + System.nanoTime();
        host.type("cloudLoginModifyInputNickname", mine);
        host.tap("title_right_img_btn");
        waitTop(host, PersonalInformation.class);
        assertEquals(mine, text(host, "id_personal_information_nickname"));
        // Reads the profile back from the server with the current session, so a save kept only in
        // the app would fail here.
        assertEquals(mine, post("/api/user/info", "userId=" + user().getInfo().userId + "&token="
                + user().getInfo().token).getJSONObject("data").getString("nickname"));

        host.tap("id_personal_information_nickname_item");
        // waitTop returns the nickname screen so its result code can still be read after the
        // account is removed.
        Activity nickname = waitTop(host, PGModifyNickNameActivity.class);
        // Removing the phone account on the server while the screen is open makes the next save
        // fail for a missing account.
        post("/api/mobile/remove", "mobile=" + phone);
        host.type("cloudLoginModifyInputNickname", "gone" + System.nanoTime());
        host.tap("title_right_img_btn");
        // That failure sets result code 1001 rather than RESULT_OK; backing out then reaches the
        // personal center with the user logged out and the "Not signed in" name.
        assertTrue(host.waitFor(30000, () -> shadowOf(nickname).getResultCode() == 1001));
        host.back();
        waitTop(host, PersonalCenterActivity.class);
        assertFalse(user().isLogin());
        assertEquals("Not signed in", text(host, "personal_nick_name"));
    }

    /** Bind a phone to an email account with the SMS code; the login mode stays email. */
    @Test
    public void bindPhone() throws Exception {
        loggedIn(registerEmail(newEmail(), "secret1"), "email");
        AppHost host = open(PersonalInformation.class);
        host.tap("id_personal_information_phone_item");
        waitTop(host, PGPhoneBindActivity.class);
        // For this email account the bind screen hides its password section, so only the number is
        // entered.
        assertEquals(View.GONE, host.find("id_other_account_bind_phone_password_parent").getVisibility());
        String phone = newPhone();
        host.type("register_email_edittext", phone);
        host.tap("id_other_account_bind_phone_bind_btn");
        waitTop(host, PGPhoneVerifyActivity.class);
        host.type("id_phone_verify_number", "@sms");
        host.tap("id_phone_number_verify_btn");
        waitTop(host, PersonalInformation.class);
        // Checked on both the saved user and the profile row, so the stored info and the screen
        // must both be updated.
        assertEquals(phone, user().getInfo().mobile);
        assertEquals("email", user().getInfo().loginmode);
        assertEquals(phone, text(host, "id_personal_information_phone"));
    }

    /** Bind an email to a phone account; one that belongs to another account gets its own message. */
    @Test
    public void bindEmail() throws Exception {
        mainland();
        String other = newEmail();
        // This email already has its own account, so binding it to the phone user must be refused
        // with the tip.
        registerEmail(other, "secret1");
        loggedIn(registerPhone(newPhone(), "secret1"), "mobile");
        AppHost host = open(PersonalInformation.class);
        host.tap("id_personal_information_email_item");
        waitTop(host, PGPhoneBindEmailActivity.class);
        host.type("register_email_edittext", other);
        host.tap("id_phone_bind_email_btn");
        assertTrue(host.waitFor(30000, () -> "This email belongs to another account"
                .equals(text(host, "id_phone_bind_email_tip"))));

        String email = newEmail();
        host.type("register_email_edittext", email);
        host.tap("id_phone_bind_email_btn");
        waitTop(host, PersonalInformation.class);
        assertEquals(email, user().getInfo().email);
    }

    /** The terms page shows the bundled page of the phone's country. */
    @Test
    public void termsPage() throws Exception {
        AppHost host = open(PGRegisterActivity.class);
        host.tap("id_pg_auth_agree");
        waitTop(host, PGLoginAuthorize.class);
        String url = shadowOf((WebView) host.find("cloudNativeAuthWebView")).getLastLoadedUrl();
        // mainland() is not called in this test and the English page is expected; reading the
        // asset confirms the file ships with the app and holds the terms heading.
        assertEquals("file:///android_asset/www/term_text_en.html", url);
        assertTrue(read(app().getAssets().open("www/term_text_en.html")).contains("Terms of service"));
    }

    /** An older version's login moves into User, with the third site it logged in with. */
    @Test
    public void olderLoginMovesIntoUser() {
        // Writes a login record in the older format under user_extradata: a user id and local key,
        // an empty top-level face, and one third-site entry marked isLogin.
        SharedPreferencesSettings.setPreferences(app(), "user_extradata", "{\"userId\":\"77\",\"localkey\":\"k77\","
                + "\"nickname\":\"old\",\"face\":\"\",\"cdn\":\"\",\"third\":[{\"name\":\"sina\",\"isLogin\":true,"
                + "\"nickname\":\"weibo\",\"face\":\"http://img.example/w.png\",\"id\":\"s1\"}]}");
        // initLoginConfig moves the record into User. The id is kept, loginmode becomes the name
        // of the logged-in third-site entry, and the avatar comes from that entry's face, as the
        // top-level face is empty.
        StartLoginPageAdapter.initLoginConfig(app());
        User u = user();
        assertTrue(u.isValidate());
        assertEquals("77", u.getInfo().userId);
        assertEquals("sina", u.getInfo().loginmode);
        assertEquals("http://img.example/w.png", u.getAvatar());
    }
}
