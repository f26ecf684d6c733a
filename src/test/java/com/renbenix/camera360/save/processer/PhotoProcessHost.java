package com.renbenix.camera360.save.processer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.save.sandbox.SandBoxSql;
import com.renbenix.lib.util.FileTool;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * The system's part for the photo process service in tests: runs the service that
 * PhotoProcesser.start asks for and answers PhotoProcesser.bind with its local binder.
 */
public final class PhotoProcessHost {

    private PhotoProcessHost() {
    }

    /**
     * A phone with its SD card in. The app keeps the card's paths from its first start, so the
     * card stays the one those paths were made on for the whole run.
     */
    public static void mountSdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(new File(FileTool.CAMERA360_ROOT).getParentFile().toPath());
    }

    public static PhotoProcessService startAndBind() {
        mountSdCard();
        Application app = RuntimeEnvironment.getApplication();
        PhotoProcesser.getInstance().start(app);
        Intent started = shadowOf(app).getNextStartedService();
        PhotoProcessService service = Robolectric.buildService(PhotoProcessService.class, started)
                .create().startCommand(0, 1).get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, PhotoProcessService.class), service.onBind(started));
        PhotoProcesser.getInstance().bind(app);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /**
     * What the end of the process does to the singletons that the save and effect parts keep, so
     * that the next test binds its own service and opens its own effect catalogue.
     */
    public static void reset() {
        ReflectionHelpers.setStaticField(PhotoProcesser.class, "mService", null);
        ReflectionHelpers.setStaticField(PhotoProcesser.class, "mBound", false);
        EffectModel.getInstance().destroy();
        // the sandbox database is opened once, on the first test's card: the next test's card has no photos
        try {
            SandBoxSql.getInstance().delete("photoproject", null, null);
            SandBoxSql.getInstance().delete("videoInfo", null, null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A JPEG whose left half is red and right half blue. */
    public static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(0, 0, width / 2f, height, red);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Waits, running the main looper, until the condition holds; false after the time. */
    public static boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
