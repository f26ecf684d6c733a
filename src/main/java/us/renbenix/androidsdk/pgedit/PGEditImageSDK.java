/*
 * Extends the image SDK so that destroySDK returns at once while the real teardown runs on a new
 * thread.
 */
package us.renbenix.androidsdk.pgedit;

import android.content.Context;

import us.renbenix.androidsdk.PGImageSDK;

public class PGEditImageSDK extends PGImageSDK implements Runnable {

    public PGEditImageSDK(Context context, String contextString, byte[] clientKey) {
        super(context, contextString, clientKey);
    }

    // Destroys the SDK on a background thread
    @Override
    public void destroySDK() {
        new Thread(this).start();
    }

    @Override
    public void run() {
        // Calls the superclass teardown directly, since calling destroySDK here would only start
        // yet another thread.
        super.destroySDK();
    }
}
