package com.renbenix.camera360.adv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

import host.LocalServers;

/**
 * The camera store's ad pages (BusinessModel): fetched from the business server into their file,
 * read by the store's guid, and kept until their interval has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class BusinessModelTest {

    @After
    public void forget() {
        AdvertisementModelTest.reset();
    }

    private static final String CAMERA_STORE = "521043f13dd9f7076c02ba3a36b4666b";

    private final Application mApp = RuntimeEnvironment.getApplication();

    @Test
    public void cameraStoreAdsComeFromTheServerAndStayUntilDue() throws InterruptedException {
        LocalServers.start();
        ReflectionHelpers.setStaticField(BusinessModel.class, "mBusinessModel", null);
        BusinessModel model = BusinessModel.createInstance(mApp);
        // nothing fetched yet: the bundled picture
        List<Business.Item> items = model.getItems(CAMERA_STORE);
        assertEquals(1, items.size());
        assertTrue(items.get(0).imageUrl.url.startsWith("assets://camera_cover/"));

        model.update();
        File file = new File(mApp.getFilesDir(), BusinessUpdateTask.LOCAL_RELATIVE_PATH);
        for (int i = 0; i < 1000 && model.getItems(CAMERA_STORE).size() < 2; i++) {
            Thread.sleep(20);
        }
        items = model.getItems(CAMERA_STORE);
        assertEquals(2, items.size());
        assertEquals("OUT_LINK", items.get(0).type);
        assertEquals("app://camera360/applist", items.get(1).imageUrl.link);
        assertEquals(1, model.getItems("another guid").size());

        // the saved list's version goes with the next request, and it is kept for its interval
        BusinessUpdateTask task = new BusinessUpdateTask(mApp);
        assertEquals(2, task.getVersion());
        assertEquals(2, new BusinessCache(mApp).getVersion());
        assertFalse(task.shouldUpdate());
        assertTrue(file.exists());
        assertTrue(task.shouldUpdate(-1));
    }
}
