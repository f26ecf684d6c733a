/*
 * Calls the statistics helpers directly and checks their side effects. Robolectric's ShadowLog
 * captures log lines by tag, and the preferences hold the album counts. Each check looks for a
 * substring among a tag's messages, so lines from earlier calls in the same test are visible too.
 */
package com.renbenix.camera360.lib.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renbenix.camera360.lib.camera.lib.parameters.PGCameraPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Statistics: events go to the analytics stand-in (MobclickAgent) and to the feedback log (FLogger),
 * and the album counts are kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class UmengStatisticsTest {

    /**
     * Scans every captured message of the tag and matches by substring, so line order and
     * surrounding text do not matter; a tag with nothing logged gives false.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void eventsReachAnalyticsAndTheFeedbackLog() {
        UmengStatistics.Another.anotherCMsgClick("msg-7");
        assertTrue(logged("MobclickAgent", "event setting_7_18 msg-7"));
        assertTrue(logged("FeedbackManager", "id_13_18_2"));

        UmengStatistics.Another.anotherStoreBannerError(4);
        // The error code 4 is reported as IOException_data_read_fail, not as a number.
        assertTrue(logged("MobclickAgent", "event another_2 IOException_data_read_fail"));
    }

    @Test
    public void albumCountsAreKept() {
        UmengStatistics.Gallery.galleryMyGallerySum(7);
        UmengStatistics.Gallery.galleryOtherGallerySum(37);
        // Two calls to the same counter: the preference keeps only the latest value (3, neither 37
        // nor their sum), while the event reports 37 as the bucket >9 and 3 as it is.
        UmengStatistics.Gallery.galleryOtherGallerySum(3);
        assertEquals("7", PGCameraPreferences.get().getString("key_picture_c360_sum", null));
        assertEquals("3", PGCameraPreferences.get().getString("key_picture_system_sum", null));
        assertTrue(logged("MobclickAgent", "event gallery_4_9 >9"));
        assertTrue(logged("MobclickAgent", "event gallery_4_9 3"));
    }
}
