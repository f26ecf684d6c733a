package host;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in: the push service's side on the phone (the GeTui push SDK, a push service, not served and
 * not rebuilt). A message that the push service sends arrives as the SDK hands it to the app: the
 * broadcast to the app's receiver (com.renbenix.camera360.push.PushGeTuiReceiver) with action 10001
 * and the message's bytes as its payload.
 */
public final class PushSdk {

    private PushSdk() {
    }

    public static void deliver(String message) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent().setClassName(app, "com.renbenix.camera360.push.PushGeTuiReceiver")
                .putExtra("action", 10001).putExtra("payload", message.getBytes(StandardCharsets.UTF_8)));
    }
}
