/*
 * Drives the cloud album's first-run guide through the host: tapping start now must bring up the
 * login screen, and a successful login handed back to the guide must leave the album as the only
 * screen on the stack.
 */
package com.renbenix.album.activities;

import android.app.Activity;
import android.content.Intent;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.camera360.login.PGLoginHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import static org.junit.Assert.assertTrue;

/**
 * The cloud album's guide: start now leads to the login, and a login leads to the album.
 */
@RunWith(RobolectricTestRunner.class)
public class PGAlbumGuideActivityTest {

    @Test
    public void startNowLogsInThenOpensTheAlbum() throws Exception {
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PGAlbumGuideActivity.class));
        host.tap("cloud_start_now");
        assertTrue(host.screen(), host.top() instanceof PGLoginHomeActivity);

        // the user signs in there
        CloudTestSupport.login();
        Activity login = host.top();
        // The login screen reports RESULT_OK and closes, as a real sign-in would; the guide then
        // opens the album on that result.
        login.setResult(Activity.RESULT_OK);
        login.finish();
        host.idle();
        assertTrue(host.screen(), host.top() instanceof PGAlbumActivity);
        assertTrue(host.stack().size() == 1);
    }
}
