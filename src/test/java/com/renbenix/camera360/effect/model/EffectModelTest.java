package com.renbenix.camera360.effect.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renbenix.camera360.base.BaseModel;
import com.renbenix.camera360.effect.model.entity.Effect;
import com.renbenix.camera360.effect.model.entity.EffectType;
import com.renbenix.camera360.effect.model.entity.texture.Texture;
import com.renbenix.camera360.photoedit.GPUImageSdkFactory;
import com.renbenix.camera360.photoedit.TextureManager;
import com.renbenix.camera360.shop.model.entity.EffectPackage;
import com.renbenix.lib.util.FileUtils;

import host.LocalServers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class EffectModelTest {

    /**
     * Guids given to the skin and light-colour packs installed from assets.
     */
    private static final String SKIN = "489b9bee40b961e356b2dee50ab59d22";
    private static final String LIGHT_COLOR = "d76c0f4354ae1e34cb471e64f6419b56";

    /** The catalogue is a singleton: each test opens the one of its own app. */
    @Before
    @After
    public void destroy() {
        // Runs both before and after each test, so getInstance starts from a fresh catalogue and
        // no installed pack leaks into another test.
        EffectModel.getInstance().destroy();
    }

    private static EffectPackage pack(String guid, String url) {
        EffectPackage pack = new EffectPackage();
        pack.guid = guid;
        pack.downloadPath = url;
        return pack;
    }

    /**
     * Installs on a worker thread, as the shop does, while the (paused) clock moves on: install
     * paces its progress over at least a second.
     */
    private static boolean install(final EffectPackage pack, final BaseModel.Callback callback) throws Exception {
        // The blocking install runs off the test thread so that this thread can advance the main
        // looper meanwhile.
        FutureTask<Boolean> task = new FutureTask<Boolean>(() -> EffectModel.getInstance().install(pack, callback));
        new Thread(task).start();
        // Each pass moves the paused main-looper clock on by 100 ms and runs what is due, then
        // sleeps 10 ms of real time for the worker; an install paced over 1 s needs at least ten
        // passes.
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Returns install's boolean, or rethrows its exception wrapped in an ExecutionException.
        return task.get();
    }

    private static List<String> keys(List<EffectType> types) {
        List<String> keys = new ArrayList<String>();
        for (EffectType type : types) {
            keys.add(type.getKey());
        }
        return keys;
    }

    /** Packs given as assets:// URLs install; types keep their order, textures their directory. */
    @Test
    public void packsInstallFromAssetsInTheirOrder() throws Exception {
        EffectModel model = EffectModel.getInstance();
        // a new catalogue holds the no-effect alone, which stands in for unknown keys
        assertEquals(model.getEffectByKey("C360_None"), model.getEffectByKey("C360_Unknown"));
        assertTrue(model.getEffectTypes(Effect.Type.Filter, EffectModel.Filter.EFFECT_NONE).isEmpty());
        final List<Integer> progress = new ArrayList<Integer>();
        // The callback's first argument is an Integer progress value; the last one reported is 95.
        assertTrue(install(pack(SKIN, "assets://c360_skin.zip"), args -> progress.add((Integer) args[0])));
        assertEquals(95, (int) progress.get(progress.size() - 1));
        Effect sweet = model.getEffectByKey("C360_Skin_Sweet");
        assertTrue(sweet.havePreCmd() && sweet.haveGPUCmd() && sweet.haveCpuCmd());
        // The icon is a file URI pointing at a file the install left on disk.
        assertTrue(new File(URI.create(sweet.getIcon())).isFile());
        assertEquals("C360_Skin_Sweet", model.getEffectTypeByKey("C360_Skin").getEffects().get(0).getKey());

        assertTrue(install(pack(LIGHT_COLOR, "assets://c360_lightcolor.zip"), null));
        List<EffectType> types = model.getEffectTypes(Effect.Type.Filter);
        // Types keep install order, after the built-in none type.
        assertEquals("[C360_Type_None, C360_Skin, C360_LightColor]", keys(types).toString());
        Texture texture = model.getEffectByKey("C360_LightColor_Lighting2").getTexture();
        // A texture's path lies in a directory named after its effect key.
        assertTrue(TextureManager.getTexturePath(texture).endsWith("C360_LightColor_Lighting2" + File.separator + "light.png"));
        assertNull(model.getEffectByKey("C360_LightColor_Lighting0").getTexture());

        List<EffectType> reordered = new ArrayList<EffectType>(types);
        // Moves index 2 to index 1: [None, Skin, LightColor] becomes [None, LightColor, Skin].
        reordered.add(1, reordered.remove(2));
        assertTrue(model.updateEffectTypeList(reordered, null));
        assertEquals("[C360_Type_None, C360_LightColor, C360_Skin]", keys(model.getEffectTypes(Effect.Type.Filter)).toString());
        // A list that leaves out one of the three types is refused.
        assertFalse(model.updateEffectTypeList(reordered.subList(0, 2), null));
    }

    @Test
    public void aPackThatCannotBeReadLeavesTheCatalogueAlone() throws Exception {
        // A missing asset and an asset that is not a zip both fail.
        assertFalse(install(pack("00000000000000000000000000000000", "assets://c360_missing.zip"), null));
        assertFalse(install(pack("00000000000000000000000000000000", "assets://c360_skin.rar"), null));
        assertEquals("[C360_Type_None]", keys(EffectModel.getInstance().getEffectTypes(Effect.Type.Filter)).toString());
    }

    @Test
    public void frontImageIsTakenWhenItsCrcMatchesAndTheEnginesReloadIt() throws Exception {
        LocalServers.start();
        // what the shop asks the store server for: the front image's url and crc32
        Scanner answer = new Scanner(new URL("http://catalog.vendor.example/download/guid/2960de4668ac4413abac9d869b2c")
                .openStream(), "UTF-8").useDelimiter("\\A");
        JSONObject data = new JSONObject(answer.next()).getJSONObject("data");
        EffectModel model = EffectModel.getInstance();
        File frontImage = new File(model.getShaderDir(), AbstractEffectResourceManager.FRONT_IMAGE_FILE_NAME);

        // A wrong crc32 refuses the download and leaves no file behind.
        assertFalse(model.updateFrontImage(data.getString("url"), "0"));
        assertFalse(frontImage.exists());
        assertTrue(model.updateFrontImage(data.getString("url"), data.getString("crc32")));
        assertTrue(frontImage.isFile());

        final AtomicBoolean reloaded = new AtomicBoolean();
        GPUImageSdkFactory.SDKReloadResourceListener engine = () -> reloaded.set(true);
        // Registered only around reloadResource, so the engine does not stay in the static factory
        // for later tests.
        GPUImageSdkFactory.registerSDK(engine);
        assertTrue(GPUImageSdkFactory.reloadResource(model.getShaderDir()));
        GPUImageSdkFactory.unregisterSDK(engine);
        assertTrue(reloaded.get());
        // The bytes loaded by the reload equal the front image on disk.
        assertTrue(Arrays.equals(FileUtils.getFileData(frontImage),
                GPUImageSdkFactory.getLoadResources()));
    }
}
