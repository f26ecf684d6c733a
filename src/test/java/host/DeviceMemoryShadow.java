/*
 * Shadows ActivityManager so that getProcessMemoryInfo answers with one freshly constructed
 * Debug.MemoryInfo for each pid asked about.
 */
package host;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/** The system's answer to getProcessMemoryInfo (Robolectric's ActivityManager has none): nothing used yet. */
@Implements(ActivityManager.class)
public class DeviceMemoryShadow extends ShadowActivityManager {

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // The result matches pids in length and order; an empty array gives an empty result, and a
        // null one throws NullPointerException here.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
        }
        return infos;
    }
}
