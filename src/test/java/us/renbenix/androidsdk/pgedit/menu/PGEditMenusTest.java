package us.renbenix.androidsdk.pgedit.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renbenix.camera360.effect.model.EffectModel;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.camera360.ui.animhoriscroll.LinearHoriScrollView;
import com.renbenix.ui.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import host.AppHost;
import mineRio.Android.Camera360.R;
import us.renbenix.androidsdk.pgedit.PGEditActivity;
import us.renbenix.androidsdk.pgedit.PGEditActivityTest;
import us.renbenix.androidsdk.pgedit.PGEditApi;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.firstMenu;
import us.renbenix.androidsdk.pgedit.PGEditManifestEnum.secondMenu;
import us.renbenix.androidsdk.pgedit.manager.PGEditStepManager;

/**
 * The first-level menus of the editor: what each one applies as a step, and when there is nothing
 * to apply.
 */
@RunWith(RobolectricTestRunner.class)
public class PGEditMenusTest {

    private AppHost mHost;

    @org.junit.After
    public void tearDown() {
        PGEditActivityTest.close(mHost);
    }

    private void open(String name) throws Exception {
        File input = PGEditActivityTest.photo(name);
        mHost = PGEditActivityTest.open(new Intent("com.renbenix.camera360.IMAGE_EDIT").putExtra("input", input.getPath()));
    }

    private int steps() {
        Object controller = ReflectionHelpers.getField(mHost.top(), "mPGEditController");
        PGEditStepManager stepManager = ReflectionHelpers.getField(controller, "mStepManager");
        return stepManager.getList().size();
    }

    private void enter(firstMenu menu) {
        mHost.tap(PGEditActivityTest.item(mHost, menu)).advance(500);
        mHost.settle(200);
    }

    private void tapItem(secondMenu item) {
        mHost.tap(PGEditActivityTest.item(mHost, item)).settle(200);
    }

    /** Moves the slider of the shown bar and confirms it. */
    private void slide(String bar, float value) {
        PGEditActivityTest.drawn(mHost);
        View layout = mHost.find(bar);
        assertEquals(View.VISIBLE, layout.getVisibility());
        ((SeekBar) layout.findViewById(R.id.seek_bar)).setValue(value);
        mHost.tap(layout.findViewById(AppHost.id("confirm"))).advance(500);
    }

    private ViewGroup strip(String id) {
        return ((LinearHoriScrollView) mHost.find(id)).getLinearContainer();
    }

    /**
     * Installs the effect pack at that address as the store does, on a thread of its own (the
     * install paces its progress by the clock, which moves on here as it does on a device).
     */
    private static void install(String downloadPath) throws Exception {
        final EffectPackage pack = new EffectPackage();
        pack.downloadPath = downloadPath;
        final boolean[] installed = new boolean[1];
        Thread install = new Thread(() -> installed[0] = EffectModel.getInstance().install(pack, null));
        install.start();
        while (install.isAlive()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            install.join(20);
        }
        assertTrue(downloadPath, installed[0]);
    }

    /** Applies the open menu's second item (a type's first effect, its "none", is not shown). */
    private void applySecondItem() {
        mHost.tap(strip("second_menus").getChildAt(1)).settle(300);
        PGEditActivityTest.apply(mHost);
    }

    /** Each first-level menu applies its step. */
    @Test
    public void eachMenuAppliesItsStep() throws Exception {
        // The store's frame and lighting packs, as its catalogue names their downloads.
        install("http://shop-api.example/download/pack/border_2.zip");
        install("http://shop-api.example/download/pack/sunlight_2.zip");
        open("menus.jpg");
        int steps = steps();

        enter(firstMenu.lightzoneClass);
        tapItem(secondMenu.exposure);
        slide("seekbar_layout", 2f);
        PGEditActivityTest.apply(mHost);
        assertEquals(++steps, steps());

        enter(firstMenu.hslClass);
        tapItem(secondMenu.red);
        slide("three_seekbar_layout", 30f);
        PGEditActivityTest.apply(mHost);
        assertEquals(++steps, steps());

        enter(firstMenu.tintClass);
        tapItem(secondMenu.middleColor);
        slide("three_seekbar_layout", 20f);
        PGEditActivityTest.apply(mHost);
        assertEquals(++steps, steps());

        enter(firstMenu.tiltshiftClass);
        tapItem(secondMenu.round);
        mHost.tap(mHost.find("tiltshift_seekbar_layout").findViewById(AppHost.id("confirm"))).advance(500);
        PGEditActivityTest.apply(mHost);
        assertEquals(++steps, steps());

        // No face is found in the test photo: the markers are placed by hand, then the skin is
        // smoothed.
        enter(firstMenu.faceClass);
        assertTrue(mHost.waitFor(30000, () -> mHost.find("face_confirm").getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, mHost.find("move_tips_tv").getVisibility());
        mHost.tap("face_confirm").advance(500);
        tapItem(secondMenu.portraitSkin);
        slide("three_seekbar_layout", 0.8f);
        PGEditActivityTest.apply(mHost);
        assertEquals(++steps, steps());

        // Frames and lighting list the installed packs and apply them on the photo.
        enter(firstMenu.frameClass);
        applySecondItem();
        assertEquals(++steps, steps());
        enter(firstMenu.lightingClass);
        applySecondItem();
        assertEquals(++steps, steps());
    }

    /** The store's effect type, handed to the open editor, shows its effects. */
    @Test
    public void effectFromTheStoreOpensItsType() throws Exception {
        install("assets://c360_lightcolor.zip");
        open("store.jpg");

        enter(firstMenu.effectClass);
        ViewGroup types = strip("second_menus");
        mHost.tap(types.getChildAt(types.getChildCount() - 1));
        assertTrue(mHost.screen(), !(mHost.top() instanceof PGEditActivity));

        // The store hands the chosen effect type back to the editor that is open.
        PGEditApi.startEditFromShop(mHost.top(), "C360_LightColor");
        mHost.idle().advance(500);
        assertTrue(mHost.top() instanceof PGEditActivity);
        assertEquals(View.VISIBLE, mHost.find("third_menus").getVisibility());
        ViewGroup effects = strip("third_menus");
        assertTrue(effects.getChildCount() > 1);

        // A second tap on the chosen effect opens its opacity.
        mHost.tap(effects.getChildAt(1)).settle(300);
        mHost.tap(effects.getChildAt(1)).settle(300);
        slide("seekbar_layout", 60f);
        PGEditActivityTest.apply(mHost);
        assertEquals(2, steps());
        assertNotNull(mHost.top());
    }
}
