/*
 * Drives the app through AppHost from a chosen starting activity. Signed in, with three photos
 * already on the server, the test opens the cloud album from the personal center, waits for the
 * local provider to fill, and checks how the photos are sorted into sections. Signed out, opening
 * the album must leave only the login screen.
 */
package com.renbenix.album.activities;

import android.content.Intent;
import android.view.View;

import com.renbenix.album.CloudTestSupport;
import com.renbenix.album.PGAlbumApp;
import com.renbenix.album.data.MediaPath;
import com.renbenix.album.data.MediaSet;
import com.renbenix.album.data.MediaSetUtils;
import com.renbenix.album.provider.PGAlbum;
import com.renbenix.camera360.camera.activity.PersonalCenterActivity;
import com.renbenix.camera360.login.PGLoginHomeActivity;
import com.renbenix.camera360.login.model.User;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Opening the cloud album.
 */
@RunWith(RobolectricTestRunner.class)
public class PGAlbumActivityTest {

    /**
     * From the personal center: the timeline loads; today's photo gets a day section, two days of
     * March 2014, which the server groups, get the year's header and one group section.
     */
    @Test
    public void personalCenterOpensTheTimelineWithDayYearAndGroupSections() throws Exception {
        // Signing in has to come first, because uploaded needs the account's id and token.
        User.Info me = CloudTestSupport.login();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        // Three photos go up: one taken now and two from March 2014, taken a week apart on the
        // 12th and the 5th.
        CloudTestSupport.uploaded(me, 0xff3366cc, System.currentTimeMillis());
        CloudTestSupport.uploaded(me, 0xffcc6633, f.parse("2014-03-12 10:00").getTime());
        CloudTestSupport.uploaded(me, 0xff33cc66, f.parse("2014-03-05 10:00").getTime());

        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PersonalCenterActivity.class));
        host.tap("option_cloud_album");
        assertTrue(host.screen(), host.top() instanceof PGAlbumActivity);
        // Waits up to 30 s until the provider holds all three photos and the single group the
        // server formed for the March pair; host.screen() is the failure message.
        assertTrue(host.screen(), host.waitFor(30000, () -> CloudTestSupport.rows(PGAlbum.PGPhotoInfo.CONTENT_URI) == 3
                && CloudTestSupport.rows(PGAlbum.PGPhotoGroup.CONTENT_URI) == 1));
        // Gives the UI 300 ms to finish updating before its views are checked.
        host.settle(300);
        assertEquals(View.VISIBLE, host.find("render_view").getVisibility());
        assertEquals(View.GONE, host.find("loading_status").getVisibility());

        PGAlbumApp app = (PGAlbumApp) RuntimeEnvironment.getApplication();
        // Looks up the cloud bucket's media set under top set path 144 and
        // MediaSetUtils.CLOUD_BUCKET_ID.
        MediaSet set = app.getAlbumDataManager().getMediaSet(new MediaPath(
                app.getAlbumDataManager().getTopSetPath(144), String.valueOf(MediaSetUtils.CLOUD_BUCKET_ID)));
        ArrayList<MediaSet.SortTag> tags = new ArrayList<MediaSet.SortTag>();
        // Expects three tags in order: a day tag for today, the year header, and the March group.
        assertEquals(3, set.analysisSortTags(tags));
        assertEquals(3, tags.size());
        String today = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new java.util.Date());
        assertEquals(today, tags.get(0).beginTime);
        // Today's day tag starts on today's date, in yyyyMMdd form, has no name and is not a year
        // tag.
        assertTrue(!tags.get(0).isYearTag && tags.get(0).tagName == null);
        assertTrue(tags.get(1).isYearTag);
        assertEquals("2014-03", tags.get(2).tagName);
        // The group tag runs from its earliest photo, 5 March 2014, to its latest, 12 March, and
        // carries index 1.
        assertEquals("20140305", tags.get(2).beginTime);
        assertEquals("20140312", tags.get(2).endTime);
        assertEquals(1, tags.get(2).index);
    }

    @Test
    public void loggedOutOpensTheLogin() {
        // With no one signed in, the login screen ends up on top and is the only activity in the
        // stack, so the album does not stay under it.
        AppHost host = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), PGAlbumActivity.class));
        assertTrue(host.screen(), host.top() instanceof PGLoginHomeActivity);
        assertEquals(1, host.stack().size());
    }
}
