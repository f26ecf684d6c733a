package com.renbenix.camera360.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renbenix.album.views.GLBaseView;
import com.renbenix.android.mp3recvoice.RecMicToMp3;
import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.adapter.GAdapter;
import com.renbenix.camera360.camera.activity.OptionsAlbum;
import com.renbenix.camera360.camera.businessPrefSetting.CameraBusinessSettingModel;
import com.renbenix.camera360.camera.model.plugin.CameraModeTable;
import com.renbenix.camera360.gallery.data.C360Album;
import com.renbenix.camera360.gallery.data.MediaSet;
import com.renbenix.camera360.gallery.data.Path;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.photochoice.C360PhotoChoiceActivity;
import com.renbenix.camera360.gallery.photochoice.C360PhotoChoicePage;
import com.renbenix.camera360.gallery.photochoice.PhotoChoiceActivity;
import com.renbenix.camera360.gallery.temps.SandBox;
import com.renbenix.camera360.gallery.ui.AlbumActionBar;
import com.renbenix.camera360.gallery.ui.AlbumSlotRenderer;
import com.renbenix.camera360.gallery.ui.GLRootView;
import com.renbenix.camera360.gallery.ui.SlotView;
import com.renbenix.camera360.login.PGLoginHomeActivity;
import com.renbenix.camera360.nearbytransfer.NbtfActiviy;
import com.renbenix.camera360.nearbytransfer.receiver.NbtfReceiverActivity;
import com.renbenix.camera360.nearbytransfer.sender.NbtfSendActivity;
import com.renbenix.camera360.puzzle.PuzzleMainActivity;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.activity.CameraRun;
import us.renbenix.androidsdk.pgedit.PGEditActivity;

