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
 * "wait:ms" lets time pass, "text:Label" taps a shown text, "type:id_name=text" types into a field ("@sms": the last text message's code),
 * "touch:x,y[,long]" touches a point of the screen, "swipe:left|right" or "swipe:id_name=left|right"
 * swipes, "link:url" taps a link of the shown web page, "form:name=value&..." fills in and submits the
 * shown web page's form, "push:message|@file" has a push message arrive),
 * and prints what a user would see after each step; a PNG of the screen goes to target/screen-N.png.
 * Run: see README.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        if (System.getProperty("qualifiers") != null) {
            // the phone's settings: language and region (e.g. zh-rCN), as the system applies them
            org.robolectric.RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        String spec = System.getProperty("intent", "");
        Intent intent = spec.trim().isEmpty() ? null : AppHost.parseIntent(spec);
        AppHost host = intent == null ? AppHost.start() : AppHost.start(intent);
        host.settle(Long.getLong("settle", 1500));
        host.showSurfaces().settle(300);
        int step = 0;
        show(host, step);
        String taps = System.getProperty("taps", "");
        for (String tap : steps(taps)) {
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
            } else if (tap.startsWith("type:")) {
                int eq = tap.indexOf('=');
                host.type(tap.substring(5, eq), tap.substring(eq + 1));
            } else if (tap.startsWith("touch:")) {
                String[] xy = tap.substring(6).split(",");
                host.touch(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), xy.length > 2 && xy[2].equals("long"));
            } else if (tap.startsWith("swipe:")) {
                String[] on = tap.substring(6).split("=");
                host.swipe(on.length > 1 ? on[0] : null, on[on.length - 1].equals("left"));
            } else if (tap.startsWith("link:")) {
                host.link(tap.substring(5));
            } else if (tap.startsWith("form:")) {
                host.form(tap.substring(5));
            } else if (tap.startsWith("push:")) {
                String message = tap.substring(5);
                host.push(message.startsWith("@") ? new String(java.nio.file.Files.readAllBytes(
                        new File(message.substring(1)).toPath()), "UTF-8") : message);
            } else {
                host.tap(tap);
            }
            host.settle(Long.getLong("settle", 1500));
            host.showSurfaces().settle(300);
            show(host, ++step);
        }
    }

    /** The steps of -Dtaps: split at commas, but not within a push message's braces nor a touch's point. */
    private static java.util.List<String> steps(String taps) {
        java.util.List<String> steps = new java.util.ArrayList<String>();
        int depth = 0;
        int from = 0;
        for (int i = 0; i <= taps.length(); i++) {
            char c = i < taps.length() ? taps.charAt(i) : ',';
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
            if (c == ',' && depth == 0) {
                String step = taps.substring(from, i).trim();
                if (step.matches("[0-9.]+|long") && !steps.isEmpty() && steps.get(steps.size() - 1).startsWith("touch:")) {
                    steps.set(steps.size() - 1, steps.get(steps.size() - 1) + "," + step);
                } else {
                    steps.add(step);
                }
                from = i + 1;
            }
        }
        return steps;
    }

    private static void show(AppHost host, int step) {
        System.out.println(host.screen());
        File png = new File(System.getProperty("screens", "target"), "screen-" + step + ".png");
        if (host.savePng(png)) {
            System.out.println("(screen saved to " + png + ")");
        }
    }
}
