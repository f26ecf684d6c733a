/*
 * Helpers that act on the cloud side of a test, outside the app: registering a new account and
 * saving it as the phone's signed-in user, posting photos straight to the cloud server, reading
 * its timeline, deleting photos there, and counting rows of the album provider's tables. Requests
 * go over plain HttpURLConnection and their answers are read as JSON objects. login should come
 * first, because uploaded, timeline, newestId and deletedElsewhere all take the User.Info it
 * returns. login and post call LocalServers.start themselves.
 */
package com.renbenix.album;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.renbenix.camera360.login.model.LoginConfig;
import com.renbenix.camera360.login.model.User;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Random;
import java.util.zip.CRC32;

import host.LocalServers;

/**
 * What the cloud tests do as the user and as the outside world: an account signed in on the
 * phone, photos that an earlier upload left on the cloud server, JPEGs to take.
 */
public final class CloudTestSupport {
    public static final String UPLOAD_URL = "https://cloudapi.example/upload";
    /**
     * Unseeded, so every run gets fresh account emails and multipart boundaries.
     */
    private static final Random RANDOM = new Random();

    private CloudTestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A new account on the account server, signed in on a phone with its SD card in. */
    public static User.Info login() throws Exception {
        LocalServers.start();
        // Marks external storage as mounted before the account is saved.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // A random non-negative long written in base 36 makes each call register a different
        // address, so repeated tests do not meet an existing account.
        String email = "c" + Long.toString(Math.abs(RANDOM.nextLong()), 36) + "@example.com";
        // The password is sent as the hex MD5 of its own hex MD5; the answer's data object carries
        // the userId and the token.
        JSONObject data = post(LoginConfig.HOST + "/api/user/register",
                "email=" + URLEncoder.encode(email, "UTF-8") + "&password=" + md5(md5("secret1"))).getJSONObject("data");
        User.Info info = new User.Info();
        info.userId = data.getString("userId");
        info.token = data.getString("token");
        info.email = email;
        info.loginmode = "email";
        // Saving through the app's own User model is what signs this account in on the phone.
        new User(app(), info).save();
        return info;
    }

    /** A photo put on the cloud server, as an earlier upload from another phone would have. */
    public static void uploaded(User.Info info, int color, long takenMillis) throws Exception {
        // A 64x48 solid-colour JPEG, matching the width and height sent in params.
        byte[] jpeg = jpeg(64, 48, color);
        // The CRC32 of the exact JPEG bytes is sent as upper-case hex without leading zeros;
        // 0x0A1B2C3D, for example, becomes "A1B2C3D".
        CRC32 crc = new CRC32();
        crc.update(jpeg);
        String params = "userid=" + info.userId + "&signature=" + info.token + "&width=64&height=48&type=100"
                + "&crc32=" + Long.toHexString(crc.getValue()).toUpperCase() + "&photoDateTime=" + takenMillis;
        String boundary = "cloudtest" + RANDOM.nextInt(100000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Builds a multipart body with a params part holding the form fields and a file part
        // holding the JPEG, each part opened by "--" plus the boundary, the whole closed by the
        // boundary followed by "--", lines ending in CRLF.
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"params\"\r\n\r\n" + params
                + "\r\n--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(jpeg);
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = c.getOutputStream();
        out.write(body.toByteArray());
        out.close();
        JSONObject answer = new JSONObject(read(c.getInputStream()));
        // The answer carries its own status field, and anything but 200 fails the calling test.
        if (answer.getInt("status") != 200) {
            throw new AssertionError("upload refused: " + answer);
        }
    }

    /** The first page of the user's timeline, as the server has it. */
    public static JSONObject timeline(User.Info info) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://cloud.photoapp.example/v2/page/timeline?userId="
                + info.userId + "&localkey=" + info.token).openConnection();
        return new JSONObject(read(c.getInputStream()));
    }

    /** Deletes the user's photos on the server, as another phone would. */
    public static void deletedElsewhere(User.Info info, String ids) throws Exception {
        post("http://cloud.photoapp.example/mobile/picture/delete",
                "userId=" + info.userId + "&localkey=" + info.token + "&ids=" + ids);
    }

    /** The rows of a table of the cloud album's provider. */
    public static int rows(android.net.Uri table) {
        android.database.Cursor c = app().getContentResolver().query(table, new String[] {"count(*)"}, null, null, null);
        try {
            // count(*) yields one row with one column, which holds the number of rows in the
            // table.
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }

    /** The id of the user's newest photo on the server. */
    public static String newestId(User.Info info) throws Exception {
        // Takes the first picture of the first album on the timeline's first page.
        return timeline(info).getJSONObject("data").getJSONArray("albums")
                .getJSONObject(0).getJSONArray("pictures").getJSONObject(0).getString("id");
    }

    public static byte[] jpeg(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG compression at quality 90 into memory.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    public static JSONObject post(String url, String form) throws Exception {
        LocalServers.start();
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes(StandardCharsets.UTF_8));
        out.close();
        return new JSONObject(read(c.getInputStream()));
    }

    public static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // read returns -1 at the end of the stream, so the loop stops on any value that is not
        // positive.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Gives lower-case hex with two digits per byte, so the result is always 32 characters long.
     */
    public static String md5(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
            // %02x keeps the leading zero, so byte 0x0a becomes "0a" rather than "a".
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
