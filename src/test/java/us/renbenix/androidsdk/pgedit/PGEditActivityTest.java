package us.renbenix.androidsdk.pgedit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renbenix.camera360.save.processer.PhotoProcessHost;
import com.renbenix.camera360.scenetemplate.ImageCache;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.lib.util.FileUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import host.AppHost;
import mineRio.Android.Camera360.R;
import us.renbenix.androidsdk.PGImageSDK;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.view.PGEditCompareGLSurfaceView;
import us.renbenix.androidsdk.pgedit.view.PGEditCropView;

/** The editor opened on a file by intent (entry type 0): its steps and the saved output. */
@RunWith(RobolectricTestRunner.class)
public class PGEditActivityTest {

    private static final String EDIT_RET = "com.renbenix.camera360.IMAGE_EDIT_RET";

    private AppHost mHost;

    @After
    public void tearDown() {
        close(mHost);
    }

    /** Ends what the test left open: the activities, the service binding and the effect catalogue. */
    public static void close(AppHost host) {
        if (host != null) {
            for (Activity a : host.stack()) {
                a.finish();
            }
            host.idle();
        }
        PhotoProcessHost.reset();
    }

    /** A 300x200 JPEG: red top left, green top right, blue bottom left, white bottom right. */
    public static File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE, Color.WHITE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * 150, i / 2 * 100, i % 2 * 150 + 150, i / 2 * 100 + 100, paint);
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        return file;
    }

    public static AppHost open(Intent intent) {
        final AppHost host = AppHost.start(intent);
        assertTrue("the menus show", host.waitFor(30000, () -> firstMenu(host).getChildCount() > 0));
        return host;
    }

    public static ViewGroup firstMenu(AppHost host) {
        return (ViewGroup) ((ViewGroup) host.find("first_menus")).getChildAt(0);
    }

    /** Waits until the photo's engine has drawn what it was given: the menus recycle the bitmaps they hand it. */
    public static void drawn(AppHost host) {
        final View gl = ((PGEditCompareGLSurfaceView) host.find("compare_view")).getPGGLSurfaceView();
        assertTrue(host.waitFor(30000, () -> {
            PGImageSDK engine = ReflectionHelpers.getField(gl, "mEngine");
            return engine == null || !engine.isRenderActionBusyRunning();
        }));
    }

    /** The item of the first- or second-level strip whose bean is the effect (once the photo is drawn). */
    public static View item(AppHost host, Enum effect) {
        drawn(host);
        ViewGroup[] strips = {firstMenu(host), ((LinearHoriScrollView) host.find("second_menus")).getLinearContainer()};
        for (ViewGroup strip : strips) {
            for (int i = 0; i < strip.getChildCount(); i++) {
                Object tag = strip.getChildAt(i).getTag();
                if (tag instanceof PGEditMenuBean && ((PGEditMenuBean) tag).getEffect() == effect) {
                    return strip.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no menu item " + effect + "\n" + host.screen());
    }

    /** Applies the open menu and waits until its step is there. */
    public static void apply(final AppHost host) {
        drawn(host);
        host.tap("save_effect");
        assertTrue(host.waitFor(30000, () -> host.find("progress_dialog").getVisibility() == View.GONE
                && host.find("first_menus").getVisibility() == View.VISIBLE));
        host.advance(500);
    }

    private AppHost open(File input) {
        return mHost = open(new Intent("com.renbenix.camera360.IMAGE_EDIT").putExtra("input", input.getPath()));
    }

    private void step(firstMenu menu, secondMenu item) {
        mHost.tap(item(mHost, menu)).advance(500);
        mHost.tap(item(mHost, item)).advance(500);
        apply(mHost);
    }

    private static Intent lastResult() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (EDIT_RET.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + EDIT_RET);
    }

    /** Saves; the result names the default output, input with _edit.jpg. */
    private Bitmap saveAndRead(File input) {
        mHost.tap("save_photo");
        assertTrue(mHost.waitFor(30000, () -> mHost.top() == null));
        assertEquals("success", lastResult().getStringExtra("result"));
        String output = input.getPath().replace(".jpg", "_edit.jpg");
        assertEquals(output, lastResult().getStringExtra("output"));
        return BitmapFactory.decodeFile(output);
    }

    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 60 && Math.abs(Color.green(color) - Color.green(expected)) < 60
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 60;
    }

    /** The editor by intent crops at 2:3, turned by a second tap, and saves to the output. */
    @Test
    public void cropRatioTurnsOnSecondTap() throws Exception {
        File input = photo("turn.jpg");
        open(input);
        mHost.tap(item(mHost, firstMenu.cropClass)).advance(500);
        View crop23 = item(mHost, secondMenu.crop23);
        TextView name = (TextView) crop23.findViewById(R.id.name);
        mHost.tap(crop23);
        assertEquals("2:3", name.getText().toString());
        mHost.tap(crop23);
        assertEquals("3:2", name.getText().toString());
        apply(mHost);
        Bitmap saved = saveAndRead(input);
        assertEquals(1.5f, (float) saved.getWidth() / saved.getHeight(), 0.05f);
    }

    private static void drag(View view, int x, int y, int toX, int toY) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Opens the crop at 2:3 (the photo's full height less the margins) and gives its view. */
    private View crop23(File input) {
        open(input);
        mHost.tap(item(mHost, firstMenu.cropClass)).advance(500);
        mHost.tap(item(mHost, secondMenu.crop23));
        ViewGroup center = (ViewGroup) mHost.find("center_layout");
        return center.getChildAt(center.getChildCount() - 1);
    }

    private static Rect cropRect(View crop) {
        return ((PGEditCropView.DrawCrop) ReflectionHelpers.getField(crop, "mNowDrawCrop")).centerRect;
    }

    /** At 2:3 the left corners dragged out until the bottom, then the top, meet the photo's grow the crop at 2:3. */
    @Test
    public void cropLeftCornersDraggedToThePhotoEdgeKeepTheRatio() throws Exception {
        File input = photo("corners.jpg");
        View crop = crop23(input);
        Rect rect = cropRect(crop);
        int left = rect.left;
        // 30 px out asks 45 px more height, more than the photo has below (and above) the crop
        drag(crop, rect.left, rect.bottom, rect.left - 30, rect.bottom);
        drag(crop, rect.left, rect.top, rect.left - 30, rect.top);
        assertTrue(rect.left < left);
        assertEquals(1.5f, (float) rect.height() / rect.width(), 0.05f);
        apply(mHost);
        Bitmap saved = saveAndRead(input);
        assertEquals(2 / 3f, (float) saved.getWidth() / saved.getHeight(), 0.05f);
    }

    /** At 2:3 the bottom-right corner dragged out past the photo's bottom stops there, still at 2:3. */
    @Test
    public void cropRightCornerStopsAtThePhotoBottom() throws Exception {
        View crop = crop23(photo("corner.jpg"));
        Rect rect = cropRect(crop);
        // 15 px out asks 23 px more height, more than the photo has below the crop
        drag(crop, rect.right, rect.bottom, rect.right + 15, rect.bottom);
        assertEquals((int) ReflectionHelpers.getField(crop, "photoBottom"), rect.bottom);
        assertEquals(1.5f, (float) rect.height() / rect.width(), 0.05f);
    }

    /** A quit with no steps sends cancel at once; the start cleared the last session's step files. */
    @Test
    public void quitWithoutStepsSendsCancel() throws Exception {
        AppHost.boot();
        File stale = new File(ImageCache.getDiskCacheDir(RuntimeEnvironment.getApplication(), "pgEditCache"), "old_step.jpg");
        stale.getParentFile().mkdirs();
        FileUtils.saveFile(new byte[]{1}, stale.getPath());
        open(photo("quit.jpg"));
        assertTrue(mHost.waitFor(60000, () -> !stale.exists()));
        mHost.tap("quit");
        assertTrue(mHost.waitFor(60000, () -> mHost.top() == null));
        assertEquals("cancel", lastResult().getStringExtra("result"));
    }

    /** A PNG opened by intent is saved to a new file beside it; the input stays as it was. */
    @Test
    public void pngInputIsNotOverwritten() throws Exception {
        File input = new File(RuntimeEnvironment.getApplication().getFilesDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(input);
        BitmapFactory.decodeFile(photo("shot.jpg").getPath()).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        byte[] before = Files.readAllBytes(input.toPath());
        open(input);
        step(firstMenu.rotateClass, secondMenu.rotateRight);
        mHost.tap("save_photo");
        assertTrue(mHost.waitFor(30000, () -> mHost.top() == null));
        assertEquals("success", lastResult().getStringExtra("result"));
        String output = lastResult().getStringExtra("output");
        assertFalse("the output is the input", input.getPath().equals(output));
        assertEquals(200, BitmapFactory.decodeFile(output).getWidth());
        assertArrayEquals(before, Files.readAllBytes(input.toPath()));
    }

    @Test
    public void rotateRightThenFlipTurnsThePixels() throws Exception {
        File input = photo("rotate.jpg");
        open(input);
        step(firstMenu.rotateClass, secondMenu.rotateRight);
        step(firstMenu.rotateClass, secondMenu.rotateX);
        Bitmap saved = saveAndRead(input);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // turned right, blue (bottom left) is at the top left and red at the top right; the flip swaps them
        assertTrue(near(saved.getPixel(20, 20), Color.RED));
        assertTrue(near(saved.getPixel(180, 20), Color.BLUE));
    }

    @Test
    public void undoRedoCompareAndQuitAsks() throws Exception {
        open(photo("steps.jpg"));
        final View undo = mHost.find("last_step");
        final View redo = mHost.find("next_step");
        assertFalse(undo.isEnabled());
        step(firstMenu.rotateClass, secondMenu.rotateLeft);
        assertTrue(undo.isEnabled() && !redo.isEnabled());
        mHost.tap(undo);
        assertTrue(mHost.waitFor(60000, redo::isEnabled));
        assertFalse(undo.isEnabled());
        mHost.tap(redo);
        assertTrue(mHost.waitFor(60000, undo::isEnabled));

        // pressing the photo shows the original until the finger is lifted
        View compare = mHost.find("compare_view");
        View original = ((PGEditCompareGLSurfaceView) compare).getPGGLSurfaceView();
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.INVISIBLE, original.getVisibility());

        // with an edit not saved, quitting asks first
        mHost.tap("quit");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(mHost.top());
        mHost.tapText("OK");
        assertTrue(mHost.waitFor(60000, () -> mHost.top() == null));
        assertEquals("cancel", lastResult().getStringExtra("result"));
    }
}
