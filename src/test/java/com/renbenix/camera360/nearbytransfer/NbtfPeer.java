package com.renbenix.camera360.nearbytransfer;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.login.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import host.AppHost;

/**
 * The other phone of the nearby transfer jobs: a second instance of the app, run in a JVM of its
 * own on this machine by NbtfJobsTest (-Dnbtf.peer=receive, send or send-rejected) and used
 * through its screens as its user would; it tells what it sees as lines "NBTF-PEER ...". Also
 * holds the steps that the users of both phones take.
 */
@RunWith(RobolectricTestRunner.class)
public class NbtfPeer {
    static final String SAY = "NBTF-PEER ";
    static final long WAIT_MS = 60000;

    @Test
    public void run() throws Exception {
        String role = System.getProperty("nbtf.peer", "");
        ShadowLog.stream = System.out;
        if (role.equals("receive")) {
            List<String> before = albumPaths();
            AppHost host = openNearbyTransfer("Ben");
            host.tap("ly_nbtf_receive");
            say("hosting");
            check(host.waitFor(WAIT_MS, () -> shownText(host, "wants to send you photos") != null), host, "no sender asked");
            say("asked by " + shownText(host, "wants to send you photos"));
            host.tapText("Accept");
            check(host.waitFor(WAIT_MS, () -> shown(host, "tv_nbtf_receive_success")), host, "nothing received");
            for (String sum : newPhotos(host, before, 2)) {
                say("received " + sum);
            }
            host.tap("btn_nbtf_receive_done");
            check(host.top() instanceof GalleryActivity, host, "the gallery did not open");
            say("done");
        } else if (role.startsWith("send")) {
            for (File photo : takePhotos(2)) {
                say("took " + md5(photo));
            }
            AppHost host = openNearbyTransfer("Ben");
            host.tap("ly_nbtf_send");
            pickPhotos(host, 2);
            check(host.waitFor(WAIT_MS, () -> shown(host, "nbtf_device_picker_item_1")), host, "no receiver found");
            host.tap("nbtf_device_picker_item_1");
            if (role.equals("send-rejected")) {
                check(host.waitFor(WAIT_MS, () -> shownText(host, "The receiver turned you down") != null), host, "no rejection");
                say("rejected");
                host.tapText("OK");
            } else {
                check(host.waitFor(WAIT_MS, () -> shown(host, "tv_nbtf_send_success")), host, "not sent");
                say("sent");
                host.tap("btn_nbtf_send_done");
            }
            say("done");
        }
    }

    static void say(String what) {
        System.out.println(SAY + what);
        System.out.flush();
    }

    static void check(boolean ok, AppHost host, String what) {
        if (!ok) {
            throw new AssertionError(host == null ? what : what + "\n" + host.screen());
        }
    }

    /**
     * Photos as the camera leaves them: small JPEG files of noise (so they go quickly on the link)
     * in DCIM/Camera, each with its row in the app's photo table.
     */
    static List<File> takePhotos(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        Random random = new Random();
        List<File> photos = new ArrayList<File>();
        for (int i = 0; i < count; i++) {
            int[] pixels = new int[32 * 24];
            for (int p = 0; p < pixels.length; p++) {
                pixels[p] = 0xff000000 | random.nextInt(0x1000000);
            }
            Bitmap bitmap = Bitmap.createBitmap(pixels, 32, 24, Bitmap.Config.ARGB_8888);
            // the newest of the album, so they head the picker
            long taken = System.currentTimeMillis() + i;
            File photo = new File(dir, "C360_" + taken + ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            check(BitmapFactory.decodeFile(photo.getPath()) != null, null, "not a photo: " + photo);
            ContentValues row = new ContentValues();
            row.put(C360Photo.TOKEN_MILLIS, taken);
            row.put(C360Photo.SAVE_PATH, photo.getPath());
            row.put(C360Photo.WIDTH, 32);
            row.put(C360Photo.HEIGHT, 24);
            row.put(C360Photo.PROJECT_STATE, "finished");
            app.getContentResolver().insert(C360Photo.CONTENT_URI, row);
            photos.add(photo);
        }
        return photos;
    }

    /**
     * Robolectric's native graphics set up on the main thread (a JPEG written and read back), so
     * that the app's workers are not the first to decode: that first use crashes the JVM now and
     * then when it happens off the main thread.
     */
    private static void warmUpGraphics(File dir) throws Exception {
        File jpeg = new File(dir, "warm-up.jpg");
        FileOutputStream out = new FileOutputStream(jpeg);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        check(BitmapFactory.decodeFile(jpeg.getPath()) != null, null, "no graphics");
        jpeg.delete();
    }

    /** The gallery's tools page, then its nearby transfer entry, the phone's user signed in. */
    static AppHost openNearbyTransfer(String nickname) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        warmUpGraphics(app.getCacheDir());
        User.Info me = new User.Info();
        me.userId = "u-" + nickname;
        me.token = "t-" + nickname;
        me.nickname = nickname;
        me.loginmode = "email";
        new User(app, me).save();
        AppHost host = AppHost.start(new Intent().setClassName(app, GalleryActivity.class.getName()));
        host.tap("gallery_tab_tools");
        host.tap("album_ly_tools_nbtf");
        check(host.top() instanceof NbtfActiviy, host, "nearby transfer did not open");
        return host;
    }

    /**
     * On the photo picker, taps the first photos of the first row (newest first) and confirms.
     */
    static void pickPhotos(AppHost host, int count) {
        View gl = host.find("gl_root_view");
        check(gl != null, host, "no photo picker");
        host.settle(500);
        float dp = gl.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        gl.getLocationInWindow(at);
        View window = host.top().getWindow().getDecorView();
        for (int i = 0; i < count; i++) {
            // a row of four slots about 78dp wide under the day's 32dp header
            tap(window, at[0] + (40 + 80 * i) * dp, at[1] + 72 * dp);
            host.idle();
        }
        check(host.find("header_bar_sure").isEnabled(), host, "no photo picked");
        host.tap("header_bar_sure");
    }

    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(down);
        v.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    static boolean shown(AppHost host, String idName) {
        View v = host.find(idName);
        return v != null && v.isShown();
    }

    /** The shown text that holds these words, or null. */
    static String shownText(AppHost host, String words) {
        for (View root : host.windows()) {
            String text = findText(root, words);
            if (text != null) {
                return text;
            }
        }
        return null;
    }

    private static String findText(View v, String words) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(words)) {
            return ((TextView) v).getText().toString();
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                String found = findText(g.getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The files of the app's photo table. */
    static List<String> albumPaths() {
        List<String> paths = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(C360Photo.CONTENT_URI, new String[] {C360Photo.SAVE_PATH}, null, null, null);
        while (c.moveToNext()) {
            paths.add(c.getString(0));
        }
        c.close();
        return paths;
    }

    /** Waits for this many photos new to the album beside those before; their checksums, sorted. */
    static List<String> newPhotos(AppHost host, List<String> before, int count) throws Exception {
        check(host.waitFor(WAIT_MS, () -> albumPaths().size() >= before.size() + count), host, "the album did not get the photos");
        List<String> sums = new ArrayList<String>();
        for (String path : albumPaths()) {
            if (!before.contains(path)) {
                sums.add(md5(new File(path)));
            }
        }
        Collections.sort(sums);
        return sums;
    }

    static String md5(File file) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            md.update(buffer, 0, n);
        }
        in.close();
        return String.format("%032x", new BigInteger(1, md.digest()));
    }
}
