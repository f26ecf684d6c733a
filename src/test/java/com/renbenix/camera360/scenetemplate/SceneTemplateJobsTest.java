/*
 * Robolectric tests of the camera's scene template grid, its sync with the scene server, and
 * downloading, using and deleting templates. openGrid starts the app with the last sync time
 * cleared, switches to scene mode and opens the grid, which must then show two remote templates
 * and DEFAULT. The tests tap cells through tapItem, find templates by key with find or byKey, and
 * check the chosen template's path and parameters in CameraBusinessSettingModel. One test swaps
 * the model's downloader for a blocking one to control when a download ends, one drives a scene
 * push with no grid open, and one checks file lengths alone. tearDown puts the camera back in
 * effect mode so later tests start there.
 */
package com.renbenix.camera360.scenetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.controller.PGCameraFragment;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import com.renbenix.camera360.push.PushBean;
import com.renbenix.camera360.push.business.scene.PushSceneBean;

import org.robolectric.RuntimeEnvironment;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraRun;

/** The camera's scene grid, synced from the scene server; download, use and delete a template. */
@RunWith(RobolectricTestRunner.class)
public class SceneTemplateJobsTest {

    /**
     * Key of the template that is already complete on the device, so it is used without a
     * download.
     */
    private static final String DEFAULT = "20121218145945";
    private CameraRun mRun;

    @After
    public void tearDown() {
        if (mRun != null) {
            mRun.close();
        }
        // Camera mode lives in the shared settings singleton; it is set back and committed so the
        // next test does not start in scene mode.
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    /** The camera in scene mode, its grid opened after a day without sync, so that it asks the server. */
    private AdapterView<?> openGrid() {
        // A last update time of 0 makes the sync due, so opening the grid asks the server.
        CameraBusinessSettingModel.instance().setLastSceneUpdateTime(0);
        mRun = CameraRun.start();
        ((PGCameraFragment) mRun.camera()).changeMode(CameraModeTable.CAMERA_MODE_SCENE);
        mRun.host.settle(300);
        mRun.host.tap("function_btn");
        final AdapterView<?> grid = (AdapterView<?>) mRun.host.find("list");
        // Up to 20 seconds for the sync to fill the grid with exactly three templates, DEFAULT
        // among them.
        assertTrue("the feed's two templates and the default one",
                mRun.host.waitFor(20000, () -> grid.getCount() == 3 && find(grid, DEFAULT) >= 0));
        return grid;
    }

    @Test
    public void syncDownloadUseAndDeleteATemplate() {
        final AdapterView<?> grid = openGrid();
        AppHost host = mRun.host;
        int at = find(grid, "20130301120000");
        SceneTemplate remote = (SceneTemplate) grid.getItemAtPosition(at);
        // Type 5 before download; such a template is not complete.
        assertEquals(5, remote.getLocationType());
        assertFalse(SceneTemplateUtil.isCompleteSceneTemplate(remote));

        // not on Wi-Fi: the app asks before it downloads
        tapItem(grid, at);
        // Confirms the download in the dialog shown because the device is not on Wi-Fi.
        host.tapText("Go on");
        // Done when the dialog is gone and the template's XML file is on disk.
        assertTrue(host.waitFor(20000, () -> host.find("bs_alert_message") == null
                && new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH, "20130301120000.xml").isFile()));
        host.settle(500);
        String png = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH, "20130301120000.png").getPath();
        assertEquals("the camera uses the downloaded template", png,
                CameraBusinessSettingModel.instance().getLastSceneTemplatePath());
        assertEquals("with its parameters", "type=0;cutscale=508:369;cutdirect=5;pos=126,40,634,40,634,409,126,409;effect=none,0;rotate=1",
                CameraBusinessSettingModel.instance().getLastSceneTemplateParam());
        assertFalse("the grid closes on use", host.find("gv_scene_template").isShown());

        SceneTemplate downloaded = byKey("20130301120000");
        // After the download the same key has type 3 and passes the completeness check.
        assertEquals(3, downloaded.getLocationType());
        assertTrue(SceneTemplateUtil.isCompleteSceneTemplate(downloaded));

