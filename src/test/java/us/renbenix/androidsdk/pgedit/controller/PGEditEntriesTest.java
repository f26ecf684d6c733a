package us.renbenix.androidsdk.pgedit.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.lib.camera.lib.parameters.SizeInfo;
import com.renbenix.camera360.photoedit.PictureInfo;
import com.renbenix.camera360.save.processer.PhotoProcesserItem;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import host.AppHost;
import us.renbenix.androidsdk.pgedit.PGEditActivity;
import us.renbenix.androidsdk.pgedit.PGEditActivityTest;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;

/**
 * The editor opened from the gallery's photo page (entry 1) and from the camera's picture preview
 * (entries 2 and 3).
 */
@RunWith(RobolectricTestRunner.class)
public class PGEditEntriesTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    private static AppHost waitForEditor(final AppHost host) {
        assertTrue(host.screen(), host.waitFor(10000, () -> host.top() instanceof PGEditActivity
                && PGEditActivityTest.firstMenu(host).getChildCount() > 0));
        return host;
    }

    private static void edit(AppHost host, firstMenu menu, secondMenu item) {
        host.tap(PGEditActivityTest.item(host, menu)).advance(500);
        host.tap(PGEditActivityTest.item(host, item)).advance(500);
        PGEditActivityTest.apply(host);
    }

    @Test
    public void albumPhotoBecomesAnEntryThenIsEditedInPlace() throws Exception {
        File other = PGEditActivityTest.photo("album.jpg");
        final AppHost host = AppHost.start(new Intent(mApp, GalleryActivity.class));
        Activity gallery = host.top();

        // A photo that is not the app's own becomes a new sandbox entry.
        PGEditCamera360Controller.startEditFromCamera360(other.getPath(), null, null, gallery, false, true, 0);
        waitForEditor(host.idle());
        edit(host, firstMenu.rotateClass, secondMenu.rotateRight);
        host.tap("save_photo");
        assertTrue(host.waitFor(10000, () -> !(host.top() instanceof PGEditActivity)));
        SandBoxSql sandBox = SandBoxSql.getInstance();
        long taken = sandBox.getLastPhotoTakenTime();
        PhotoProcesserItem entry = sandBox.getPhotoProjectForTime(taken);
        String photo = entry.getDestPath();
        Bitmap saved = BitmapFactory.decodeFile(photo);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        String orgPath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.photo_org, taken);
        String sharePath = SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.share, taken);
        assertTrue(new File(orgPath).exists());
        assertTrue(new File(sharePath).exists());

        // The app's own photo is rendered again in place: the file before the edit is kept as
        // <path>.bat and the gallery opens on the photo's page.
        byte[] before = Files.readAllBytes(new File(photo).toPath());
        PGEditCamera360Controller.startEditFromCamera360(photo, orgPath, sharePath, host.top(), true, true, 3);
        waitForEditor(host.idle());
        edit(host, firstMenu.cropClass, secondMenu.crop11);
        host.tap("save_photo");
        assertTrue(host.waitFor(10000, () -> host.top() instanceof GalleryActivity));
        assertEquals(3, host.top().getIntent().getIntExtra(GalleryActivity.KEY_PHOTO_INDEX, -1));
        Bitmap edited = BitmapFactory.decodeFile(photo);
        assertTrue(Math.abs(edited.getWidth() - edited.getHeight()) <= 2);
        assertTrue(java.util.Arrays.equals(before, Files.readAllBytes(new File(photo + ".bat").toPath())));
    }

    private PictureInfo pictureInfo(int mode) {
        PictureInfo info = new PictureInfo();
        info.setTakenTime(System.currentTimeMillis());
        info.setCameraModeIndex(mode);
        info.setPictureType(0);
        info.setRotation(0);
        info.setPicSize(new SizeInfo(300, 200));
        return info;
    }

    private byte[] jpeg(String name) throws Exception {
        return Files.readAllBytes(PGEditActivityTest.photo(name).toPath());
    }

    private Intent previewResult() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (PGEditCamera360PreviewController.IMAGE_EDIT_ACTION.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + PGEditCamera360PreviewController.IMAGE_EDIT_ACTION);
    }

    @Test
    public void previewPictureIsEditedAndSavedAsAnEntry() throws Exception {
        final AppHost host = AppHost.start(new Intent(mApp, GalleryActivity.class));
        byte[] big = jpeg("preview.jpg");
        Bitmap effect = BitmapFactory.decodeByteArray(big, 0, big.length);
        PGEditCamera360PreviewController.startEditFromPreview(host.top(), big, big, effect, pictureInfo(0), "C360_None", 100);
        waitForEditor(host.idle());
        edit(host, firstMenu.rotateClass, secondMenu.rotateLeft);
        host.tap("save_photo");
        assertTrue(host.waitFor(10000, () -> !(host.top() instanceof PGEditActivity)));
        assertEquals("success", previewResult().getStringExtra("result"));
        PhotoProcesserItem entry = SandBoxSql.getInstance().getPhotoProjectForTime(SandBoxSql.getInstance().getLastPhotoTakenTime());
        Bitmap saved = BitmapFactory.decodeFile(entry.getDestPath());
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
    }

    @Test
    public void selfieOpensInTheFaceMenuAndSaves() throws Exception {
        final AppHost host = AppHost.start(new Intent(mApp, GalleryActivity.class));
        byte[] big = jpeg("selfie.jpg");
        PGEditFaceController.startEditFaceFromPreview(host.top(), big, big, pictureInfo(6), "C360_None", 100);
        assertTrue(host.waitFor(10000, () -> host.top() instanceof PGEditActivity
                && host.find("face_confirm").getVisibility() == View.VISIBLE));
        // No face is found: the markers are placed by hand, then Save takes the face edit.
        host.tap("face_confirm").advance(500);
        assertEquals(View.VISIBLE, host.find("second_menus").getVisibility());
        host.tap("face_confirm");
        assertTrue(host.waitFor(10000, () -> !(host.top() instanceof PGEditActivity)));
        assertEquals("success", previewResult().getStringExtra("result"));
        assertNotNull(SandBoxSql.getInstance().getPhotoProjectForTime(SandBoxSql.getInstance().getLastPhotoTakenTime()));
    }
}
