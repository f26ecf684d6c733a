package com.renbenix.camera360.video;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.CameraProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.SystemClock;

import com.renbenix.camera360.lib.camera.lib.DeviceCameraShadow;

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
 * knows the clip's duration and first frame. SnapshotCamera is DeviceCameraShadow's camera with
 * video snapshots. install() gives both cameras 1080p, 720p and 480p
 * camcorder profiles (H.264 and AAC in MPEG-4); Jpeg gives the device's three JPEG quality levels.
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

    /** DeviceCameraShadow's camera, which takes pictures while it records (video snapshot). */
    @Implements(android.hardware.Camera.class)
    public static class SnapshotCamera extends DeviceCameraShadow {
        @Implementation
        @Override
        protected android.hardware.Camera.Parameters getParameters() {
            android.hardware.Camera.Parameters p = super.getParameters();
            p.set("video-snapshot-supported", "true");
            return p;
        }

        /** Its JPEGs carry an Exif segment (orientation 1), as a camera's do. */
        @Implementation
        @Override
        protected void takePicture(android.hardware.Camera.ShutterCallback shutter, android.hardware.Camera.PictureCallback raw,
                                   android.hardware.Camera.PictureCallback postview, final android.hardware.Camera.PictureCallback jpeg) {
            super.takePicture(shutter, raw, postview, jpeg == null ? null : new android.hardware.Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, android.hardware.Camera camera) {
                    jpeg.onPictureTaken(withExif(data), camera);
                }
            });
        }

        private static byte[] withExif(byte[] jpeg) {
            byte[] app1 = {(byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0,
                    'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1, 0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, 1, 0, 0, 0, 0, 0, 0};
            byte[] out = new byte[jpeg.length + app1.length];
            System.arraycopy(jpeg, 0, out, 0, 2);
            System.arraycopy(app1, 0, out, 2, app1.length);
            System.arraycopy(jpeg, 2, out, 2 + app1.length, jpeg.length - 2);
            return out;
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
