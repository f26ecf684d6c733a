/*
 * Drives this phone's app through the gallery's nearby transfer screens while Peer starts a second
 * JVM that runs NbtfPeer in a chosen role, and keeps the two in step by reading the lines the peer
 * prints after the NBTF-PEER prefix. setUp makes a fresh temporary directory and publishes it as
 * the anyshare.air property, which Peer copies onto the child's command line so both phones use
 * the same one. tearDown kills the child, finishes this side's activities and then removes the
 * directory and the property. Each test checks its own screens, compares MD5 checksums with what
 * the peer reports, and expects the peer to exit with status 0.
 */
package com.renbenix.camera360.nearbytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renbenix.camera360.gallery.GalleryActivity;
import com.renbenix.camera360.gallery.data.model.C360Photo;
import com.renbenix.camera360.gallery.photochoice.C360PhotoChoiceActivity;
import com.renbenix.camera360.nearbytransfer.receiver.NbtfReceiverActivity;
import com.renbenix.camera360.nearbytransfer.sender.NbtfSendActivity;
import com.renbenix.camera360.nearbytransfer.view.CircleProgressBarView;
import com.renbenix.camera360.save.sandbox.SandBoxConstants;
import com.renbenix.camera360.save.sandbox.SandBoxModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestWatcher;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import host.AppHost;
import host.LocalServers;

