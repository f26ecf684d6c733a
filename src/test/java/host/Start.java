package host;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The program's start under Robolectric, its host here: creates the application and the manifest's
 * launcher activity (or the activity that -Dintent names, as `am start` words), follows the screens the
 * app opens, taps the views that -Dtaps names (comma-separated id names; "back" presses back,
 * "wait:ms" lets time pass, "text:Label" taps a shown text), and prints what a user would see after each
 * step; a PNG of the screen goes to target/screen-N.png. Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        String spec = System.getProperty("intent", "");
        Intent intent = spec.trim().isEmpty() ? null : AppHost.parseIntent(spec);
        AppHost host = intent == null ? AppHost.start() : AppHost.start(intent);
        host.settle(Long.getLong("settle", 1500));
        host.showSurfaces().settle(300);
        int step = 0;
        show(host, step);
        String taps = System.getProperty("taps", "");
        for (String tap : taps.split(",")) {
            tap = tap.trim();
            if (tap.isEmpty()) {
                continue;
            }
            System.out.println("\n>>> " + tap);
            if (tap.equals("back")) {
                host.back();
            } else if (tap.startsWith("wait:")) {
                host.settle(Long.parseLong(tap.substring(5)));
            } else if (tap.startsWith("text:")) {
                host.tapText(tap.substring(5));
            } else {
                host.tap(tap);
            }
            host.settle(Long.getLong("settle", 1500));
            host.showSurfaces().settle(300);
            show(host, ++step);
        }
    }

    private static void show(AppHost host, int step) {
        System.out.println(host.screen());
        File png = new File(System.getProperty("screens", "target"), "screen-" + step + ".png");
        if (host.savePng(png)) {
            System.out.println("(screen saved to " + png + ")");
        }
    }
}
