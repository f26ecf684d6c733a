package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The system's download manager (Robolectric's only keeps the requests): an enqueued request is
 * fetched to its destination on a worker thread, then its status is set (successful, or failed when
 * the server has no such file) and DOWNLOAD_COMPLETE is sent, as the system does. Ids start from 1,
 * as on a device (Robolectric's from 0, which the app takes for no id).
 */
@Implements(DownloadManager.class)
public class DeviceDownloadShadow extends ShadowDownloadManager {

    @Implementation
    protected long enqueue(DownloadManager.Request request) {
        synchronized (ShadowDownloadManager.class) {
            if (ReflectionHelpers.<Long>getStaticField(ShadowDownloadManager.class, "queueCounter") < 0) {
                ReflectionHelpers.setStaticField(ShadowDownloadManager.class, "queueCounter", 0L);
            }
        }
        final long id = super.enqueue(request);
        final ShadowRequest r = shadowOf(request);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread("download " + id) {
            @Override
            public void run() {
                long size = -1;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(r.getUri().toString()).openConnection();
                    if (c.getResponseCode() == 200) {
                        File file = new File(r.getDestination().getPath());
                        file.getParentFile().mkdirs();
                        InputStream in = c.getInputStream();
                        size = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        in.close();
                    }
                } catch (Exception e) {
                    System.out.println("download " + id + " of " + r.getUri() + " failed: " + e);
                }
                final long done = size;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        r.setTotalSize(done);
                        r.setBytesSoFar(done);
                        r.setStatus(done < 0 ? DownloadManager.STATUS_FAILED : DownloadManager.STATUS_SUCCESSFUL);
                        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                    }
                });
            }
        }.start();
        return id;
    }
}
