/*
 * Walks one account through the camera's my-center entry: register, see the nickname, open the
 * profile, log out, and log in again. waitTop, text, newEmail and user come from
 * AccountTestSupport. The steps depend on their order, since each screen is reached from the state
 * the previous step left behind. run.close() sits in finally, so the camera is shut even when an
 * assertion fails.
 */
package com.renbenix.camera360.camera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renbenix.camera360.login.AccountTestSupport;
import com.renbenix.camera360.login.PGLoginHomeActivity;
import com.renbenix.camera360.login.PGNewLoginActivity;
import com.renbenix.camera360.login.PGRegisterActivity;
import com.renbenix.camera360.login.PersonalInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraRun;

/**
 * From the program's start: the camera's my-center entry; a new user registers, is shown,
 * opens the profile, logs out and logs in again, meeting the code's messages on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterJobsTest extends AccountTestSupport {

    @Test
    public void registerLogOutAndLogInAgainFromTheCamera() {
        CameraRun run = CameraRun.start();
        AppHost host = run.host;
        try {
            host.tap("btn_other_setting");
            host.tap("layout_setting_my_center");
            waitTop(host, PersonalCenterActivity.class);
            assertEquals("Not signed in", text(host, "personal_nick_name"));

            host.tap("option_personal_info");
            waitTop(host, PGLoginHomeActivity.class);
            host.tap("id_pg_login_home_register");
            waitTop(host, PGRegisterActivity.class);
            String email = newEmail();
            // The expected nickname is the part of the email before '@'.
            String name = email.substring(0, email.indexOf('@'));
            host.type("register_email_edittext", email);
            // "123" is three characters, under the six the register form needs, so the error shows
            // and the form stays.
            host.type("register_password_edittext", "123");
            host.tap("id_pg_register_button");
            assertEquals("Password must be 6 to 20 characters", text(host, "id_pg_login_error_prompt_text"));
            // Seven characters is inside the 6-to-20 range, so registering goes on to the personal
            // center.
            host.type("register_password_edittext", "secret1");
            host.tap("id_pg_register_button");
            waitTop(host, PersonalCenterActivity.class);
            assertEquals(name, text(host, "personal_nick_name"));

            host.tap("option_personal_info");
            waitTop(host, PersonalInformation.class);
            assertEquals(email, text(host, "id_personal_information_account"));
            host.tap("id_personal_information_logout");
            waitTop(host, PersonalCenterActivity.class);
            assertEquals("Not signed in", text(host, "personal_nick_name"));
            // After logout, the user holds no info.
            assertNull(user().getInfo());

            host.tap("option_personal_info");
            waitTop(host, PGLoginHomeActivity.class);
            host.tap("id_pg_login_home_login");
            waitTop(host, PGNewLoginActivity.class);
            // The login form is filled in with the last account's email.
            assertEquals(email, text(host, "register_email_edittext"));
            // With no password typed, the form asks for one before sending anything.
            host.tap("id_pg_login_button");
            assertEquals("Enter your password", text(host, "id_pg_login_error_prompt_text"));
            host.type("register_password_edittext", "wrong11");
            host.tap("id_pg_login_button");
            // The wrong-password message arrives after the login answer, so the test polls for up
            // to 30 s.
            assertTrue(host.waitFor(30000, () -> "Wrong password".equals(text(host, "id_pg_login_error_prompt_text"))));
            host.type("register_password_edittext", "secret1");
            host.tap("id_pg_login_button");
            waitTop(host, PersonalCenterActivity.class);
            assertEquals(name, text(host, "personal_nick_name"));
        } finally {
            run.close();
        }
    }
}
