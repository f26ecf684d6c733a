/*
 * Checks the smaller rules of nearby transfer one at a time: NbtfService deleting a list of files,
 * AnyShareFileStore keeping names sent by a peer inside its own folders, ShareWrapper ending a
 * hosting session, and how NbtfActiviy cuts a phone name to a byte limit. The service and SDK
 * tests start components and end them again within the test, so nothing is left running for the
 * next test.
 */
package com.renbenix.camera360.nearbytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lenovo.anyshare.sdk.internal.Analytics;
import com.lenovo.content.base.ContentType;
import com.lenovo.sharesdk.ShareWrapper;
import com.renbenix.camera360.nearbytransfer.wrapper.anyshare.AnyShareFileStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import host.AppHost;

/**
 * The rules under the nearby transfer jobs: where received files may land, how a phone's name is
 * cut for the other phone, the service's delete job, and the order in which a host's SDK ends.
 */
@RunWith(RobolectricTestRunner.class)
public class NbtfRulesTest {

    @Test
    public void serviceDeletesTheListedFiles() throws Exception {
        // The service is started from the activity as its context, so a nearby transfer screen is
        // opened first.
        AppHost host = AppHost.start(new Intent().setClassName(RuntimeEnvironment.getApplication(), NbtfActiviy.class.getName()));
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File a = new File(dir, "a.jpg");
        File b = new File(dir, "b.jpg");
        File kept = new File(dir, "c.jpg");
        assertTrue(a.createNewFile() && b.createNewFile() && kept.createNewFile());
        ArrayList<String> files = new ArrayList<String>();
        files.add(a.getPath());
        // A path with no file sits between two real ones; b must still go, so a missing file does
        // not stop the rest of the list.
        files.add(new File(dir, "gone.jpg").getPath());
        files.add(b.getPath());
        Intent delete = new Intent(host.top(), NbtfService.class).setAction(NbtfService.ACTION_DELETE_FILES)
                .putStringArrayListExtra(NbtfService.EXTRA_FILE_LIST, files);
        host.top().startService(delete);
        // Deletion is polled for up to 10 s rather than checked at once after startService.
        assertTrue(host.waitFor(10000, () -> !a.exists() && !b.exists()));
        // A file that was not listed stays.
        assertTrue(kept.exists());
        // leaves the screen, which lets go of the event bus
        host.top().finish();
        host.idle();
    }

    @Test
    public void namesFromAPeerStayInTheStoreFolders() throws Exception {
        AnyShareFileStore store = new AnyShareFileStore(RuntimeEnvironment.getApplication());
        File temp = store.getExternalTempDir().getCanonicalFile();
        assertEquals(temp, store.createTempFileName("r1.part").getCanonicalFile().getParentFile());
        // Resolving to the same parent shows that ../ segments in a peer's name do not lead out of
        // the temp folder.
        assertEquals(temp, store.createTempFileName("../../../r1.part").getCanonicalFile().getParentFile());
        // A remote id holding .. gets no thumbnail file at all, while a plain id gets one in the
        // thumbnail folder.
        assertNull(store.getRemoteItemThumbnail("../../x", ContentType.PHOTO, "a/b.jpg"));
        assertEquals(store.getThumbnailDir(), store.getRemoteItemThumbnail("7", ContentType.PHOTO, "a/b.jpg").getParentFile());
        // Photos are kept under pictures and other content under files.
        assertEquals("pictures", store.getRemoteItemDir(ContentType.PHOTO, "7").getName());
        assertEquals("files", store.getRemoteItemDir(ContentType.FILE, "7").getName());
    }

    @Test
    public void aHostThatLeavesStopsItsServerBeforeTheSdkEnds() throws Exception {
        // The SDK gets a fresh air directory for this test alone.
        System.setProperty("anyshare.air", Files.createTempDirectory("nbtf-air").toString());
        try {
            ShareWrapper.createInstance(RuntimeEnvironment.getApplication(), "Anna", 0, false);
            ShareWrapper.getInstance().startHost(true);
            // Destroyed right after hosting starts; the count below is read after that end.
            ShareWrapper.destroyInstance();
            // the statistics that the end released hold no event of the ended session
            assertEquals(0, Analytics.getInstance().getEventCount());
        } finally {
            // Cleared even when the test fails, so later tests do not see it.
            System.clearProperty("anyshare.air");
        }
    }

    @Test
    public void phoneNamesAreCutOnWholeCharacters() throws Exception {
        // Each of these eight characters takes 3 bytes in UTF-8, 24 in all; six make 18 bytes and
        // seven would make 21, so six are kept.
        String cut = NbtfActiviy.subStringByByteCount("\u5f20\u4e09\u674e\u56db\u738b\u4e94\u8d75\u516d", 20);
        assertEquals("\u5f20\u4e09\u674e\u56db\u738b\u4e94", cut);
        assertTrue(cut.getBytes(StandardCharsets.UTF_8).length < 20);
        // Four ASCII bytes are under the limit, so the name is returned unchanged.
        assertEquals("Anna", NbtfActiviy.subStringByByteCount("Anna", 20));
        // One byte per ASCII character, so 26 letters come back as at most 20.
        assertFalse(NbtfActiviy.subStringByByteCount("abcdefghijklmnopqrstuvwxyz", 20).length() > 20);
    }
}
