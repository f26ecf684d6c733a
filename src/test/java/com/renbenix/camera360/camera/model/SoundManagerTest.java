package com.renbenix.camera360.camera.model;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SoundManagerTest {

    /** A silent shot mutes the ringer; coming back puts the user's mode back; spare volume keys set the volume. */
    @Test
    public void theRingerComesBackAndVolumeKeysSetTheVolume() {
        Context app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        // the manager lives as long as the process: the one of an earlier test holds that test's app
        org.robolectric.util.ReflectionHelpers.setStaticField(SoundManager.class, "sInstance", null);
        SoundManager sounds = SoundManager.getSoundManager(app);
        sounds.saveSysRingerMode();
        sounds.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        sounds.restoreSysRingerMode();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        sounds.volumeAdjustment(true);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sounds.volumeAdjustment(false);
        sounds.volumeAdjustment(false);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sounds.playFocusSound();
        sounds.release();
    }
}
