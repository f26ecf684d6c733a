package host;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The device's own TabHost: Robolectric's shadow keeps the tab indicators out of the TabWidget, so
 * no tab could be tapped; with these the platform's TabHost and TabSpec run as on a phone.
 */
@Implements(TabHost.class)
public class DeviceTabShadow extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
