package us.renbenix.androidsdk.pgedit.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.PhotoPage;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.sandbox.SandBoxConstants.SandBoxPictureType;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.image.Exif;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraMainActivity;
import mineRio.Android.Camera360.activity.CameraRun;
import us.renbenix.androidsdk.pgedit.PGEditActivity;
import us.renbenix.androidsdk.pgedit.PGEditActivityTest;
import us.renbenix.androidsdk.pgedit.PGEditTools;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;

/** The editor opened from the gallery's photo page (entry 1) and from the camera's picture preview (2, 3). */
@RunWith(RobolectricTestRunner.class)
public class PGEditEntriesTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private AppHost mHost;

    /** Each test starts with an empty album (the sandbox database outlives a test). */
    @Before
    @After
    public void tearDown() {
        PGEditActivityTest.close(mHost);
    }

    private static String lastPhoto() throws Exception {
        SandBoxSql sandBox = SandBoxSql.getInstance();
        return sandBox.getPhotoProjectForTime(sandBox.getLastPhotoTakenTime()).getDestPath();
    }

    /** Takes a photo from the start and waits until it is saved. */
    private CameraRun shoot() throws Exception {
        CameraRun run = CameraRun.start();
        mHost = run.host;
        run.press("shutter_btn");
        mHost.settle(500);
        return run;
    }

    private void rotateAndSave(secondMenu turn) {
        assertTrue(mHost.screen(), mHost.waitFor(30000, () -> mHost.top() instanceof PGEditActivity
                && PGEditActivityTest.firstMenu(mHost).getChildCount() > 0));
        mHost.tap(PGEditActivityTest.item(mHost, firstMenu.rotateClass)).advance(500);
        mHost.tap(PGEditActivityTest.item(mHost, turn)).advance(500);
        PGEditActivityTest.apply(mHost);
        mHost.tap("save_photo");
        assertTrue(mHost.waitFor(30000, () -> !(mHost.top() instanceof PGEditActivity)));
    }

    /** The app's own photo, edited from its photo page, is made again in place (kept as .bat). */
    @Test
    public void albumPhotoIsEditedInPlace() throws Exception {
        shoot();
        mHost.tap("btn_save");
        assertTrue(mHost.waitFor(30000, () -> "finished".equals(state())));
        File photo = new File(lastPhoto());
        byte[] before = Files.readAllBytes(photo.toPath());
        Bitmap shot = BitmapFactory.decodeByteArray(before, 0, before.length);
        GalleryActivity.launchWithPhotoPage(mHost.top(), 0);
        mHost.settle(500);
        mHost.tap("rooter_bar_action_photo_effect");
        rotateAndSave(secondMenu.rotateRight);
        // the photo is made again on the editor's engine, then the gallery opens on its page
        assertTrue(mHost.waitFor(30000, () -> new File(photo + ".bat").exists() && mHost.top() instanceof GalleryActivity
                && BitmapFactory.decodeFile(photo.getPath()).getWidth() == shot.getHeight()));
        assertEquals(shot.getWidth(), BitmapFactory.decodeFile(photo.getPath()).getHeight());
        assertEquals(0, mHost.top().getIntent().getIntExtra(GalleryActivity.KEY_PHOTO_INDEX, -1));
        // the gallery that opened the editor is back on the photo's page, no second one over it
        assertEquals(1, mHost.stack().stream().filter(a -> a instanceof GalleryActivity).count());
        assertTrue(((GalleryActivity) mHost.top()).getStateManager().getTopState() instanceof PhotoPage);
        assertArrayEquals(before, Files.readAllBytes(new File(photo + ".bat").toPath()));
    }

    /** The photo made again in place keeps the Exif of the photo taken (read from the .bat backup). */
    @Test
    public void albumPhotoEditedInPlaceKeepsItsExif() throws Exception {
        shoot();
        mHost.tap("btn_save");
        assertTrue(mHost.waitFor(30000, () -> "finished".equals(state())));
        File photo = new File(lastPhoto());
        GalleryActivity.launchWithPhotoPage(mHost.top(), 0);
        mHost.settle(500);
        mHost.tap("rooter_bar_action_photo_effect");
        rotateAndSave(secondMenu.rotateRight);
        assertTrue(mHost.waitFor(30000, () -> new File(photo + ".bat").exists() && mHost.top() instanceof GalleryActivity));
        // the date taken, the maker and the model stay as the backup's Exif has them
        assertArrayEquals(Exif.getExifData(photo + ".bat"), Exif.getExifData(photo.getPath()));
    }

    private static String state() {
        try {
            SandBoxSql sandBox = SandBoxSql.getInstance();
            return sandBox.getPhotoProjectForTime(sandBox.getLastPhotoTakenTime()).getProjectState();
        } catch (Exception e) {
            return null;
        }
    }

    /** A photo of another app becomes a new sandbox entry. */
    @Test
    public void otherPhotoBecomesANewEntry() throws Exception {
        File other = PGEditActivityTest.photo("album.jpg");
        mHost = AppHost.start(new Intent(mApp, GalleryActivity.class));
        PGEditCamera360Controller.startEditFromCamera360(other.getPath(), null, null, mHost.top(), false, true, 0);
        rotateAndSave(secondMenu.rotateRight);
        Bitmap saved = BitmapFactory.decodeFile(lastPhoto());
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    private Intent previewResult() {
        for (Intent i : shadowOf(mApp).getBroadcastIntents()) {
            if (PGEditCamera360PreviewController.IMAGE_EDIT_ACTION.equals(i.getAction())) {
                return i;
            }
        }
        throw new AssertionError("no " + PGEditCamera360PreviewController.IMAGE_EDIT_ACTION);
    }

    /** The camera's picture preview hands the picture to the editor; its save is a new entry. */
    @Test
    public void previewPictureIsEditedAndSaved() throws Exception {
        shoot();
        String before = SandBoxSql.getInstance().getLastPhotoTakenTime() + "";
        mHost.tap("btn_effect_edit");
        rotateAndSave(secondMenu.rotateLeft);
        assertTrue(mHost.top() instanceof CameraMainActivity);
        assertEquals("success", previewResult().getStringExtra("result"));
        assertTrue(mHost.waitFor(30000, () -> "finished".equals(state())));
        assertTrue(!before.equals(SandBoxSql.getInstance().getLastPhotoTakenTime() + ""));
        assertTrue(new File(lastPhoto()).isFile());
    }

    /** A selfie taken at the rotation, handed from the camera's preview to the face editor, its markers confirmed. */
    private void openSelfie(String photo, int rotation) throws Exception {
        mHost = AppHost.start(new Intent(mApp, GalleryActivity.class));
        byte[] big = Files.readAllBytes(PGEditActivityTest.photo(photo).toPath());
        PictureInfo info = new PictureInfo();
        info.setTakenTime(System.currentTimeMillis());
        info.setCameraModeIndex(6);
        info.setRotation(rotation);
        info.setPicSize(new SizeInfo(300, 200));
        PGEditFaceController.startEditFaceFromPreview(mHost.top(), big, big, info, "C360_None", 100);
        assertTrue(mHost.waitFor(30000, () -> mHost.top() instanceof PGEditActivity
                && mHost.find("face_confirm").getVisibility() == View.VISIBLE));
        mHost.tap("face_confirm").advance(500);
    }

    /** A selfie opens in the face menu; with no face found, the hand-placed markers are taken. */
    @Test
    public void selfieOpensInTheFaceMenu() throws Exception {
        openSelfie("selfie.jpg", 0);
        assertEquals(View.VISIBLE, mHost.find("second_menus").getVisibility());
        mHost.tap("face_confirm");
        assertTrue(mHost.waitFor(30000, () -> !(mHost.top() instanceof PGEditActivity)));
        assertEquals("success", previewResult().getStringExtra("result"));
    }

    /** The selfie saved from the face menu keeps the picture as taken (turned by its Exif only) as its original. */
    @Test
    public void selfieKeepsThePictureAsTakenAsItsOriginal() throws Exception {
        openSelfie("upright.jpg", 90);
        mHost.tap("face_confirm");
        assertTrue(mHost.waitFor(30000, () -> !(mHost.top() instanceof PGEditActivity)));
        assertEquals("success", previewResult().getStringExtra("result"));
        String org = SandBoxModel.getSandBoxPath(SandBoxPictureType.photo_org, SandBoxSql.getInstance().getLastPhotoTakenTime());
        assertEquals(300, BitmapFactory.decodeFile(org).getWidth());
        assertEquals(90, PGEditTools.getRotatedDegree(org));
    }
}
