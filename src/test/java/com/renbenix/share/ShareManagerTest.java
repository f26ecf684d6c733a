/*
 * Calls ShareManager's share entry points from a Robolectric activity and checks the intent each
 * one hands to the system, read from the application's shadow. setUp starts the local servers and
 * a fresh phone through ShareTestSupport.phone. tearDown resets the share singletons, so the
 * cached links, bindings and connections of one test don't reach the next. Photos are real JPEGs
 * written to external storage, cloud shares are built from numbered items, and other apps are
 * added to the shadow package manager. Work done on worker threads or against the servers is
 * awaited by idling the main looper until an intent shows up.
 */
package com.renbenix.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ListView;

import com.renbenix.camera360.ui.dialog.BSAlertDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import mineRio.Android.Camera360.activity.CameraRun;

/**
 * The ways ShareManager shares a photo (a ShareInfo from the camera or the gallery) or cloud photos
 * (a CloudShareInfo from the cloud album), each ending where the phone hands it on: the WeChat or QQ
 * app (their SDK stand-ins hand the request on as an intent), the SMS app, another app, or the site
 * share page (see WebSiteShareTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {

    /**
     * mApp's shadow records the activities started; mActivity is the context each share call
     * receives.
     */
    private Application mApp;
    private Activity mActivity;

    @Before
    public void setUp() {
        mApp = ShareTestSupport.phone();
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        ShareTestSupport.reset();
    }

    /**
     * getNextStartedActivity takes the intent off the shadow's queue, so the lambda keeps it in
     * the one-slot array instead of calling again; waitFor idles the main looper between polls and
     * fails after its time limit.
     */
    private Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        ShareTestSupport.waitFor("an activity started", () -> (started[0] = shadowOf(mApp).getNextStartedActivity()) != null);
        return started[0];
    }

    /**
     * A 2000x1500 photo, whose WeChat copy the first test requires to be no more than 120 KB.
     */
    private static ShareInfo photoInfo() throws Exception {
        ShareInfo info = new ShareInfo();
        info.imagePath = ShareTestSupport.photo("DCIM/p1.jpg", 2000, 1500);
        return info;
    }

    /**
     * Items are numbered from 0, so the pids read pid0, pid1 and so on in order, which the wall
     * test compares with the stored pids array.
     */
    private static CloudShareInfo cloudPhotos(int count) {
        CloudShareInfo info = new CloudShareInfo();
        info.imageUrl = "http://cloud.photoapp.example/img/k0.jpg";
        for (int i = 0; i < count; i++) {
            CloudShareInfo.ShareItem item = new CloudShareInfo.ShareItem();
            item.pid = "pid" + i;
            item.key = "k" + i;
            item.w = 800;
            item.h = 600;
            info.getShareItems().add(item);
        }
        return info;
    }

    /** An activity of another app that answers an intent. */
    private static ResolveInfo app(String packageName, String activity) {
        // The package is set on both activityInfo and its applicationInfo, and the activity name
        // joins package and name: app("com.example.store", "Store") gives com.example.store.Store.
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = packageName;
        ri.activityInfo.name = packageName + "." + activity;
        ri.activityInfo.applicationInfo = new ApplicationInfo();
        ri.activityInfo.applicationInfo.packageName = packageName;
        return ri;
    }

    @Test
    public void weChatShareSendsAShrunkCopyWithAThumbnail() throws Exception {
        ShareManager.weChatShare(mActivity, photoInfo());
        Intent sent = nextStarted();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(0, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        String copy = sent.getStringExtra("_wximageobject_imagePath");
        // The copy must sit under the share cache's wxtemp folder, not be the original photo path.
        assertTrue(copy, copy.startsWith(ShareConstants.CACHE_ROOT + "/wxtemp/"));
        assertTrue(new File(copy).length() <= 120 * 1024);
        // The thumbnail travels as encoded bytes, and its longer side must be exactly 150 pixels.
        byte[] thumb = sent.getByteArrayExtra("_wxobject_thumbdata");
        Bitmap t = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        assertEquals(150, Math.max(t.getWidth(), t.getHeight()));
    }

    @Test
    public void aSoundPhotoIsUploadedWithItsSoundAndSentAsALinkOnce() throws Exception {
        // soundInfo names the sandbox folder, not the mp3, so the share must find sound.mp3 inside
        // the folder itself.
        File sandbox = new File(mApp.getExternalFilesDir(null), "sandbox/s1");
        sandbox.mkdirs();
        Files.write(new File(sandbox, "sound.mp3").toPath(), "ID3 a short recording".getBytes("UTF-8"));
        ShareInfo info = photoInfo();
        String photo = info.imagePath;
        info.soundInfo = new JSONObject().put("path", sandbox.getPath()).put("sampleRate", 16000).toString();

        ShareManager.weChatShare(mActivity, info);
        Intent sent = nextStarted();
        String link = sent.getStringExtra("_wxwebpageobject_webpageUrl");
        assertTrue(link, link.startsWith("http://imgproc.example/view/"));
        // The uploaded file is named after the link's last path segment. ISO-8859-1 maps every
        // byte to one char, so the recording text can be found even inside a binary body.
        byte[] uploaded = Files.readAllBytes(new File(System.getProperty("local.servers.dir"),
                "share/sound/" + link.substring(link.lastIndexOf('/') + 1)).toPath());
        assertTrue(new String(uploaded, "ISO-8859-1").contains("ID3 a short recording"));

        // the same photo again: the upload is found in the share cache
        ShareInfo again = new ShareInfo();
        again.imagePath = photo;
        again.soundInfo = info.soundInfo;
        ShareManager.weChatFriendsShare(mActivity, again);
        assertEquals(link, nextStarted().getStringExtra("_wxwebpageobject_webpageUrl"));
        // One file in share/sound shows the second share reused the cached link instead of
        // uploading again.
        assertEquals(1, new File(System.getProperty("local.servers.dir"), "share/sound").list().length);
    }

    @Test
    public void cloudQqShareSendsThePhotoWallLink() throws Exception {
        // Two items make the wall hold pid0 and pid1. The wall id is the last segment of targetUrl
        // and keys the walls state file.
        ShareManager.qqShare(mActivity, cloudPhotos(2));
        Intent sent = nextStarted();
        String wall = sent.getStringExtra("targetUrl");
        assertTrue(wall, wall.startsWith(ShareConstants.HOST_CLOUD + "/wall/"));
        JSONObject stored = ShareTestSupport.server("walls").getJSONObject(wall.substring(wall.lastIndexOf('/') + 1));
        assertEquals("[\"pid0\",\"pid1\"]", stored.getJSONArray("pids").toString());
        // sites is stored as a string holding a JSON array, so it is parsed again before its first
        // entry is read.
        assertEquals("qzone", new org.json.JSONArray(stored.getString("sites")).getString(0));
    }

    @Test
    public void otherShareOffersTheAppsThatTakeAPhoto() throws Exception {
        ShareInfo info = new ShareInfo();
        // imageBitmap is set instead of imagePath, yet the started intent's stream must point at
        // NORMAL_SHARE_FILE_PATH.
        info.imageBitmap = BitmapFactory.decodeFile(ShareTestSupport.photo("DCIM/p3.jpg", 320, 240));
        info.uiContent = "Look";

        ShareManager.otherShare(mActivity, info);
        ListView list = ((BSAlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The dialog must list exactly one app. Clicking its row with the adapter's own view
        // starts that app's share activity by explicit component.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent sent = shadowOf(mApp).getNextStartedActivity();
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.ShareActivity"), sent.getComponent());
        assertEquals(Uri.fromFile(new File(ShareConstants.NORMAL_SHARE_FILE_PATH)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The phone has QQ, WeChat and an app that takes images: the camera's photo goes to each, outside the app. */
    @Test
    public void aPhotoFromTheCameraGoesToQqWeChatAndAnotherApp() {
        // close runs in finally so a failed assertion still shuts the camera run down.
        CameraRun run = CameraRun.start();
        try {
            run.press("shutter_btn");
            // the preview takes no tap while it is being made
            ShareTestSupport.waitFor(run.host, "the preview", () -> run.host.find("picture_preview_toolbar").isShown()
                    && !run.host.find("common_progress_bar").isShown() && !run.host.find("common_progress_bar_with_background").isShown());
            // Each pair is the label tapped in the share panel and the package the outgoing intent
            // must name; Other apps also needs the Notes tap in its chooser.
            String[][] targets = {{"QQ", "com.tencent.mobileqq"}, {"WeChat", "com.tencent.mm"}, {"Other apps", "org.example.notes"}};
            for (int i = 0; i < targets.length; i++) {
                run.host.tap("btn_effect_share");
                run.host.tapText(targets[i][0]);
                if (i == 2) {
                    run.host.tapText("Notes");
                }
                final int sent = i + 1;
                // outside collects intents that left the app in order, so after the i-th share its
                // size is i + 1 and the new intent sits at index i.
                ShareTestSupport.waitFor(run.host, targets[i][0], () -> run.host.outside.size() == sent);
                Intent intent = run.host.outside.get(i);
                // An intent may name a full component or only a package, so the package is read
                // from whichever is set.
                assertEquals(targets[i][1], intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage());
                // Back returns to the preview so the share button can be tapped for the next
                // target.
                run.host.back();
            }
        } finally {
            run.close();
        }
    }

    @Test
    public void beeTalkShareFollowsTheInstalledVersion() throws Exception {
        // Without BeeTalk installed, the share must open this market page; the store app added
        // here lets the shadow resolve that intent.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.beetalk"));
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(market, app("com.example.store", "Store"));
        ShareManager.shareToBeeTalkChat(mActivity, photoInfo());
        assertEquals(market.getData(), shadowOf(mApp).getNextStartedActivity().getData());

        // At version 215 the chat share opens the chat selection activity while the Buzz share
        // only shows the install-version toast; at 300 the Buzz share starts the SHARE_IMAGE_BUZZ
        // action.
        ShareTestSupport.install("com.beetalk", 215);
        ShareManager.shareToBeeTalkChat(mActivity, photoInfo());
        assertEquals("com.beetalk.ui.view.chat.selection.BTChatSelectionActivity",
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        ShareManager.shareToBeeTalkBuzz(mActivity, photoInfo());
        assertEquals(mApp.getString(mineRio.Android.Camera360.R.string.share_beetalk_install_version), ShadowToast.getTextOfLatestToast());

        ShareTestSupport.install("com.beetalk", 300);
        ShareManager.shareToBeeTalkBuzz(mActivity, photoInfo());
        assertEquals("com.beetalk.SHARE_IMAGE_BUZZ", shadowOf(mApp).getNextStartedActivity().getAction());
    }
}
