package com.renbenix.camera360.mycenter;

import static com.renbenix.camera360.login.AccountTestSupport.enc;
import static com.renbenix.camera360.login.AccountTestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.renbenix.camera360.login.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.HashSet;

import mineRio.Android.Camera360.RemoteConstants;

/**
 * The message center. A login's broadcast makes PGMessageManager fetch the messages; a new
 * one counts as new until read, and the user's order messages count apart.
 */
@RunWith(RobolectricTestRunner.class)
public class PGMessageManagerTest {

    @Test
    public void loginFetchesTheMessageCenter() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        User.Info info = new User.Info();
        info.userId = "order-user-" + System.nanoTime();
        info.token = "t";
        info.loginmode = "email";
        new User(app, info).save();
        String text = "news " + System.nanoTime();
        // the operator publishes a notice for all and an order message for this user
        assertEquals(200, send(RemoteConstants.MSG_CENTER_URL, "appName=Camera360&type=NOTICE&text=" + enc(text)
                + "&logic=" + enc("https://www.example.com/news")).getResponseCode());
        assertEquals(200, send(RemoteConstants.MSG_CENTER_URL, "type=USER_ORDER_MSG&logic=order-1&userId="
                + info.userId).getResponseCode());

        PGMessageManager manager = PGMessageManager.getInstance();
        manager.initUserPreference();
        int before = manager.getNewMessageCount();
        app.sendBroadcast(new Intent("com.renbenix.intent.login.success"));

        for (int i = 0; i < 1000 && manager.getNewOrderCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, manager.getNewOrderCount());
        assertTrue(manager.getMsgList().stream().anyMatch(m -> text.equals(m.text)));
        assertTrue(manager.getNewMessageCount() > before);
    }

    /** A message fetched again with a new text and time is the same message in a set. */
    @Test
    public void aRefetchedMessageIsOneInASet() {
        PGMessage first = new PGMessage();
        first.id = "m1";
        first.logic = "https://www.example.com/news";
        first.text = "news";
        first.timestamp = 100;
        PGMessage again = new PGMessage();
        again.id = "m1";
        again.logic = "https://www.example.com/news";
        again.text = "news, updated";
        again.timestamp = 200;
        assertEquals(1, new HashSet<PGMessage>(Arrays.asList(first, again)).size());
    }
}
