/*
 * Checks the in-app web screen under Robolectric. open builds the launching intent with the
 * address and an optional title extra and runs the activity through setup, and each test then
 * reads back the views this produced. One test checks the title, the address the WebView was given
 * and that the back arrow finishes the screen; the other checks that with no title the title bar
 * is hidden.
 */
package com.renbenix.camera360.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import mineRio.Android.Camera360.R;

/**
 * The in-app web page that the order detail (logistics) and the Sony guide open: it loads the
 * given address under the given title, and its back arrow closes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebViewActivityTest {

    /**
     * The title extra is added only when the title is non-null, so passing null gives an intent
     * with no title at all; the title string travels under the web_view_has_title_bar key.
     */
    private WebViewActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("web_view_url", url);
        if (title != null) {
            intent.putExtra("web_view_has_title_bar", title);
        }
        // setup() runs create, start and resume and makes the activity visible, so the views exist
        // and the load has been requested before a test reads them.
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePageUnderItsTitleAndBackCloses() {
        WebViewActivity activity = open("http://m.kuaidi100.com/index_all.html?type=sf&postid=42", "Logistics");

        assertEquals("Logistics", ((TextView) activity.findViewById(R.id.title_text_title)).getText().toString());
        // The WebView shadow records the address it was given, so the full string, query included,
        // must match exactly.
        assertEquals("http://m.kuaidi100.com/index_all.html?type=sf&postid=42",
                shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());

        activity.findViewById(R.id.title_back_btn).performClick();
        // isFinishing turns true once the screen calls finish(), which is how a closed screen
        // shows here.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutATitleTheBarIsHidden() {
        WebViewActivity activity = open("http://example.com/guide", null);

        assertEquals(View.GONE, activity.findViewById(R.id.title_view_main).getVisibility());
    }
}
