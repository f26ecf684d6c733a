/*
 * Starts ShareThemeMainActivity for a result from a plain caller and waits until its grid shows
 * three themes, each with a thumbnail 120 pixels wide. Two tests tap tiles and read the result
 * intent, the details page's image and the saved selection file. The last drives ThemeNetConsole
 * directly with a handler that parks each worker, to show that a stop followed by go while workers
 * are busy still delivers every queued thumbnail.
 */
package com.renbenix.share.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbenix.share.ShareConstants;
import com.renbenix.share.ShareTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import host.AppHost;

/**
 * Picking a share theme: the theme list and thumbnails from the theme server, a tile returning its
 * theme, and the details page's "use" choosing it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareThemeTest {

    private Application mApp;
    private ShareThemeMainActivity mThemes;
    private AppHost mHost;

    @Before
    public void setUp() {
        mApp = ShareTestSupport.phone();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        caller.startActivityForResult(new Intent(mApp, ShareThemeMainActivity.class), 3);
        mHost = AppHost.start(shadowOf(mApp).getNextStartedActivityForResult().intent);
        mThemes = mHost.top(ShareThemeMainActivity.class);
        // Exactly three tiles, each thumbnail bitmap 120 wide, so no test starts before every
        // thumbnail has loaded.
        ShareTestSupport.waitFor(mHost, "three themes with their thumbnails", () -> {
            GridView grid = (GridView) mHost.find("theme_template_main_gird_view");
            if (grid == null || grid.getChildCount() != 3) {
                return false;
            }
            for (int i = 0; i < 3; i++) {
                ImageView thumb = (ImageView) grid.getChildAt(i).findViewById(AppHost.id("theme_item_image_view"));
                if (((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() != 120) {
                    return false;
                }
            }
            return true;
        });
    }

    @After
    public void tearDown() {
        ShareTestSupport.reset();
    }

    /**
     * Finds a tile by its shown name among the grid's current children, else fails with the screen
     * dump.
     */
    private View tile(String name) {
        GridView grid = (GridView) mHost.find("theme_template_main_gird_view");
        for (int i = 0; i < grid.getChildCount(); i++) {
            View tile = grid.getChildAt(i);
            if (name.contentEquals(((TextView) tile.findViewById(AppHost.id("theme_item_text_view"))).getText())) {
                return tile;
            }
        }
        throw new AssertionError("no theme " + name + "\n" + mHost.screen());
    }

    @Test
    public void aTappedThemeGoesBackToTheCaller() {
        mHost.tap(tile("Travel").findViewById(AppHost.id("lay_grid_item_theme")));
        assertTrue(mThemes.isFinishing());
        // Tapping the tile finishes the activity with result code 0 and the theme's name, id and a
        // path to an existing file.
        assertEquals(0, shadowOf(mThemes).getResultCode());
        Intent theme = shadowOf(mThemes).getResultIntent();
        assertEquals("Travel", theme.getStringExtra(ShareThemeMainActivity.NAME));
        assertEquals("102", theme.getStringExtra(ShareThemeMainActivity.ID));
        assertTrue(new File(theme.getStringExtra(ShareThemeMainActivity.PATH)).isFile());
    }

    @Test
    public void usingAThemeFromItsDetailsChoosesIt() throws Exception {
        // The tile's button opens the details page instead of returning the theme; its large image
        // must be 480 pixels wide.
        mHost.tap(tile("Spring").findViewById(AppHost.id("theme_item_button")));
        ShareTestSupport.waitFor(mHost, "the details page", () -> mHost.top() instanceof ShareThemeDetailsActivity);
        ImageView big = (ImageView) mHost.find("iv_theme_details");
        assertEquals(480, ((BitmapDrawable) big.getDrawable()).getBitmap().getWidth());

        mHost.tap("btn_theme_details_use");
        // "use" writes the chosen id to theme_sel under TEMPLATE_DATA, sets the main activity's
        // result and finishes it.
        assertEquals("101", new String(Files.readAllBytes(new File(ShareConstants.TEMPLATE_DATA, "theme_sel").toPath()),
                StandardCharsets.UTF_8));
        assertEquals("Spring", shadowOf(mThemes).getResultIntent().getStringExtra(ShareThemeMainActivity.NAME));
        assertTrue(mThemes.isFinishing());
    }

    @Test
    public void thumbnailsQueuedWhileStoppedWorkersFinishLoadAfterResume() throws Exception {
        // A 120x120 PNG is written under the save path first, so the workers have a thumbnail on
        // disk to report.
        File thumb = new File(ThemeNetConsole.THEME_TEMPLATE_SAVE_PATH, "held.pgt");
        FileOutputStream out = new FileOutputStream(thumb);
        Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // busy reaching zero means at least three workers are parked at once; release frees them
        // all together.
        final CountDownLatch busy = new CountDownLatch(3);
        final CountDownLatch release = new CountDownLatch(1);
        // Workers add from their own threads while the main thread reads, so the set is
        // synchronized.
        final Set<Object> reported = Collections.synchronizedSet(new HashSet<Object>());
        // each worker reports its on-disk thumbnail here and stays there, alive, until released
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                busy.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                reported.add(msg.obj);
                return true;
            }
        };
        ThemeNetConsole console = new ThemeNetConsole(mApp);
        for (int i = 0; i < 6; i++) {
            ThemeXMLStruct struct = new ThemeXMLStruct();
            struct.setSmall("held.png");
            console.getDownloadList().add(struct);
        }
        // The six structs are copied before go, so the final check compares against these objects
        // whatever later happens to the download list.
        final Set<Object> all = new HashSet<Object>(console.getDownloadList());
        console.go(handler);
        busy.await();

        // Stopping and going again while three workers are still blocked imitates a pause and
        // resume mid-load. After release, the held reports and the rest of the queue must all
        // arrive.
        console.stop(); // onPause
        console.go(handler); // onResume
        release.countDown();
        // The wait idles the main looper, but the reports come straight from worker threads into
        // the synchronized set.
        ShareTestSupport.waitFor("every queued thumbnail reported", () -> reported.containsAll(all));
    }
}