/**
 * The nearby transfer jobs from the gallery's tools page, with the other phone a second instance
 * of the app on this machine (NbtfPeer, in a JVM of its own); the two find each other through the
 * SDK stand-in's hotspot beacons and move the photos over loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class NbtfJobsTest {

    /**
     * Shared with the peer through anyshare.air; created for each test in setUp and emptied and
     * deleted in tearDown.
     */
    private File mAir;
    /**
     * Null until a test starts the other phone, so the watcher and tearDown both check it first.
     */
    private Peer mPeer;
    /**
     * Set as soon as a test opens the app, so tearDown can finish its screens even when the test
     * fails partway.
     */
    private AppHost mHost;

    /** On a failure, what the other phone printed last. */
    @Rule
    public TestWatcher mWatcher = new TestWatcher() {
        // Runs only for a failed test, and prints nothing when the failure came before a peer was
        // started.
        @Override
        protected void failed(Throwable e, Description description) {
            if (mPeer != null) {
                System.out.println("the other phone:\n" + mPeer.tail());
            }
        }
    };

    @Before
    public void setUp() throws Exception {
        // A new directory per test, so files from an earlier test cannot show up in this one.
        mAir = Files.createTempDirectory("nbtf-air").toFile();
        // Must be set before any Peer is built, because Peer reads this property when it writes
        // the child's command line.
        System.setProperty("anyshare.air", mAir.getPath());
    }

    @After
    public void tearDown() {
        if (mPeer != null) {
            // A peer left waiting on a screen by a failed test is killed here, so it does not keep
            // running after the test.
            mPeer.process.destroyForcibly();
        }
        if (mHost != null) {
            // this phone's screens let go of the event bus and the SDK, as when the user leaves
            for (Activity a : mHost.stack()) {
                a.finish();
            }
            // Lets the finish calls above take effect before the directory is removed.
            mHost.idle();
        }
        File[] left = mAir.listFiles();
        // listFiles returns null when the directory cannot be listed, and the empty array keeps
        // the loop from failing then; only files directly inside are deleted.
        for (File f : left != null ? left : new File[0]) {
            f.delete();
        }
        mAir.delete();
        // Cleared so that later tests in this JVM do not pick up a directory that no longer
        // exists.
        System.clearProperty("anyshare.air");
    }

    @Test
    public void sendsPhotosToAnotherPhone() throws Exception {
        List<String> sent = new ArrayList<String>();
        // The photos are taken before the picker opens, so they are the newest and head its first
        // row.
        for (File photo : NbtfPeer.takePhotos(2)) {
            sent.add(NbtfPeer.md5(photo));
        }
        // The receiver is started before this side picks, and it says "hosting" once its receive
        // screen is open.
        mPeer = new Peer("receive");
        AppHost host = mHost = NbtfPeer.openNearbyTransfer("Anna");
        host.tap("ly_nbtf_send");
        host.top(C360PhotoChoiceActivity.class);
        NbtfPeer.pickPhotos(host, 2);
        host.top(NbtfSendActivity.class);
        // Waiting for "hosting" before scanning means the receiver is already there when the
        // device picker looks; await keeps this app running meanwhile.
        mPeer.await(host, "hosting");
        NbtfPeer.check(host.waitFor(NbtfPeer.WAIT_MS, () -> NbtfPeer.shown(host, "nbtf_device_picker_item_1")), host, "no receiver");
        host.tap("nbtf_device_picker_item_1");
        assertTrue(host.screen(), NbtfPeer.shownText(host, "Connecting to ") != null);
        NbtfPeer.check(host.waitFor(NbtfPeer.WAIT_MS, () -> NbtfPeer.shown(host, "ccpv_nbtf_send")), host, "no progress screen");
        NbtfPeer.check(host.waitFor(NbtfPeer.WAIT_MS, () -> NbtfPeer.shown(host, "tv_nbtf_send_success")), host, "not sent");
        // A finished send shows the circle at 100.
        assertEquals(100, ((CircleProgressBarView) host.find("cpb_nbtf_progress")).getProgress());
        List<String> received = new ArrayList<String>();
        // Each await takes one "received " line and marks it taken, so the two calls return the
        // peer's two different checksums.
        received.add(mPeer.await(host, "received "));
        received.add(mPeer.await(host, "received "));
        // Both lists are sorted so that the order of taking and of receiving does not matter.
        Collections.sort(sent);
        Collections.sort(received);
        assertEquals(sent, received);
        host.tap("btn_nbtf_send_done").advance(200);
        // After a send, done returns to the nearby transfer screen, unlike the receive side, which
        // goes on to the gallery.
        assertTrue(host.screen(), host.top() instanceof NbtfActiviy);
        // The peer says "done" only after its gallery opened.
        mPeer.await(host, "done");
        // JUnitCore exits with 0 only when every test it ran passed, so this also checks each step
        // the peer made.
        assertEquals(0, mPeer.exit());
    }

    @Test
    public void receivesPhotosFromAnotherPhone() throws Exception {
        // Here this phone receives, so it waits on its receive screen before the peer exists.
        AppHost host = mHost = NbtfPeer.openNearbyTransfer("Anna");
        host.tap("ly_nbtf_receive");
        host.top(NbtfReceiverActivity.class);
        assertTrue(host.screen(), NbtfPeer.shownText(host, "Waiting for a sender") != null);
        // Paths already in the photo table, so the received ones can be told apart later.
        List<String> before = NbtfPeer.albumPaths();
        // In the send role the peer first takes two photos and prints "took " with each checksum.
        mPeer = new Peer("send");
        List<String> taken = new ArrayList<String>();
        taken.add(mPeer.await(host, "took "));
        taken.add(mPeer.await(host, "took "));
        // the other phone starts its app, picks and scans meanwhile
        NbtfPeer.check(host.waitFor(2 * NbtfPeer.WAIT_MS, () -> NbtfPeer.shownText(host, "wants to send you photos") != null), host, "no sender asked");
        // Ben is the nickname the peer signs in with in openNearbyTransfer.
        assertTrue(host.screen(), NbtfPeer.shownText(host, "From Ben") != null);
        host.tapText("Accept");
        NbtfPeer.check(host.waitFor(NbtfPeer.WAIT_MS, () -> NbtfPeer.shown(host, "tv_nbtf_receive_success")), host, "nothing received");
        assertEquals(100, ((CircleProgressBarView) host.find("cpb_nbtf_progress")).getProgress());
        // Waiting for "sent" means the peer has reached its own success screen before the album is
        // compared.
        mPeer.await(host, "sent");
        Collections.sort(taken);
        // newPhotos waits for two rows beyond those before and returns their checksums sorted, so
        // taken is sorted to match.
        assertEquals(taken, NbtfPeer.newPhotos(host, before, 2));
        List<String> received = NbtfPeer.albumPaths();
        // What is left are the paths of the received photos.
        received.removeAll(before);
        for (String path : received) {
            // the app's service adds the rows on its worker thread
            assertTrue(path, host.waitFor(10000, () -> count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA, path) == 1));
            // The thumbnail's path is keyed by the photo table's token of that path, not by the
            // path itself.
            File thumb = new File(SandBoxModel.getSandBoxPath(SandBoxConstants.SandBoxPictureType.thumb, token(path)));
            assertTrue(path, host.waitFor(10000, thumb::exists));
        }
        host.tap("btn_nbtf_receive_done");
        // Done on the receive side opens the gallery and, per the loop below, no nearby transfer
        // screen is left on the stack.
        assertTrue(host.screen(), host.top() instanceof GalleryActivity);
        for (Activity a : host.stack()) {
            assertFalse(host.screen(), a instanceof NbtfActiviy);
        }
        assertEquals(0, mPeer.exit());
    }

    @Test
    public void turnsAnotherPhoneDown() throws Exception {
        AppHost host = mHost = NbtfPeer.openNearbyTransfer("Anna");
        host.tap("ly_nbtf_receive");
        List<String> before = NbtfPeer.albumPaths();
        // In send-rejected the peer waits for the turn-down message instead of a success screen.
        mPeer = new Peer("send-rejected");
        // the other phone's app is up once it took its photos; it picks and scans meanwhile
        mPeer.await(host, "took ");
        mPeer.await(host, "took ");
        NbtfPeer.check(host.waitFor(2 * NbtfPeer.WAIT_MS, () -> NbtfPeer.shownText(host, "wants to send you photos") != null), host, "no sender asked");
        host.tapText("Reject");
        // Rejecting returns to the nearby transfer screen with a toast.
        assertTrue(host.screen(), host.top() instanceof NbtfActiviy);
        assertEquals("You turned the sender down", host.toast());
        mPeer.await(host, "rejected");
        assertEquals(0, mPeer.exit());
        // An equal list shows no row was added by the rejected offer.
        assertEquals(before, NbtfPeer.albumPaths());
    }

    /**
     * Number of rows of that table whose column equals the value, matched through a bound argument
     * rather than pasted into the selection.
     */
    private static int count(Uri table, String column, String value) {
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(table, null, column + " = ?", new String[] {value}, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The photo table's key of the photo at that path. */
    private static long token(String path) {
        // Asks only for the token column of rows with that save path; the assertion fails when the
        // path has no row, and the first row's token is returned.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(C360Photo.CONTENT_URI,
                new String[] {C360Photo.TOKEN_MILLIS}, C360Photo.SAVE_PATH + " = ?", new String[] {path}, null);
        assertTrue(path, c.moveToFirst());
        long token = c.getLong(0);
        c.close();
        return token;
    }

    /** The other phone: the app in a JVM of its own, with this run's settings and air. */
    private final class Peer {
        final Process process;
        /**
         * Filled by the reader thread while the test thread scans it, hence the synchronized list.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<String>());

        Peer(String role) throws Exception {
            // the two phones share this run's servers
            LocalServers.start();
            List<String> cmd = new ArrayList<String>();
            // The child uses this JVM's own java binary and its start-up arguments, so it runs
            // under the same options.
            cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
            cmd.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
            // Only properties set in this JVM are passed on; the air directory is among them, so
            // both phones share it.
            for (String key : new String[] {"local.servers.address", "local.servers.dir", "javax.net.ssl.trustStore",
                    "javax.net.ssl.trustStorePassword", "javax.net.ssl.trustStoreType", "anyshare.air"}) {
                if (System.getProperty(key) != null) {
                    cmd.add("-D" + key + "=" + System.getProperty(key));
                }
            }
            // NbtfPeer.run reads this role; a role other than receive or one starting with send
            // makes it do nothing and still pass.
            cmd.add("-Dnbtf.peer=" + role);
            cmd.add("-cp");
            cmd.add(System.getProperty("java.class.path"));
            // The child's main class is JUnitCore with NbtfPeer as its argument, so NbtfPeer's
            // test runs under its own Robolectric runner.
            cmd.add("org.junit.runner.JUnitCore");
            cmd.add(NbtfPeer.class.getName());
            // Merging stderr into stdout lets one reader drain everything the child prints; an
            // undrained pipe can block a process once it fills.
            process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            Thread reader = new Thread(() -> {
                try {
                    String line;
                    // The loop ends at end of stream, which comes when the child exits.
                    while ((line = out.readLine()) != null) {
                        lines.add(line);
                    }
                } catch (Exception e) {
                    // A read error is kept as a line, so it shows up in tail.
                    lines.add("reader: " + e);
                }
            });
            // A daemon thread does not keep this JVM alive after the tests.
            reader.setDaemon(true);
            reader.start();
        }

        /** The peer's first line not yet taken that starts so (taken now), or null. */
        String said(String what) {
            // Iterating a synchronized list needs its lock held by hand, since the reader may add
            // lines at the same time.
            synchronized (lines) {
                for (int i = 0; i < lines.size(); i++) {
                    String line = lines.get(i);
                    if (line.startsWith(NbtfPeer.SAY + what)) {
                        // The prefix stops the line from matching again, yet tail still shows it.
                        lines.set(i, "(taken) " + line);
                        // Returns what follows the words, so a line "NBTF-PEER took abc" asked for
                        // with "took " gives "abc".
                        return line.substring(NbtfPeer.SAY.length() + what.length());
                    }
                }
            }
            return null;
        }

        /** Waits, the app running meanwhile, for the peer to say so; what it said after that. */
        String await(AppHost host, String what) {
            // A one-element array lets the lambda hand back the line it took.
            String[] got = new String[1];
            // Polls for up to 120000 ms and stops early once the peer's process has ended.
            host.waitFor(120000, () -> (got[0] = said(what)) != null || !process.isAlive());
            // Asks once more because the peer may print its last line just before exiting, and the
            // reader may add it after the final poll.
            if (got[0] == null && (got[0] = said(what)) == null) {
                throw new AssertionError("the other phone never said '" + what + "':\n" + tail());
            }
            return got[0];
        }

        /** The end of what the peer printed. */
        String tail() {
            synchronized (lines) {
                // The last 80 lines, or all of them when there are fewer.
                return String.join("\n", lines.subList(Math.max(0, lines.size() - 80), lines.size()));
            }
        }

        int exit() throws Exception {
            // Gives the peer 60 seconds to finish before reading its exit status.
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                throw new AssertionError("the other phone did not end:\n" + tail());
            }
            return process.exitValue();
        }
    }
}
