package us.renbenix.androidsdk.pgedit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renbenix.lib.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PGEditClearCacheServiceTest {

    @Test
    public void clearsTheNamedStepFilesOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getCacheDir(), "pgEdit");
        new File(root, "steps").mkdirs();
        FileUtils.saveFile(new byte[]{1}, new File(root, "steps/step_1.jpg").getPath());
        FileUtils.saveFile(new byte[]{2}, new File(root, "org.jpg").getPath());
        FileUtils.saveFile(new byte[]{3}, new File(root, "keep.jpg").getPath());

        PGEditClearCacheService.startClearCacheService(root.getPath(), new String[]{"steps", "org.jpg"}, app);
        Robolectric.buildService(PGEditClearCacheService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);

        // the service deletes on its worker thread
        for (int i = 0; i < 250 && new File(root, "steps").exists(); i++) {
            Thread.sleep(20);
        }
        assertFalse(new File(root, "steps").exists());
        assertFalse(new File(root, "org.jpg").exists());
        assertTrue(new File(root, "keep.jpg").exists());
    }
}