        // a complete template is used straight away
        host.tap("function_btn");
        // The grid must show again before its cell is tapped.
        assertTrue(host.waitFor(20000, () -> host.find("gv_scene_template").isShown()));
        tapItem(grid, find(grid, DEFAULT));
        host.idle();
        assertEquals(new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH, DEFAULT + ".png").getPath(),
                CameraBusinessSettingModel.instance().getLastSceneTemplatePath());
        assertEquals("type=0;cutscale=512:371;cutdirect=5;pos=126,40,634,40,634,409,125,409;effect=sketch_class,4;rotate=1",
                CameraBusinessSettingModel.instance().getLastSceneTemplateParam());

        // Deleting removes it from the model's list and its PNG from disk.
        SceneTemplateModel.getInstance().deleteSceneTemplate(downloaded);
        assertNull(byKey("20130301120000"));
        assertFalse(new File(png).exists());

        // pulling the grid syncs with the server: the template is offered again, to download
        host.tap("function_btn");
        host.settle(500);
        View pull = host.find("gv_scene_template");
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 10, moves to 150 and 400, and up at 400: a 390-pixel pull down the middle of
        // the grid.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}}) {
            MotionEvent e = MotionEvent.obtain(t, t, step[0], pull.getWidth() / 2f, step[1], 0);
            pull.dispatchTouchEvent(e);
            e.recycle();
        }
        // The sync brings the key back with type 5, as before the download.
        assertTrue(host.waitFor(20000, () -> byKey("20130301120000") != null));
        assertEquals(5, byKey("20130301120000").getLocationType());
    }

    /** A download cancelled and left running is dropped, even after another template is tapped. */
    @Test
    public void aCancelledDownloadIsNotUsedAfterTheNextTap() throws Exception {
        final AdapterView<?> grid = openGrid();
        AppHost host = mRun.host;
        // go holds every download until released; done counts downloads that have returned.
        final java.util.concurrent.CountDownLatch go = new java.util.concurrent.CountDownLatch(1);
        final java.util.concurrent.atomic.AtomicInteger done = new java.util.concurrent.atomic.AtomicInteger();
        java.lang.reflect.Field f = SceneTemplateModel.class.getDeclaredField("downloader");
        f.setAccessible(true);
        // The model's private downloader field is swapped for one that waits on go, then downloads
        // as normal; an interrupt while waiting returns DOWNLOAD_ERROR.
        f.set(SceneTemplateModel.getInstance(), new HttpDownloader() {
            @Override
            public long downFile(String url, String dir, String filename) {
                try {
                    go.await();
                } catch (InterruptedException e) {
                    return DOWNLOAD_ERROR;
                }
                long len = super.downFile(url, dir, filename);
                done.incrementAndGet();
                return len;
            }
        });

        // the download is cancelled while it runs, then a complete template is used
        tapItem(grid, find(grid, "20130301120000"));
        host.tapText("Go on");
        // Back while the download is held cancels it.
        host.back();
        // DEFAULT needs no download, so this tap uses it at once.
        tapItem(grid, find(grid, DEFAULT));
        host.idle();
        String used = new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH, DEFAULT + ".png").getPath();
        assertEquals(used, CameraBusinessSettingModel.instance().getLastSceneTemplatePath());

        // Releases the held download so it runs to the end after the cancel.
        go.countDown();
        // Waits for two downFile calls to return before checking that the choice did not change.
        assertTrue(host.waitFor(20000, () -> done.get() == 2));
        host.settle(500);
        assertEquals("the cancelled template is not used", used,
                CameraBusinessSettingModel.instance().getLastSceneTemplatePath());
    }

    /** A scene push syncs with no grid open (no listener) and fetches the open templates' covers. */
    @Test
    public void scenePushSyncsWithoutTheGrid() {
        // Starts the local servers and the app without opening the camera, so no grid is shown.
        host.LocalServers.start();
        AppHost.boot();
        // A null listener means nothing on screen hears about the sync.
        SceneTemplateModel.getInstance().registerSceneSyncListener(null);
        PushBean push = PushBean.getPushBean("{\"id\":\"9\",\"type\":\"5\",\"from\":\"20130101 00:00\","
                + "\"show\":\"0\",\"data\":\"{\\\"scene\\\":2}\"}");
        // Handles the push at once; both templates and their covers are checked right after it
        // returns.
        PushSceneBean.notify(RuntimeEnvironment.getApplication(), push, 0);
        for (String key : new String[]{"20130301120000", "20130415093000"}) {
            assertTrue(key, byKey(key) != null);
            assertTrue("cover fetched", new File(SceneTemplateUtil.LOCAL_TEMPLATE_PATH, key + ".jpg").length() > 0);
        }
        // The same push again must make notify return 2.
        assertEquals("nothing new on the next push", 2, PushSceneBean.notify(RuntimeEnvironment.getApplication(), push, 0));
    }

    /** A downloaded template whose file differs from the recorded length is broken: the file goes. */
    @Test
    public void aDownloadedTemplateWithAShortFileIsIncomplete() throws Exception {
        // A fresh temp folder, with 10-byte jpg, png and xml files for one key.
        File dir = java.nio.file.Files.createTempDirectory("scene").toFile();
        SceneTemplate t = new SceneTemplate();
        t.setKey("20140101000000");
        for (String suffix : new String[]{".jpg", ".png", ".xml"}) {
            java.nio.file.Files.write(new File(dir, t.getKey() + suffix).toPath(), new byte[10]);
        }
        t.setSceneJpgFile(new File(dir, t.getKey() + ".jpg").getPath());
        t.setSceneJpgFileLength(10);
        // The PNG's recorded length of 12 differs from its real 10 bytes, while the other two
        // match.
        t.setScenePngFileLength(12);
        t.setSceneXmlFileLength(10);
        t.setLocationType(2);
        // With type 2 the lengths are ignored, so the template counts as complete.
        assertTrue("a local template's lengths are not checked", SceneTemplateUtil.isCompleteSceneTemplate(t));
        t.setLocationType(SceneTemplateUtil.SCENE_TYPE_LOCAL_DOWNLOADED);
        // As a downloaded template the length mismatch makes it incomplete.
        assertFalse(SceneTemplateUtil.isCompleteSceneTemplate(t));
        // The check deletes the PNG whose length differed.
        assertFalse("downloaded again on the next tap", new File(dir, t.getKey() + ".png").exists());
    }

    /**
     * The model's template with that key, or null when none has it.
     */
    private static SceneTemplate byKey(String key) {
        for (SceneTemplate t : SceneTemplateModel.getInstance().getTemplateList()) {
            if (key.equals(t.getKey())) {
                return t;
            }
        }
        return null;
    }

    /**
     * The grid position of the template with that key, or -1 when it is not there.
     */
    private static int find(AdapterView<?> grid, String key) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (key.equals(((SceneTemplate) grid.getItemAtPosition(i)).getKey())) {
                return i;
            }
        }
        return -1;
    }

    /** What a tap on a grid cell does. */
    private static void tapItem(AdapterView<?> grid, int position) {
        // Child views cover only the visible cells, so the child index is the position minus the
        // first visible position.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // Fails if the cell is off screen or hidden, for example when the grid is not open.
        assertTrue("the cell is on the screen", cell.isShown());
        grid.performItemClick(cell, position, grid.getItemIdAtPosition(position));
    }
}