/**
 * The gallery's jobs as a user runs them. GL draws nothing here: what a page shows is read from
 * its state (the page on top, the slots laid out, the bars and dialogs), and taps on the photos go
 * through the GL root's touch path to the slot under them, as on a phone.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    private AppHost mHost;

    @Before
    public void setUp() {
        clearPhotos();
    }

    @After
    public void tearDown() {
        if (mHost != null) {
            for (Activity a : mHost.stack()) {
                a.finish();
            }
            mHost.idle();
        }
        // the sandbox database and the settings outlive a test
        clearPhotos();
        CameraBusinessSettingModel.instance().setHideAlbumList("");
        CameraBusinessSettingModel.instance().setCameraMode(CameraModeTable.CAMERA_MODE_EFFECT);
        CameraBusinessSettingModel.instance().commitAllChange();
    }

    private static void clearPhotos() {
        RuntimeEnvironment.getApplication().getContentResolver().delete(C360Photo.CONTENT_URI, null, null);
        try {
            SandBoxSql.getInstance().delete("videoInfo", null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A photo of this app: its file in the camera folder and its sandbox row, as the save part writes. */
    private static File photo(String name, long taken, int w, int h) throws Exception {
        return photo(name, taken, w, h, new ContentValues());
    }

    private static File photo(String name, long taken, int w, int h, ContentValues v) throws Exception {
        File f = jpeg(new File(GAdapter.getSystemPhotoPath()), name, w, h);
        v.put(C360Photo.TOKEN_MILLIS, taken);
        v.put(C360Photo.SAVE_PATH, f.getPath());
        v.put(C360Photo.WIDTH, w);
        v.put(C360Photo.HEIGHT, h);
        v.put(C360Photo.PROJECT_STATE, "finished");
        RuntimeEnvironment.getApplication().getContentResolver().insert(C360Photo.CONTENT_URI, v);
        return f;
    }

    /** A photo of another app: a file in a folder of its own and its media store row. */
    private static File otherPhoto(String folder, String name, long taken) throws Exception {
        return mediaRow(jpeg(new File(Environment.getExternalStorageDirectory(), folder), name, 80, 60), taken);
    }

    private static File mediaRow(File f, long taken) {
        AppHost.boot();
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, f.getPath());
        v.put(MediaStore.Images.Media.DATE_TAKEN, taken);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        return f;
    }

    private static File jpeg(File dir, String name, int w, int h) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(f);
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // the first decode of the native graphics runs on the main thread (see the host's notes)
        BitmapFactory.decodeFile(f.getPath());
        return f;
    }

    private AppHost openGallery() {
        mHost = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        mHost.settle(500);
        return mHost;
    }

    private StateManager states() {
        return ((RootActivity) mHost.top()).getStateManager();
    }

    private ActivityState topState() {
        return states().getTopState();
    }

    private GLRootView glRoot() {
        return (GLRootView) mHost.find("gl_root_view");
    }

    private static SlotView slotView(GLBaseView v) {
        if (v instanceof SlotView) return (SlotView) v;
        for (int i = 0; i < v.getComponentCount(); i++) {
            SlotView s = slotView(v.getComponent(i));
            if (s != null) return s;
        }
        return null;
    }

    private SlotView slots() {
        return slotView(glRoot().getContentPane());
    }

    /** The page's items load on a worker thread: waits until its slots are laid out. */
    private void waitForSlots(int count) {
        assertTrue(mHost.waitFor(20000, () -> slots() != null && slots().getSlotCount() == count));
    }

    /** A picker page's thumbnails load on worker threads; a pick counts once its thumbnail shows. */
    private void waitForThumbnails(int count) throws Exception {
        java.lang.reflect.Field field = C360PhotoChoicePage.class.getDeclaredField("mAlbumSlotRenderer");
        field.setAccessible(true);
        AlbumSlotRenderer renderer = (AlbumSlotRenderer) field.get(topState());
        assertTrue(mHost.waitFor(20000, () -> {
            for (int i = 0; i < count; i++) {
                if (renderer.copyThumbnail(i) == null) return false;
            }
            return true;
        }));
    }

    /** A finger on the GL root at (x, y): a tap, or a long press held past the long-press time. */
    private void touch(float x, float y, boolean longPress) {
        int[] at = new int[2];
        glRoot().getLocationInWindow(at);
        mHost.touch(at[0] + x, at[1] + y, longPress);
        // the pages open what was tapped after the press animation (180 ms); the next tap comes
        // after the double-tap time, as a user's does
        mHost.advance(400);
    }

    private void pressSlot(int index, boolean longPress) {
        GLBaseView pane = glRoot().getContentPane();
        SlotView slots = slotView(pane);
        Rect b = new Rect();
        pane.getBoundsOf(slots, b);
        Rect r = slots.getSlotRect(index);
        touch(b.left + r.centerX(), b.top + r.centerY() - slots.getScrollY(), longPress);
    }

    private static Cursor photoRows(String column) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(C360Photo.CONTENT_URI,
                new String[] {column}, null, null, C360Photo.TOKEN_MILLIS + " DESC");
    }

    private static int photoCount() {
        Cursor c = photoRows(C360Photo.TOKEN_MILLIS);
        int n = c.getCount();
        c.close();
        return n;
    }

    private String text(String idName) {
        return ((TextView) mHost.find(idName)).getText().toString();
    }

    /** The camera's thumbnail opens the gallery on the photo just taken; a tap opens it. */
    @Test
    public void cameraThumbnailOpensTheGalleryOnTheNewPhoto() {
        CameraRun run = CameraRun.start();
        mHost = run.host;
        run.press("shutter_btn");
        mHost.settle(500);
        mHost.tap("btn_save");
        assertTrue(mHost.waitFor(20000, () -> photoCount() == 1));
        mHost.settle(500);
        mHost.tap("thumbnail");
        mHost.settle(500);
        assertTrue(mHost.top() instanceof GalleryActivity);
        assertTrue(topState() instanceof AlbumPage);
        assertEquals(1, slots().getSlotCount());
        assertEquals(View.GONE, mHost.find("empty_view").getVisibility());

        // the cloud album's tip lies over the first row: the user closes it to reach the photo
        mHost.tap("top_tip_cancel");
        pressSlot(0, false);
        PhotoPage page = (PhotoPage) topState();
        Cursor row = photoRows(C360Photo.SAVE_PATH);
        row.moveToFirst();
        assertEquals(row.getString(0), page.getCurrentItem().getPath().getPathId());
        row.close();
        assertTrue(mHost.find("panel_photo_edit_rooter").isShown());

        mHost.back();
        assertTrue(topState() instanceof AlbumPage);
        mHost.back();
        assertTrue(mHost.top() instanceof CameraMainActivity);
    }

    /** The other albums tab lists the media store's folders, one opens as an album; then the tools. */
    @Test
    public void tabsShowOtherAlbumsAndTools() throws Exception {
        // the save part puts this app's photos in the media store too
        mediaRow(photo("mine.jpg", 9000L, 64, 48), 9000L);
        otherPhoto("Pictures/Trip", "t1.jpg", 5000L);
        otherPhoto("Pictures/Trip", "t2.jpg", 6000L);
        otherPhoto("Download", "d1.jpg", 7000L);
        openGallery();
        mHost.tap("gallery_tab_other");
        mHost.settle(500);
        assertTrue(topState() instanceof AlbumSetPage);
        assertEquals("this app's photos are not an other album", 2, slots().getSlotCount());

        // albums come newest first: Download, then Trip
        pressSlot(1, false);
        mHost.settle(500);
        assertTrue(topState() instanceof AlbumPage);
        assertEquals("Trip", text("album_header_title"));
        assertEquals(2, slots().getSlotCount());
        assertTrue(mHost.find("album_header_back").isShown());
        mHost.tap("album_header_back");
        assertTrue(topState() instanceof AlbumSetPage);

        mHost.tap("gallery_tab_tools");
        assertTrue(topState() instanceof ToolsPage);
        assertEquals(1, states().getStateCount());
        assertTrue(mHost.find("album_tools_view").isShown());
        mHost.tap("gallery_tab_c360");
        assertTrue(topState() instanceof AlbumPage);
        assertFalse(mHost.find("album_tools_view").isShown());
    }

    /** The photo page swipes, shares, keeps a description, opens the editor and deletes. */
    @Test
    public void photoPageSwipesSharesDescribesEditsAndDeletes() throws Exception {
        File oldest = photo("a.jpg", 1000000L, 64, 48);
        photo("b.jpg", 2000000L, 64, 48);
        photo("c.jpg", 3000000L, 64, 48);
        openGallery();
        pressSlot(1, false);
        PhotoPage page = (PhotoPage) topState();
        assertEquals(1, page.getCurrentIndex());

        // a swipe to the left shows the next (older) photo
        mHost.swipe("gl_root_view", true);
        assertEquals(2, page.getCurrentIndex());
        assertEquals(oldest.getPath(), page.getCurrentItem().getPath().getPathId());

        mHost.tap("rooter_bar_action_photo_share");
        assertNotNull("the share list shows", mHost.find("share_item_container"));
        mHost.tapText("Cancel");

        // a long press shows the info dialog; its description is kept in the row
        touch(100, 200, true);
        assertEquals("Size: 64 x 48", text("picture_dimension"));
        ((EditText) mHost.find("picture_name_content")).setText("Sunset");
        mHost.tap("album_info_ok_btn");
        Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(C360Photo.CONTENT_URI,
                new String[] {C360Photo.EFFECT_APPENDIX}, C360Photo.TOKEN_MILLIS + " = 1000000", null, null);
        row.moveToFirst();
        assertTrue(row.getString(0), row.getString(0).contains("\"Sunset\""));
        row.close();
        touch(100, 200, true);
        assertEquals("the kept description shows again", "Sunset", text("picture_name_content"));
        mHost.tap("album_info_ok_btn");

        mHost.tap("rooter_bar_action_photo_effect");
        mHost.settle(300);
        assertTrue(String.valueOf(mHost.top()), mHost.top() instanceof PGEditActivity);
        mHost.back();
        mHost.settle(300);
        assertTrue(mHost.top() instanceof GalleryActivity);
        assertTrue(topState() instanceof PhotoPage);

        mHost.tap("rooter_bar_single_delete");
        mHost.tapText("Delete");
        assertFalse(oldest.exists());
        assertEquals(2, photoCount());
        assertEquals(1, ((PhotoPage) topState()).getCurrentIndex());
    }

    /** A sound picture plays its audio when shown; the gramophone stops it. */
    @Test
    public void soundPicturePlaysItsAudio() throws Exception {
        long taken = 5000000L;
        File mp3 = new File(SandBox.getMp3Path(taken));
        mp3.getParentFile().mkdirs();
        // ten seconds of sound, encoded as the sound mode encodes it
        File pcm = new File(mp3.getParentFile(), "sound.pcm");
        java.nio.file.Files.write(pcm.toPath(), new byte[10 * 2 * 22050]);
        FileOutputStream out = new FileOutputStream(mp3);
        for (byte[] frames : RecMicToMp3.getInstance().encodePcmFileToMp3(pcm.getPath(), 22050,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)) {
            out.write(frames);
        }
        out.close();
        ContentValues v = new ContentValues();
        v.put("exif", "{\"path\":\"" + mp3.getPath() + "\",\"time\":3000}");
        photo("s.jpg", taken, 64, 48, v);
        openGallery();
        pressSlot(0, false);
        assertTrue(topState() instanceof PhotoPage);
        View gramophone = mHost.find("big_picture_gramophone");
        assertTrue(gramophone.isShown());
        Drawable playing = ((ImageView) gramophone).getDrawable();
        assertTrue("the record turns while the sound plays", ((AnimationDrawable) playing).isRunning());
        assertEquals(RecMicToMp3.Mp3PlayerState.STARTED, RecMicToMp3.getInstance().getMp3PlayerState());
        mHost.tap(gramophone);
        assertFalse(((AnimationDrawable) playing).isRunning());
    }

    /** A video's page hands the video to the system's player on a tap. */
    @Test
    public void videoPagePlaysTheVideo() throws Exception {
        long taken = 6000000L;
        File video = new File(GAdapter.getSystemPhotoPath(), "v.mp4");
        ContentValues v = new ContentValues();
        v.put(C360Photo.CAMERA_MODE, 14);
        photo("v.jpg", taken, 64, 48, v);
        new FileOutputStream(video).close();
        ContentValues info = new ContentValues();
        info.put("tokenMillis", taken);
        info.put("videofilepath", video.getPath());
        SandBoxSql.getInstance().insert("videoInfo", null, info);
        AppHost.boot();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Video.Media.DATA, video.getPath());
        row.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
        openGallery();
        pressSlot(0, false);
        assertTrue(topState() instanceof PhotoPage);
        assertFalse("a video has no share button", mHost.find("rooter_bar_action_photo_share").isShown());
        touch(100, 200, false);
        Intent play = mHost.outside.get(mHost.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(uri.getLastPathSegment(), play.getData().getLastPathSegment());
    }

    /** This app's album: one section a day, newest first, with a year header where an earlier year starts. */
    @Test
    public void c360AlbumSortsPhotosIntoDaysAndYears() throws Exception {
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 12);
        long today = day.getTimeInMillis();
        photo("a.jpg", today, 64, 48);
        photo("b.jpg", today - 1000, 64, 48);
        day.add(Calendar.YEAR, -1);
        photo("c.jpg", day.getTimeInMillis(), 64, 48);
        C360Album album = new C360Album(
                (PgCameraApplication) RuntimeEnvironment.getApplication(),
                new Path(1002, "path-c360"));
        ArrayList<MediaSet.SortTag> tags =
                new ArrayList<MediaSet.SortTag>();
        assertEquals(3, album.analysisSortTags(tags));
        assertEquals(3, tags.size());
        assertEquals(0, tags.get(0).index);
        assertFalse(tags.get(0).isYearTag);
        assertTrue(tags.get(1).isYearTag);
        assertEquals(2, tags.get(1).index);
        assertEquals(2, tags.get(2).index);
        assertEquals(String.valueOf(day.get(Calendar.YEAR)), tags.get(2).time.substring(0, 4));
    }

    /** launchWithPhotoPage (the editor's and the collage's way back) brings the open gallery back on the photo. */
    @Test
    public void launchWithPhotoPageOpensThatPhoto() throws Exception {
        photo("a.jpg", 1000000L, 64, 48);
        File newest = photo("b.jpg", 2000000L, 64, 48);
        openGallery();
        GalleryActivity.launchWithPhotoPage(mHost.top(), 0);
        mHost.settle(300);
        assertEquals(1, mHost.stack().size());
        PhotoPage page = (PhotoPage) topState();
        assertEquals(newest.getPath(), page.getCurrentItem().getPath().getPathId());
        mHost.back();
        assertTrue(topState() instanceof AlbumPage);
    }

    /** Selected photos are deleted; a photo whose file is gone offers the sync that drops its row. */
    @Test
    public void selectedPhotosAreDeletedAndMissingFilesSynced() throws Exception {
        File a = photo("a.jpg", 1000000L, 64, 48);
        File b = photo("b.jpg", 2000000L, 64, 48);
        File c = photo("c.jpg", 3000000L, 64, 48);
        openGallery();
        mHost.tap("album_header_select");
        pressSlot(0, false);
        pressSlot(2, false);
        assertEquals("2 selected", text("album_select_counter"));
        mHost.tap("album_select_delete");
        mHost.tapText("Delete");
        assertTrue(mHost.waitFor(20000, () -> photoCount() == 1));
        mHost.settle(300);
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertTrue("selection ends", mHost.find("album_header_select").isShown());
        assertEquals(1, slots().getSlotCount());

        assertTrue(b.delete());
        pressSlot(0, false);
        assertTrue(topState() instanceof AlbumPage);
        mHost.tapText("OK");
        mHost.settle(500);
        mHost.tapText("Sync");
        assertTrue(mHost.waitFor(20000, () -> photoCount() == 0));
        mHost.settle(300);
        assertTrue(mHost.find("empty_view").isShown());
    }

    /** Deleting an album's selected photos keeps another album's photo taken at the same time. */
    @Test
    public void albumDeleteKeepsSameTimePhotoOfAnotherAlbum() throws Exception {
        otherPhoto("Pictures/Trip", "t1.jpg", 5000L);
        otherPhoto("Pictures/Trip", "t2.jpg", 6000L);
        otherPhoto("Download", "d1.jpg", 5000L);
        openGallery();
        mHost.tap("gallery_tab_other");
        mHost.settle(500);
        // albums come newest first: Trip, then Download
        pressSlot(0, false);
        mHost.settle(500);
        assertEquals("Trip", text("album_header_title"));
        mHost.tap("album_header_select");
        pressSlot(0, false);
        pressSlot(1, false);
        assertEquals("2 selected", text("album_select_counter"));
        mHost.tap("album_select_delete");
        mHost.tapText("Delete");
        // the emptied album closes itself and the albums list reloads
        assertTrue(mHost.waitFor(20000, () -> topState() instanceof AlbumSetPage && slots().getSlotCount() < 2));
        mHost.settle(500);
        assertEquals("Download's photo of the same time is kept", 1, slots().getSlotCount());
        pressSlot(0, false);
        mHost.settle(500);
        assertEquals("Download", text("album_header_title"));
        assertEquals(1, slots().getSlotCount());
    }

    /** Hidden albums leave the list and the album settings list them again. */
    @Test
    public void hiddenAlbumsLeaveTheListAndShowInTheSettings() throws Exception {
        otherPhoto("Pictures/Trip", "t1.jpg", 5000L);
        otherPhoto("Download", "d1.jpg", 7000L);
        openGallery();
        mHost.tap("gallery_tab_other");
        mHost.settle(300);
        pressSlot(0, true);
        assertEquals(AlbumActionBar.MODE_ALBUM_SET_SELECT,
                ((RootActivity) mHost.top()).getTopActionBar().getActionBarMode());
        mHost.tap("album_select_hide");
        mHost.settle(500);
        assertEquals(1, slots().getSlotCount());
        assertTrue(CameraBusinessSettingModel.instance().getHideAlbumList().contains("hidelist"));

        mHost.top().startActivity(new Intent(mHost.top(), OptionsAlbum.class));
        mHost.settle(300);
        assertTrue(mHost.top() instanceof OptionsAlbum);
        assertEquals(1, ((ListView) mHost.find("list_goods")).getAdapter().getCount());
    }

    /** The collage tile's picker takes fit photos only, from another album and after a tab switch, and hands them to the collage. */
    @Test
    public void collagePickerRejectsOddPhotosAndStartsTheCollage() throws Exception {
        File fit = photo("fit1.jpg", 1000L, 300, 200);
        photo("long.jpg", 2000L, 900, 200);
        photo("small.jpg", 3000L, 60, 60);
        photo("fit2.jpg", 4000L, 320, 240);
        photo("fit3.jpg", 5000L, 320, 240);
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/Trip");
        otherPhoto("Pictures/Trip", "small.jpg", 5500L);
        File t1 = mediaRow(jpeg(trip, "t1.jpg", 300, 200), 6000L);
        File t2 = mediaRow(jpeg(trip, "t2.jpg", 300, 200), 7000L);
        openGallery();
        mHost.tap("gallery_tab_tools");
        mHost.tap("album_ly_tools_puzzle");
        mHost.settle(300);
        assertTrue(mHost.top() instanceof PhotoChoiceActivity);
        waitForSlots(5);
        // the other albums tab: an album opens and its photos are picked
        mHost.tap("album_photo_choice_other_album");
        waitForSlots(1);
        pressSlot(0, false);
        waitForSlots(3);
        waitForThumbnails(3);
        for (int i = 0; i < 3; i++) {
            pressSlot(i, false);
        }
        assertEquals("2/9", text("tv_album_photo_select_count"));
        // back on this app's photos (newest first): the odd ones are refused, the fit one counts
        mHost.tap("album_photo_choice_c360_album");
        waitForSlots(5);
        for (int i = 2; i < 5; i++) {
            pressSlot(i, false);
        }
        assertEquals("3/9", text("tv_album_photo_select_count"));
        // the collage screen is the collage part's: the start is checked by its intent
        mHost.find("ly_album_photo_select_puzzle").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PuzzleMainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList(t2.getPath(), t1.getPath(), fit.getPath()), started.getStringArrayListExtra("paths"));
        assertTrue(mHost.top().isFinishing());
    }

    /** The first photos of two albums are two picks; unpicking one (on the grid or the strip) keeps the other. */
    @Test
    public void collagePickerKeepsSamePlacePhotosOfTwoAlbums() throws Exception {
        File mine = photo("mine.jpg", 1000L, 300, 200);
        File trip = mediaRow(jpeg(new File(Environment.getExternalStorageDirectory(), "Pictures/Trip"), "t1.jpg", 300, 200), 6000L);
        openGallery();
        mHost.tap("gallery_tab_tools");
        mHost.tap("album_ly_tools_puzzle");
        mHost.settle(300);
        waitForSlots(1);
        waitForThumbnails(1);
        pressSlot(0, false);
        mHost.tap("album_photo_choice_other_album");
        waitForSlots(1);
        pressSlot(0, false);
        waitForSlots(1);
        waitForThumbnails(1);
        pressSlot(0, false);
        assertEquals("2/9", text("tv_album_photo_select_count"));
        pressSlot(0, false);
        assertEquals("1/9", text("tv_album_photo_select_count"));
        pressSlot(0, false);
        mHost.find("iv_album_gv_item_choice_photo_del").performClick(); // the strip's first: mine
        assertEquals("1/9", text("tv_album_photo_select_count"));
        mHost.tap("album_photo_choice_c360_album");
        waitForSlots(1);
        waitForThumbnails(1);
        pressSlot(0, false);
        assertEquals("2/9", text("tv_album_photo_select_count"));
        mHost.find("ly_album_photo_select_puzzle").performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(trip.getPath(), mine.getPath()), started.getStringArrayListExtra("paths"));
    }

    /** The nearby send tile's picker hands the chosen files to the send screen. */
    @Test
    public void nearbyPickerHandsTheChosenFilesToTheSender() throws Exception {
        File a = photo("a.jpg", 1000L, 300, 200);
        File b = photo("b.jpg", 2000L, 300, 200);
        openGallery();
        mHost.tap("gallery_tab_tools");
        mHost.tap("album_ly_tools_nbtf_send");
        mHost.settle(300);
        assertTrue(mHost.top() instanceof C360PhotoChoiceActivity);
        waitForSlots(2);
        pressSlot(0, false);
        pressSlot(1, false);
        mHost.tap("header_bar_sure");
        mHost.settle(300);
        assertTrue(String.valueOf(mHost.top()), mHost.top() instanceof NbtfSendActivity);
        assertTrue(mHost.top().getIntent().getStringArrayListExtra("paths").containsAll(
                Arrays.asList(a.getPath(), b.getPath())));
    }

    /** The cloud tile asks a signed-out user to sign in; the nearby tiles open their screens. */
    @Test
    public void toolTilesReachTheirScreens() {
        openGallery();
        mHost.tap("gallery_tab_tools");
        mHost.tap("album_ly_tools_cloud");
        assertTrue(String.valueOf(mHost.top()), mHost.top() instanceof PGLoginHomeActivity);
        mHost.back();
        mHost.tap("album_ly_tools_nbtf");
        assertTrue(String.valueOf(mHost.top()), mHost.top() instanceof NbtfActiviy);
        mHost.back();
        // the receiver screen starts the nearby radio (the nearby part's): checked by its start
        mHost.find("album_ly_tools_nbtf_receive").performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult receive =
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NbtfReceiverActivity.class.getName(), receive.intent.getComponent().getClassName());
        assertEquals(65, receive.requestCode);
    }

    /** An unmounted card closes the gallery; with no photos the empty view opens the camera. */
    @Test
    public void cardRemovalClosesTheGalleryAndTheEmptyViewOpensTheCamera() throws Exception {
        openGallery();
        assertTrue(mHost.find("empty_view").isShown());
        mHost.tap("enter_camera_icon");
        mHost.settle(300);
        assertTrue(String.valueOf(mHost.top()), mHost.top() instanceof CameraMainActivity);

        openGallery();
        Activity gallery = mHost.top();
        gallery.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        mHost.idle();
        assertTrue(gallery.isFinishing() || gallery.isDestroyed());
    }

    /** A gallery that was stopped and started again still closes when the card is unmounted. */
    @Test
    public void cardRemovalClosesTheGalleryAfterItCameBack() {
        openGallery();
        Activity gallery = mHost.top();
        mHost.tap("gallery_tab_tools");
        mHost.tap("album_ly_tools_nbtf");
        mHost.back();
        assertEquals(gallery, mHost.top());
        gallery.sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///sdcard")));
        mHost.idle();
        assertTrue(gallery.isFinishing() || gallery.isDestroyed());
    }
}
