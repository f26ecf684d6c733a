/*
 * Background service that takes each message delivered in the json extra, parses it with PushBean
 * and hands it to a PushThread for processing. Before parsing, it checks a folder named activity
 * under the push path for stored .json files, so the thread still starts when the new message is
 * missing or invalid but stored files remain. At most one live thread is kept, and later messages
 * are queued onto it.
 */
package com.renbenix.camera360.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.renbenix.Camera360Lib.log.GLogger;

import java.io.File;
import java.io.FilenameFilter;

public class PushService extends Service {

    /**
     * Zero-length array used only as a monitor, so each start request checks and replaces the
     * thread one at a time.
     */
    private final byte[] lock = new byte[0];
    private PushThread thread = null;
    private String activityPath = null;
    public PushService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (thread != null) {
            thread.clear();
            thread = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        synchronized (lock) {
            if (intent != null) {
                String json = intent.getStringExtra("json");
                GLogger.i("newpush", "pushservice json: " + json);
                // The path is cached once found; while getPushPath returns null, it is retried on
                // each start.
                if (activityPath == null) {
                    String path = PushThread.getPushPath(this);
                    if (path == null) {
                        activityPath = null;
                    } else {
                        activityPath = path + File.separator + "activity";
                    }
                }

                boolean innerExist = false;
                if (activityPath != null) {
                    File activityFolder = new File(activityPath);
                    if (activityFolder.exists() && activityFolder.isDirectory()) {
                        // 检查是否有push的文件
                        innerExist = false;
                        File[] files = activityFolder.listFiles(new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                return filename.endsWith(".json");
                            }
                        });

                        if (files != null && files.length > 0) {
                            innerExist = true;
                        }
                    }
                }

                PushBean bean = PushBean.getPushBean(json);

                // Nothing to process: there is neither a valid message nor any stored file.
                if (bean == null && !innerExist) {
                    return Service.START_NOT_STICKY;
                }

                // A finished thread cannot be restarted, so a new one is created. The bean is
                // queued before the thread starts, else a thread that ends first would miss it.
                // bean may be null here when only stored files exist.
                if (thread == null || (!thread.isAlive())) {
                    thread = new PushThread(this);
                    thread.addPushBean(bean);
                    thread.start();
                } else {
                    thread.addPushBean(bean);
                }
                // Asks Android to restart the service with this same intent if its process is
                // killed while the work runs.
                return Service.START_REDELIVER_INTENT;
            }
        }

        return Service.START_NOT_STICKY;
    }
}
