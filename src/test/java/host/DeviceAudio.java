package host;

import android.net.Uri;

import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Random;

/**
 * The phone's microphone and media player under Robolectric, whose AudioRecord gives silence and whose
 * MediaPlayer knows no file. The microphone hears a 440 Hz tone over a little room noise, going on from
 * read to read; the player plays an MP3 file for as long as its frames last (its length at the bit rate
 * of its first frame header) and refuses what is no MP3 file.
 */
final class DeviceAudio {

    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    private DeviceAudio() {
    }

    static void install() {
        final Random noise = new Random();
        final double[] seconds = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] a, int off, int len, boolean blocking) {
                int channels = record.getChannelCount();
                for (int i = 0; i < len; i++) {
                    a[off + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * seconds[0]) + 300 * noise.nextGaussian());
                    if ((i + 1) % channels == 0) {
                        seconds[0] += 1.0 / record.getSampleRate();
                    }
                }
                return len;
            }
        });
        ShadowMediaPlayer.setMediaInfoProvider(DeviceAudio::play);
    }

    /** The MP3 file's duration for the player, or null (the player refuses it) when it is none. */
    private static ShadowMediaPlayer.MediaInfo play(DataSource source) {
        String name = ReflectionHelpers.getField(source, "dataSource");
        File file = new File(name.startsWith("file:") ? Uri.parse(name).getPath() : name);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] h = new byte[10];
            in.readFully(h);
            long start = 0;
            if (h[0] == 'I' && h[1] == 'D' && h[2] == '3') {
                // an ID3v2 tag before the frames: its size is in 7-bit bytes
                start = 10 + ((h[6] & 0x7f) << 21 | (h[7] & 0x7f) << 14 | (h[8] & 0x7f) << 7 | (h[9] & 0x7f));
                in.seek(start);
                in.readFully(h, 0, 4);
            }
            int version = (h[1] >> 3) & 3;
            int rate = (h[2] >> 4) & 0xf;
            if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0 || ((h[1] >> 1) & 3) != 1 || version == 1
                    || rate == 0 || rate == 15) {
                return null;
            }
            int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[rate];
            return new ShadowMediaPlayer.MediaInfo((int) ((file.length() - start) * 8 / kbps), 0);
        } catch (IOException e) {
            return null;
        }
    }
}
