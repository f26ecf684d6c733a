package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The phone's video recorder under Robolectric, beside DeviceCameraShadow: ShadowMediaRecorder
 * that, as the device's encoder does, creates its output file on start and writes the clip into it
 * on stop (a few kilobytes a second), after which the device's decoder (ShadowMediaMetadataRetriever)
 * knows the clip's duration and first frame. install() (which the host's boot calls) gives both
 * cameras 1080p, 720p and 480p camcorder profiles (H.264 and AAC in MPEG-4); Jpeg gives the
 * device's three JPEG quality levels.
 */
@Implements(MediaRecorder.class)
public class DeviceRecorderShadow extends ShadowMediaRecorder {

    private long mStartedAt;

    @Implements(CameraProfile.class)
    public static class Jpeg {
        private static final int[] LEVELS = {70, 85, 95};

        @Implementation
        protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
            return LEVELS.length;
        }

        @Implementation
        protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
            return LEVELS[index];
        }
    }

    public static void install() {
        int[][] sizes = {{CamcorderProfile.QUALITY_1080P, 1920, 1080}, {CamcorderProfile.QUALITY_720P, 1280, 720},
                {CamcorderProfile.QUALITY_480P, 720, 480}, {CamcorderProfile.QUALITY_HIGH, 1920, 1080},
                {CamcorderProfile.QUALITY_LOW, 720, 480}};
        for (int camera = 0; camera < 2; camera++) {
            for (int[] s : sizes) {
                ShadowCamcorderProfile.addProfile(camera, s[0], ShadowCamcorderProfile.createProfile(30, s[0],
                        MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, s[1] * s[2] * 8, 30,
                        s[1], s[2], MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
            }
        }
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        mStartedAt = SystemClock.uptimeMillis();
        try {
            new FileOutputStream(getOutputPath()).close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        String path = getOutputPath();
        long millis = SystemClock.uptimeMillis() - mStartedAt;
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.setLength(Math.max(1, millis) * 4);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // the first frame: what the camera saw, a small frame of the recorded size's shape
        Bitmap frame = Bitmap.createBitmap(getVideoWidth() / 8, getVideoHeight() / 8, Bitmap.Config.ARGB_8888);
        new Canvas(frame).drawColor(Color.rgb(40, 90, 160));
        ShadowMediaMetadataRetriever.addFrame(path, 0, frame);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
    }
}
