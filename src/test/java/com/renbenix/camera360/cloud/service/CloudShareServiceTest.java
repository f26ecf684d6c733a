package com.renbenix.camera360.cloud.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.camera360.cloud.CloudServiceManager;
import com.renbenix.camera360.cloud.CloudUploadStatusManager;
import com.renbenix.album.activities.CloudTaskActivity;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.login.model.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import host.AppHost;

import org.renbenix.cloudshare.support.HelperConsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo the camera saved is queued, and the upload service sends it to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudShareServiceTest {

    private Context mContext;
    private AppHost mHost;
    private final java.util.List<File> mPhotos = new java.util.ArrayList<File>();

    @Before
    public void setUp() {
        mContext = RuntimeEnvironment.getApplication();
        // the phone is on Wi-Fi
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * The upload stops, the screens close and the photos go: the upload database and the scanned
     * folders outlive a test in this JVM, and no upload of this test may run on into another test.
     */
    @After
    public void tearDown() {
        if (mHost != null) {
            CloudServiceManager.stopCloudUpload(mContext);
            mHost.settle(500);
            for (android.app.Activity a : mHost.stack()) {
                a.finish();
            }
            mHost.idle();
        }
        for (File photo : mPhotos) {
            photo.delete();
        }
    }

    /**
     * A photo as the camera saves it: the file, its row in the camera's photo table, and its
     * place in the upload list, as the save strategies leave them.
     */
    private String takePhoto(int color) throws Exception {
        long taken = System.currentTimeMillis();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        File photo = new File(dir, "C360_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS", Locale.ENGLISH)
                .format(new Date(taken)) + ".jpg");
        mPhotos.add(photo);
        FileOutputStream out = new FileOutputStream(photo);
        out.write(CloudTestSupport.jpeg(80, 60, color));
        out.close();
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(C360Photo.TOKEN_MILLIS, taken);
        row.put(C360Photo.SAVE_PATH, photo.getPath());
        mContext.getContentResolver().insert(C360Photo.CONTENT_URI, row);
        CloudShareService.CSS_addUploadData(photo.getPath(), "100", taken / 1000,
                HelperConsole.getCRC32forFile(photo.getPath()), "phone", "normal",
                new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(taken)), mContext);
        return photo.getPath();
    }

    /** The photo (by its checksum) on the user's cloud timeline, or null. */
    private static JSONObject cloudPhoto(User.Info me, String path) {
        String crc32 = Long.toHexString(HelperConsole.getCRC32forFile(path)).toUpperCase(Locale.ENGLISH);
        try {
            JSONArray albums = CloudTestSupport.timeline(me).getJSONObject("data").getJSONArray("albums");
            for (int i = 0; i < albums.length(); i++) {
                JSONArray pictures = albums.getJSONObject(i).getJSONArray("pictures");
                for (int j = 0; j < pictures.length(); j++) {
                    if (crc32.equals(pictures.getJSONObject(j).getString("crc32"))) {
                        return pictures.getJSONObject(j);
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static int lastStatus() {
        Intent last = null;
        // a copy, taken under the list's lock: the upload's threads add to it meanwhile
        for (Intent i : new java.util.ArrayList<Intent>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (CloudUploadStatusManager.ACTION_BROADCAST_STATUS_CHANGED.equals(i.getAction())) {
                last = i;
            }
        }
        return last == null ? -1 : last.getIntExtra(CloudUploadStatusManager.TRANSFER_STATUS_PARAM, -1);
    }

    /** A photo taken with the camera from the program's start is queued and goes up to the cloud. */
    @Test
    public void takenPhotoIsUploadedAndOnTheTimeline() throws Exception {
        User.Info me = CloudTestSupport.login();
        HelperConsole.enableCurrentAutoUpload(mContext);
        mineRio.Android.Camera360.activity.CameraRun run = mineRio.Android.Camera360.activity.CameraRun.start();
        mHost = run.host;
        File folder = new File(com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel.instance()
                .getPictureSavePath());
        java.util.List<String> before = folder.exists() ? java.util.Arrays.asList(folder.list()) : new java.util.ArrayList<String>();
        run.press("shutter_btn");
        run.host.settle(500);
        run.host.tap("btn_save");
        File[] saved = new File[1];
        assertTrue(run.host.screen(), run.host.waitFor(30000, () -> {
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".jpg") && !before.contains(name));
            return files != null && files.length > 0 && (saved[0] = files[0]) != null;
        }));
        mPhotos.add(saved[0]);

        CloudServiceManager.startCloudUpload(mContext);
        assertTrue(run.host.waitFor(20000, () -> lastStatus() == CloudUploadStatusManager.STATUS_UPLOAD_SUCCESS));
        assertTrue(cloudPhoto(me, saved[0].getPath()) != null);
    }

    /**
     * The five-minute alarm's broadcast starts the upload; a photo above the online size limit
     * goes up shrunk to it, keeping its proportions.
     */
    @Test
    public void alarmUploadsALargePhotoShrunk() throws Exception {
        User.Info me = CloudTestSupport.login();
        mContext.getSharedPreferences("umeng_online_config", Context.MODE_PRIVATE).edit()
                .putString("upload_pic_size", "1200").commit();
        HelperConsole.enableCurrentAutoUpload(mContext);
        String photo = takePhoto(0xff802040);

        AppHost host = mHost = AppHost.start(new Intent(mContext, CloudTaskActivity.class));
        mContext.sendBroadcast(new Intent(CloudShareServiceReceiver.UPLOAD_TIME).setPackage(mContext.getPackageName()));
        assertTrue(host.waitFor(20000, () -> cloudPhoto(me, photo) != null));
        JSONObject pic = cloudPhoto(me, photo);
        assertEquals(40, pic.getInt("w"));
        assertEquals(30, pic.getInt("h"));
    }

    /** "Charging only": off its charger the phone uploads nothing; plugged in again, the photo goes up. */
    @Test
    public void chargingOnlyWaitsForTheCharger() throws Exception {
        User.Info me = CloudTestSupport.login();
        org.renbenix.cloudshare.support.SharedPreferencesSettings.setPreferencesForUploadSetting(mContext, "", true, true);
        String photo = takePhoto(0xff208040);

        AppHost host = mHost = AppHost.start(new Intent(mContext, CloudTaskActivity.class));
        Intent charger = mContext.registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        mContext.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS, android.os.BatteryManager.BATTERY_STATUS_DISCHARGING));
        CloudServiceManager.startCloudUpload(mContext);
        host.idle();
        assertTrue(host.service(CloudShareService.class) == null);

        mContext.sendStickyBroadcast(charger);
        mContext.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED).setPackage(mContext.getPackageName()));
        assertTrue(host.waitFor(20000, () -> cloudPhoto(me, photo) != null));
    }

    /** The server no longer takes the login (422): the upload stops and the user is logged out. */
    @Test
    public void staleLoginIsLoggedOut() throws Exception {
        User.Info me = CloudTestSupport.login();
        String token = me.token;
        me.token = "stale" + token;
        new User(mContext, me).save();
        HelperConsole.enableCurrentAutoUpload(mContext);
        String photo = takePhoto(0xff804020);

        AppHost host = mHost = AppHost.start(new Intent(mContext, CloudTaskActivity.class));
        CloudServiceManager.startCloudUpload(mContext);
        assertTrue(host.waitFor(20000, () -> !User.create(mContext).isLogin()));
        me.token = token;
        assertTrue(cloudPhoto(me, photo) == null);
    }
}
