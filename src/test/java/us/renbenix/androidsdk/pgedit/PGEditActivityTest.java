package us.renbenix.androidsdk.pgedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import host.AppHost;
import us.renbenix.androidsdk.pgedit.bean.PGEditMenuBean;
import us.renbenix.androidsdk.pgedit.view.PGEditCompareGLSurfaceView;

/**
 * The editor opened on a file by intent (entry type 0): its menus, steps and the saved output.
 */
@RunWith(RobolectricTestRunner.class)
public class PGEditActivityTest {

    private static final String EDIT_RET = "com.renbenix.camera360.IMAGE_EDIT_RET";

    private final Application mApp = RuntimeEnvironment.getApplication();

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
        assertTrue("the menus show", host.waitFor(10000, () -> firstMenu(host).getChildCount() > 0));
        return host;
    }

    public static ViewGroup firstMenu(AppHost host) {
        return (ViewGroup) ((ViewGroup) host.find("first_menus")).getChildAt(0);
    }

    /** The item of the first- or second-level strip whose bean is the effect. */
    public static View item(AppHost host, Enum effect) {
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
        host.tap("save_effect");
        assertTrue(host.waitFor(10000, () -> host.find("progress_dialog").getVisibility() == View.GONE
                && host.find("first_menus").getVisibility() == View.VISIBLE));
        host.advance(500);
    }

    private Intent editIntent(File input) {
        return new Intent("com.renbenix.camera360.IMAGE_EDIT").putExtra("input", input.getPath());
    }

    private Intent lastResult() {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (EDIT_RET.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no " + EDIT_RET);
    }

    private Bitmap saveAndRead(final AppHost host, File input) {
        host.tap("save_photo");
        assertTrue(host.waitFor(10000, () -> host.top() == null));
        Intent result = lastResult();
        assertEquals("success", result.getStringExtra("result"));
        String output = input.getPath().replace(".jpg", "_edit.jpg");
        assertEquals(output, result.getStringExtra("output"));
        Bitmap saved = BitmapFactory.decodeFile(output);
        assertNotNull(saved);
        return saved;
    }

    private static boolean near(int color, int expected) {
        return Math.abs(Color.red(color) - Color.red(expected)) < 60 && Math.abs(Color.green(color) - Color.green(expected)) < 60
                && Math.abs(Color.blue(color) - Color.blue(expected)) < 60;
    }

    @Test
    public void cropSquareIsSavedToTheOutput() throws Exception {
        File input = photo("crop.jpg");
        AppHost host = open(editIntent(input));
        host.tap(item(host, PGEditManifestEnum.firstMenu.cropClass)).advance(500);
        host.tap(item(host, PGEditManifestEnum.secondMenu.crop11));
        apply(host);

        Bitmap saved = saveAndRead(host, input);
        assertTrue(saved.getWidth() + "x" + saved.getHeight(), Math.abs(saved.getWidth() - saved.getHeight()) <= 2);
        assertTrue(saved.getWidth() < 200);
    }

    @Test
    public void quitWithoutStepsSendsCancel() throws Exception {
        final AppHost host = open(editIntent(photo("quit.jpg")));
        host.tap("quit");
        assertTrue(host.waitFor(5000, () -> host.top() == null));
        assertEquals("cancel", lastResult().getStringExtra("result"));
    }

    @Test
    public void cropRatioTurnsOnSecondTap() throws Exception {
        AppHost host = open(editIntent(photo("turn.jpg")));
        host.tap(item(host, PGEditManifestEnum.firstMenu.cropClass)).advance(500);
        View crop23 = item(host, PGEditManifestEnum.secondMenu.crop23);
        host.tap(crop23);
        assertEquals("2:3", ((android.widget.TextView) crop23.findViewById(mineRio.Android.Camera360.R.id.name)).getText().toString());
        host.tap(crop23);
        assertEquals("3:2", ((android.widget.TextView) crop23.findViewById(mineRio.Android.Camera360.R.id.name)).getText().toString());
        apply(host);

        Bitmap saved = saveAndRead(host, new File(mApp.getFilesDir(), "turn.jpg"));
        float ratio = (float) saved.getWidth() / saved.getHeight();
        assertEquals(1.5f, ratio, 0.05f);
    }

    @Test
    public void rotateRightThenFlipTurnsThePixels() throws Exception {
        File input = photo("rotate.jpg");
        AppHost host = open(editIntent(input));
        host.tap(item(host, PGEditManifestEnum.firstMenu.rotateClass)).advance(500);
        host.tap(item(host, PGEditManifestEnum.secondMenu.rotateRight)).advance(500);
        apply(host);

        host.tap(item(host, PGEditManifestEnum.firstMenu.rotateClass)).advance(500);
        host.tap(item(host, PGEditManifestEnum.secondMenu.rotateX)).advance(500);
        apply(host);

        Bitmap saved = saveAndRead(host, input);
        assertEquals(200, saved.getWidth());
        assertEquals(300, saved.getHeight());
        // Turned right, blue (bottom left) is at the top left and red at the top right; the
        // flip across then swaps left and right.
        assertTrue(near(saved.getPixel(20, 20), Color.RED));
        assertTrue(near(saved.getPixel(180, 20), Color.BLUE));
    }

    @Test
    public void undoRedoCompareAndQuitAsks() throws Exception {
        AppHost host = open(editIntent(photo("steps.jpg")));
        View undo = host.find("last_step");
        View redo = host.find("next_step");
        assertFalse(undo.isEnabled());

        host.tap(item(host, PGEditManifestEnum.firstMenu.rotateClass)).advance(500);
        host.tap(item(host, PGEditManifestEnum.secondMenu.rotateLeft)).advance(500);
        apply(host);
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());

        host.tap(undo);
        assertTrue(host.waitFor(5000, redo::isEnabled));
        assertFalse(undo.isEnabled());
        host.tap(redo);
        assertTrue(host.waitFor(5000, undo::isEnabled));

        // Pressing the photo shows the original until the finger is lifted.
        View compare = host.find("compare_view");
        View original = ((PGEditCompareGLSurfaceView) compare).getPGGLSurfaceView();
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, original.getVisibility());
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.INVISIBLE, original.getVisibility());

        // With an edit not saved, quitting asks first.
        host.tap("quit");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(host.top());
        host.tapText("OK");
        assertTrue(host.waitFor(5000, () -> host.top() == null));
        assertEquals("cancel", lastResult().getStringExtra("result"));
    }
}
