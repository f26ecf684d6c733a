package qr.recognize.decoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import qr.recognize.QRRun;

/** The QR mode decodes the preview and acts on the code. */
@RunWith(RobolectricTestRunner.class)
public class QRScanJobsTest {

    private QRRun mRun;

    @After
    public void tearDown() {
        if (mRun != null) {
            mRun.close();
        }
    }

    private String text(String idName) {
        return ((TextView) mRun.camera.host.find(idName)).getText().toString();
    }

    /** A frame with no code scans on; a link shows and opens in the browser, again after back from it. */
    @Test
    public void aLinkInThePreviewOpens() throws Exception {
        mRun = QRRun.start();
        assertTrue("the viewfinder frames the scan", mRun.shown("viewfinder_view"));
        mRun.show(null);
        assertFalse(mRun.shown("qr_code_ui"));
        mRun.show("https://qr.example/a?b=1");
        assertTrue(mRun.shown("qr_code_ui"));
        assertEquals("https://qr.example/a?b=1", text("indicator_qr_code"));
        assertEquals("Tap to open the link", text("qr_code_link"));
        mRun.camera.host.tap("qr_code_ui");
        Intent opened = mRun.camera.host.outside.get(mRun.camera.host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://qr.example/a?b=1", opened.getDataString());

        // back from the browser, the same code is read again: its card shows and opens again
        int opens = mRun.camera.host.outside.size();
        mRun.camera.host.back();
        assertTrue("the card shows again", mRun.camera.host.waitFor(10000, () -> mRun.shown("qr_code_ui")));
        mRun.camera.host.tap("qr_code_ui");
        assertEquals(opens + 1, mRun.camera.host.outside.size());
    }

    /** Plain text shows as it is and opens nothing; with the code taken away, back hides it and the scan goes on. */
    @Test
    public void textShowsAndBackScansAgain() throws Exception {
        mRun = QRRun.start();
        mRun.show("just some words");
        assertTrue(mRun.shown("qr_code_ui"));
        assertEquals("Text", text("indicator_qr_code"));
        assertEquals("just some words", text("qr_code_link"));
        assertEquals(View.INVISIBLE, mRun.camera.host.find("go_qr_link_indicator").getVisibility());
        int outside = mRun.camera.host.outside.size();
        mRun.camera.host.tap("qr_code_ui");
        assertEquals(outside, mRun.camera.host.outside.size());
        mRun.show(null);
        mRun.camera.host.back();
        mRun.camera.host.settle(800);
        assertFalse(mRun.shown("qr_code_ui"));
        mRun.show("http://qr.example/next");
        assertEquals("http://qr.example/next", text("indicator_qr_code"));
    }
}
