/*
 * Robolectric tests that drive the collage screens end to end and also check single puzzle views
 * on their own. The end-to-end tests share one path: takePhotos writes JPEG files and album rows,
 * openCollage starts the app through CameraRun and walks its UI until PuzzleMainActivity holds
 * those photos, each test works one tab, and saveAndSeeItInTheAlbum saves and checks that the
 * album grew by one row. The view tests build SplicePuzzleView or PosterPuzzleView directly, lay
 * them out with drawn or a measure call, and check a pixel, a child count or a scroll offset. mRun
 * keeps the running app so that tearDown can close it after each test.
 */
package com.renbenix.camera360.puzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.PhotoPage;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.puzzle.model.PosterPuzzleTemplate;
import com.renbenix.camera360.puzzle.view.MyScrollView;
import com.renbenix.camera360.puzzle.view.PosterPuzzleView;
import com.renbenix.camera360.puzzle.view.PuzzlePhotoDrawable;
import com.renbenix.camera360.puzzle.view.SplicePuzzleView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import host.AppHost;
import mineRio.Android.Camera360.activity.CameraRun;

/** A collage from the gallery's tools, in each of the three tabs, saved to the album. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleJobsTest {

    /**
     * Set only by openCollage; it stays null in the tests that build views directly.
     */
    private CameraRun mRun;

    @After
    public void tearDown() {
        // The null check lets tearDown run after the view-only tests, which never start the app.
        if (mRun != null) {
            mRun.close();
        }
    }

    @Test
    public void templateCollageOfNineWithFrameMoveAndMirror() throws Exception {
        // Nine photos fill three rows of the four-column picking grid in openCollage.
        AppHost host = openCollage(9);
        // Opens the layout list, picks its second entry, goes back, then does the same in the
        // frame list.
        host.tap("fixed_title_layout");
        tapItem(host, "fixed_select_lv", 1);
        host.tap("fixed_select_back");
        host.tap("fixed_title_frame");
        tapItem(host, "fixed_select_lv", 1);
        View puzzle = host.find("fixed_puzzle_view");
        // A point a quarter of the way in on each axis, inside the puzzle view.
        float x = puzzle.getWidth() / 4f, y = puzzle.getHeight() / 4f;
        // Down, a move of 30 and 20 pixels, then up: a drag that starts on the photo under that
        // point.
        touch(puzzle, MotionEvent.ACTION_DOWN, x, y);
        touch(puzzle, MotionEvent.ACTION_MOVE, x + 30, y + 20);
        touch(puzzle, MotionEvent.ACTION_UP, x + 30, y + 20);
        // A second down and up at the same point, with no move in between, is a tap rather than a
        // drag.
        touch(puzzle, MotionEvent.ACTION_DOWN, x, y);
        touch(puzzle, MotionEvent.ACTION_UP, x, y);
        // Lets the work posted by the touches run before the mirror button is looked up.
        host.idle();
        host.tap("pz_pop_btn_mirror");
        saveAndSeeItInTheAlbum(host, 9);
    }

    @Test
    public void freeCollageOfTwoOnEveryBackground() throws Exception {
        // Two photos are enough to give the free tab something to drag.
        AppHost host = openCollage(2);
        tab(host, 1);
        assertTrue(host.find("free_puzzle_view").isShown());
        // The list's first child holds one child per background, so tapping them from last to
        // first ends on the first background.
        ViewGroup items = (ViewGroup) ((ViewGroup) host.find("free_select_lv")).getChildAt(0);
        for (int i = items.getChildCount() - 1; i >= 0; i--) {
            host.tap(items.getChildAt(i));
        }
        View free = host.find("free_puzzle_view");
        // a frame is drawn before the user can touch (the host draws none by itself)
        free.draw(new Canvas(Bitmap.createBitmap(free.getWidth(), free.getHeight(), Bitmap.Config.ARGB_8888)));
        // The move of 25 pixels along x, with y unchanged, drags whatever lies at a quarter of the
        // width and half the height.
        touch(free, MotionEvent.ACTION_DOWN, free.getWidth() / 4f, free.getHeight() / 2f);
        touch(free, MotionEvent.ACTION_MOVE, free.getWidth() / 4f + 25, free.getHeight() / 2f);
        touch(free, MotionEvent.ACTION_UP, free.getWidth() / 4f + 25, free.getHeight() / 2f);
        saveAndSeeItInTheAlbum(host, 2);
    }

    @Test
    public void spliceCollageOfNine() throws Exception {
        AppHost host = openCollage(9);
        // Index 2 selects "Splice" from the titles in tab.
        tab(host, 2);
        assertTrue(host.find("splice_puzzle_view").isShown());
        saveAndSeeItInTheAlbum(host, 9);
    }

    @Test
    public void spliceFrameImageShowsBehindThePhotos() {
        // A 4x4 red PNG as frame; no photos are set, so any pixel inside the 40x40 view can only
        // come from the frame.
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The view is given a parent so that it gets layout params of 40x40 before drawn measures
        // it.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        SplicePuzzleView splice = new SplicePuzzleView(RuntimeEnvironment.getApplication());
        parent.addView(splice, 40, 40);
        splice.setPuzzleFrame(new ByteArrayInputStream(png.toByteArray()));
        // The centre pixel (20, 20) must be the frame's red.
        assertEquals(Color.RED, drawn(parent, 40).getPixel(20, 20));
    }

    @Test
    public void posterDrawsToItsRightAndBottomEdgesInAPaddedView() {
        PosterPuzzleTemplate template = new PosterPuzzleTemplate();
        template.setWidth(80);
        template.setHeight(80);
        template.setBgColor(Color.RED);
        PosterPuzzleView poster = new PosterPuzzleView(RuntimeEnvironment.getApplication());
        // With 10 on each side of a 100-pixel view, the content area runs from 10 to 90, which
        // matches the template's 80x80.
        poster.setPadding(10, 10, 10, 10);
        poster.setPuzzlePhotos(new ArrayList<PuzzlePhotoDrawable>());
        poster.setTemplate(template);
        // (85, 85) lies inside that area but within 5 pixels of its right and bottom edges, so it
        // is red only if the template is drawn to those edges.
        assertEquals(Color.RED, drawn(poster, 100).getPixel(85, 85));
    }

    @Test
    public void spliceShowsEachPhotoOnceWhenThePhotosAreSetAgain() {
        SplicePuzzleView splice = new SplicePuzzleView(RuntimeEnvironment.getApplication());
        List<PuzzlePhotoDrawable> photos = splicePhotos(2);
        // the fragment sets them again on each resume
        for (int i = 0; i < 2; i++) {
            splice.setPuzzlePhotos(photos);
            splice.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }
        // Two photos set twice must still give two children, not four.
        assertEquals(2, splice.getChildCount());
    }

    @Test
    public void spliceScrollsUpWithAPhotoDraggedUpPastTheOneAbove() {
        // A real activity is needed so that the scroll view is attached, measured and gets touch
        // events.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyScrollView scroll = new MyScrollView(activity);
        SplicePuzzleView splice = new SplicePuzzleView(activity);
        scroll.addView(splice);
        // A 200x300 window over three 200x200 photos leaves room to scroll.
        activity.setContentView(scroll, new FrameLayout.LayoutParams(200, 300));
        // Lets the splice view see the scroll view's touches.
        splice.registerTouchHook(scroll);
        splice.setPuzzlePhotos(splicePhotos(3));
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolled down by 200, the second photo sits near the top of the window.
        scroll.scrollTo(0, 200);
        View second = splice.getChildAt(1);
        // Ten pixels below the second photo's top, turned from content to window coordinates by
        // subtracting the scroll offset.
        float y = second.getTop() + 10 - scroll.getScrollY();
        touch(scroll, MotionEvent.ACTION_DOWN, 100, y);
        // Holding for a second without moving makes the press a long one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // held: picked up
        // Moving up by half a photo's height carries it over the first photo.
        touch(scroll, MotionEvent.ACTION_MOVE, 100, y - second.getHeight() / 2f); // swaps with the first
        shadowOf(Looper.getMainLooper()).idle();
        // The scroll offset must drop below 200; the message shows the value it ended at.
        assertTrue("scrollY " + scroll.getScrollY(), scroll.getScrollY() < 200);
    }

    /** From the launcher: camera, its gallery thumbnail, tools, collage, then the first photos. */
    private AppHost openCollage(int count) throws Exception {
        // The photos and their rows are written before the app starts, so the gallery finds them
        // on its first query.
        takePhotos(count);
        mRun = CameraRun.start();
        AppHost host = mRun.host;
        host.tap("thumbnail");
        host.tap("gallery_tab_tools");
        host.tap("album_ly_tools_puzzle");
        // Gives the collage's photo picker time to show its grid.
        host.settle(800);
        View gl = host.find("gl_root_view");
        // Grid offsets are given in dp and scaled by the screen density here.
        float dp = gl.getResources().getDisplayMetrics().density;
        int[] at = new int[2];
        gl.getLocationInWindow(at);
        for (int i = 0; i < count; i++) {
            // Photo i is touched in column i % 4 and row i / 4, 80 dp apart; for i = 5 that is
            // column 1, row 1, at (120, 152) dp from the grid view's origin.
            host.touch(at[0] + (40 + 80 * (i % 4)) * dp, at[1] + (72 + 80 * (i / 4)) * dp, false);
        }
        host.tap("ly_album_photo_select_puzzle");
        // Waits up to 60 seconds for the collage activity to reach the top with its photo list
        // set.
        assertTrue(host.waitFor(60000, () -> host.top() instanceof PuzzleMainActivity
                && ((PuzzleMainActivity) host.top()).getPuzzlePhotos() != null));
        host.settle(300);
        // Every touched photo must have been picked.
        assertEquals(count, ((PuzzleMainActivity) host.top()).getPuzzlePhotos().size());
        return host;
    }

    /**
     * Taps a tab by its title; index must be 0, 1 or 2 for Template, Free and Splice.
     */
    private static void tab(AppHost host, int index) {
        String[] titles = {"Template", "Free", "Splice"};
        host.tapText(titles[index]);
        host.settle(500);
    }

    /**
     * Taps the entry at index in a list whose first child holds one child per entry; the pauses on
     * both sides let the list fill and the tap's effects settle.
     */
    private static void tapItem(AppHost host, String list, int index) {
        host.settle(300);
        host.tap(((ViewGroup) ((ViewGroup) host.find(list)).getChildAt(0)).getChildAt(index));
        host.settle(300);
    }

    /**
     * Saves the open collage, then checks the album row count, the gallery's photo page and the
     * hidden tools list.
     */
    private void saveAndSeeItInTheAlbum(AppHost host, int photos) {
        int before = albumSize();
        host.tap("text_title_right");
        // The screen dump is the failure message if the gallery does not come back within 30
        // seconds.
        assertTrue(host.screen(), host.waitFor(30000, () -> host.top() instanceof GalleryActivity));
        host.settle(300);
        assertEquals("a collage of " + photos + " joins the album", before + 1, albumSize());
        GalleryActivity gallery = (GalleryActivity) host.top();
        // The gallery must open on the photo page rather than the album grid.
        assertTrue(gallery.getStateManager().getTopState() instanceof PhotoPage);
        assertFalse("the tools list is hidden over the photo", host.find("album_tools_view").isShown());
    }

    /**
     * Counts every row of the photo table; the cursor must not be null and is closed before
     * returning.
     */
    private static int albumSize() {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(C360Photo.CONTENT_URI, null, null, null, null);
        assertNotNull(c);
        int n = c.getCount();
        c.close();
        return n;
    }

    /**
     * Writes count solid-colour 800x600 JPEGs to DCIM/Camera and adds a finished row for each, so
     * the gallery lists them as photos.
     */
    static void takePhotos(int count) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        dir.mkdirs();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
            // The & binds before the |, so the colour is fully opaque with i * 0x1c2a36 + 0x203040
            // in its low 24 bits: 0xff203040 for i = 0 and 0xff3c5a76 for i = 1.
            bitmap.eraseColor(0xff000000 | (i * 0x1c2a36 + 0x203040) & 0xffffff);
            // Each photo is one millisecond later than the one before, all in the past, which
            // keeps the times and file names distinct.
            long taken = System.currentTimeMillis() - 1000 + i;
            File photo = new File(dir, "C360_" + taken + ".jpg");
            FileOutputStream out = new FileOutputStream(photo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            // decoded once here first, as the gallery does on the main thread (the graphics
            // library's first use from a worker thread aborts the host's JVM)
            assertNotNull(BitmapFactory.decodeFile(photo.getPath()));
            // The row records the time, path, size and state of the file just written.
            ContentValues row = new ContentValues();
            row.put(C360Photo.TOKEN_MILLIS, taken);
            row.put(C360Photo.SAVE_PATH, photo.getPath());
            row.put(C360Photo.WIDTH, 800);
            row.put(C360Photo.HEIGHT, 600);
            row.put(C360Photo.PROJECT_STATE, "finished");
            app.getContentResolver().insert(C360Photo.CONTENT_URI, row);
        }
    }

    /** The view measured and laid out at size x size, drawn into a new bitmap. */
    private static Bitmap drawn(View view, int size) {
        view.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, size, size);
        Bitmap screen = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        return screen;
    }

    /**
     * Builds count photos of 200x200 bitmaps, with no other field set.
     */
    private static List<PuzzlePhotoDrawable> splicePhotos(int count) {
        List<PuzzlePhotoDrawable> photos = new ArrayList<PuzzlePhotoDrawable>();
        for (int i = 0; i < count; i++) {
            PuzzlePhotoDrawable photo = new PuzzlePhotoDrawable();
            photo.bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            photos.add(photo);
        }
        return photos;
    }

    /**
     * Sends one touch event at (x, y) with down time and event time both now, then recycles it.
     */
    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
