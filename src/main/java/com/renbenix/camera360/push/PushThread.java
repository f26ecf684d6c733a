/*
 * Runs once per push-service start to deliver push messages and keep their state on disk. run()
 * fixes the current time, checks whether it falls strictly inside the local 09:00–22:00 window,
 * and prepares the activity and history folders. It then prunes old history and passes first the
 * beans saved in activity, then the beans given to addPushBean, through dealPushBean and
 * updatePushBean, and finally stops the service. A bean's state lives in its file name: success
 * digit, fail digit, eight-character day, underscore, id, .json. Activity keeps pending or failed
 * beans, history keeps finished ones, and history ids are not handled again.
 */
package com.renbenix.camera360.push;

import com.renbenix.camera360.push.utils.PushUtils;
import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;
import com.renbenix.Camera360Lib.utils.TimeUtils;

import java.io.File;
import java.io.FileFilter;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ArrayBlockingQueue;

public class PushThread extends Thread {

    /**
     * Fifteen days in milliseconds, 1,296,000,000, which still fits the int multiplication before
     * widening; history dated before now minus this is deleted.
     */
    private static final long OLD_DAY_INTERVAL = 15 * 24 * 60 * 60 * 1000;
    private static final int DAY_TIME = 1000 * 24 * 60 * 60;                // 一天
    /**
     * 9 h past midnight is 32,400,000 ms and 22 h is 79,200,000 ms; run() allows notifying only
     * strictly between them.
     */
    private static final int START_CLOCK = DAY_TIME * 9 / 24;               // 早九点
    private static final int END_CLOCK = DAY_TIME * 22 / 24;                // 晚十点
    private static final int ZONE_OFFSET = TimeZone.getDefault().getRawOffset();

    public static final int PUSH_SUCCESS = 1;
    public static final int PUSH_FAIL = 2;

    /**
     * Holds beans handed in before run() drains it; capacity ten, and null after clear() until
     * addPushBean recreates it.
     */
    private Queue<FileBean> queue = null;
    /**
     * Held weakly, so get() returns null once the service is gone; run() checks that before
     * stopSelf().
     */
    private WeakReference<PushService> serviceRef = null;
    private String pushPath = null;
    private String day = null;          // = yyyyMMdd
    /**
     * Day string fifteen days back; history files with an earlier day are removed.
     */
    private String oldDay = null;
    private long timeMillis = 0;
    private String activityPath = null;
    private String historyPath = null;
    /**
     * Ids found in history; dealPushBean skips them and updatePushBean adds each finished id, so a
     * finished id is not handled again later in the same run.
     */
    private Set<String> historyIdSet = null;
    private boolean canNotify = false;

    public PushThread(PushService service) {
        setName("push thread");
        serviceRef = new WeakReference<PushService>(service);
        queue = new ArrayBlockingQueue<FileBean>(10);
        pushPath = getPushPath(service);
        GLogger.i("newpush", "push path : " + pushPath);
        // timeMillis is still 0 here; run() replaces day with today's date.
        day = TimeUtils.getStringDate(timeMillis, "yyyyMMdd");
    }

    public void addPushBean(PushBean pushBean) {
        if (pushBean == null) return;
        if (queue == null) queue = new ArrayBlockingQueue<FileBean>(10);
        FileBean fileBean = new FileBean(pushBean.getId(), day);
        fileBean.pushBean = pushBean;
        // offer() returns false and the bean is dropped when ten are already waiting.
        queue.offer(fileBean);
    }

    public void clear() {
        if (queue != null) {
            queue.clear();
            queue = null;
        }
    }

    /**
     * Resolves <external cache>/push, returning null when there is no cache dir or
     * FileUtils.checkFolder rejects either folder; a null path leaves both activity and history
     * storage off.
     */
    public static String getPushPath(PushService service) {
        File dirFile = PushUtils.getExternalCacheDir(service);
        if (dirFile == null) return null;
        if (!FileUtils.checkFolder(dirFile)) return null;
        String pushPath = dirFile.getAbsolutePath() + File.separator + "push";
        if (!FileUtils.checkFolder(pushPath)) return null;
        return pushPath;
    }

    @Override
    public void run() {
        try {
            GLogger.i("newpush", "push thread start");
            PushCenter loop = new PushCenter(serviceRef);
            timeMillis = System.currentTimeMillis();
            // getOffset(timeMillis) includes daylight saving for this instant; adding it turns the
            // epoch value into local wall-clock time before flooring to local midnight.
            int zoneOffset = TimeZone.getDefault().getOffset(timeMillis);
            long startClock = ((timeMillis + zoneOffset)/DAY_TIME) * DAY_TIME;
            // Example: at 10:30 local the time past midnight is 37,800,000 ms, above 32,400,000
            // and below 79,200,000, so canNotify is true; at exactly 22:00 it is false.
            canNotify = ((timeMillis + zoneOffset) > (startClock + START_CLOCK)) &&
                    ((timeMillis + zoneOffset) < (startClock + END_CLOCK));
            day = TimeUtils.getStringDate(timeMillis, "yyyyMMdd");
            oldDay = TimeUtils.getStringDate(timeMillis - OLD_DAY_INTERVAL, "yyyyMMdd");
            if (pushPath != null) {
                activityPath = pushPath + File.separator + "activity";
                // A folder that fails the check becomes null, and every later step skips that
                // storage.
                if (!FileUtils.checkFolder(activityPath)) activityPath = null;

                historyPath = pushPath + File.separator + "history";
                if (!FileUtils.checkFolder(historyPath)) historyPath = null;
            }
            // Pruning must come before getHistoryIsSet, so ids whose history files are older than
            // oldDay no longer block a new push with the same id.
            clearHistory();
            historyIdSet = getHistoryIsSet();
            Queue<FileBean> fileQueue = readFileQueue();
            FileBean fileBean = null;
            // Saved beans go first; since updatePushBean adds finished ids to historyIdSet, a
            // queued bean whose id just finished from disk is skipped below.
            while ((fileBean = fileQueue.poll()) != null) {
                fileBean = dealPushBean(fileBean, loop);
                updatePushBean(fileBean);
            }
            while ((fileBean = queue.poll()) != null) {
                fileBean = dealPushBean(fileBean, loop);
                updatePushBean(fileBean);
            }
            PushService service = serviceRef.get();
            if (service != null) service.stopSelf();
        } catch (Exception e) {
            GLogger.e("newpush", e);
        }
    }

    private Queue<FileBean> readFileQueue() {
        Queue<FileBean> fileQueue = new LinkedList<FileBean>();
        if (activityPath != null) {
            File[] files = new File(activityPath).listFiles();
            for (File file : files) {
                FileBean bean = getFileBean(file);
                if (bean != null) fileQueue.add(bean);
            }
        }
        return fileQueue;
    }

    /**
     * Parses names such as 02yyyyMMdd_abc.json: char 0 is the success code, char 1 the fail count,
     * chars 2–9 the day, and the text between the underscore and .json the id. Names without
     * .json, with the underscore elsewhere, or whose content does not parse into a PushBean are
     * deleted and give null.
     */
    private FileBean getFileBean(File file) {
        String fileName = file.getName();
        if (!fileName.endsWith(".json")) {
            file.delete();
            return null;
        }
        int index = fileName.indexOf('_');
        if (index != 10) {
            file.delete();
            return null;
        }
        int success = fileName.charAt(0) - '0';
        int fail = fileName.charAt(1) - '0';
        String day = fileName.substring(2, index);
        String id = fileName.substring(11, fileName.length() - 5);
        FileBean fileBean = new FileBean(id, day);
        fileBean.failCount = fail;
        fileBean.success = success;
        fileBean.file = file;
        
        PushBean pushBean = null;
        try {
            pushBean = PushBean.getPushBean(FileUtils.getFileContent(file));
        } catch (Exception e) {
            GLogger.e("push", e);
        }
        if (pushBean == null) {
            file.delete();
            return null;
        }
        fileBean.pushBean = pushBean;
        return fileBean;
    }

    private void clearHistory() {
        if (historyPath == null) return;
        // The filter picks files to delete: directories, names not in the state format, and state
        // files whose day sorts before oldDay; fixed-width yyyyMMdd strings compare in date order.
        File[] files = new File(historyPath).listFiles(new FileFilter() {
            
            @Override
            public boolean accept(File file) {
                if (!file.isDirectory()) {
                    String fileName = file.getName();
                    if (fileName.indexOf('_') == 10 && fileName.endsWith(".json") && fileName.length() > 15) {
                        String subName = fileName.substring(2, 10);
                        if (oldDay.compareTo(subName) > 0) {
                            return true;
                        }
                        return false;
                    }
                }
                return true;
            }
        });
        for (File file : files) {
            file.delete();
        }
    }

    private void updatePushBean(FileBean fileBean) {
        if (fileBean == null || fileBean.pushBean == null) return;
        // Two failures or one success finish a bean: it goes to history under a name with the
        // updated digits, and its id joins historyIdSet.
        if (fileBean.failCount >= 2 || fileBean.success == PUSH_SUCCESS) {
            if (historyPath != null) {
                String fileName = String.valueOf(fileBean.success) + String.valueOf(fileBean.failCount) + fileBean.day
                        + '_' + fileBean.id + ".json";
                File historyFile = new File(historyPath + File.separator + fileName);
                if (fileBean.file != null) {
                    // A bean read from disk is renamed, which moves its file; a queued bean has no
                    // file, so its JSON is written instead.
                    fileBean.file.renameTo(historyFile);
                } else {
                    try {
                        GLogger.d("push", "historyFile: " + historyFile);
                        FileUtils.writeFileContent(historyFile, fileBean.pushBean.getJson());
                    } catch (Exception e) {
                        GLogger.d("push", e);
                    }
                }
            }
            historyIdSet.add(fileBean.id);
        } else if ((fileBean.success == 0 || fileBean.success == PUSH_FAIL) && activityPath != null) {
            String fileName = String.valueOf(fileBean.success) + String.valueOf(fileBean.failCount) + fileBean.day
                    + '_' + fileBean.id + ".json";
            File newFile = new File(activityPath + File.separator + fileName);
            if (fileBean.file != null) {
                fileBean.file.renameTo(newFile);
            } else {
                try {
                    GLogger.d("push", "newFile: " + newFile);
                    FileUtils.writeFileContent(newFile, fileBean.pushBean.getJson());
                } catch (Exception e) {
                    GLogger.d("push", e);
                }
            }
        }
    }

    /**
     * Returns null for ids already in history, which updatePushBean ignores; outside the window
     * the bean comes back untouched, so it is saved for a later run.
     */
    private FileBean dealPushBean(FileBean fileBean, PushCenter loop) {
        if (fileBean == null || fileBean.pushBean == null) return null;
        if (historyIdSet.contains(fileBean.id)) return null;
        if (!canNotify) return fileBean;
        PushBean pushBean = fileBean.pushBean;
        Date from = pushBean.getFrom();
        Date to = pushBean.getTo();
        // A start time still ahead keeps the bean pending with code 0; an end time already past
        // marks it 3 and stamps today.
        if (from != null && from.getTime() > timeMillis) {
            fileBean.success = 0;
            return fileBean;
        } else if (to != null && to.getTime() < timeMillis) {
            fileBean.success = 3;
            fileBean.day = day;
            return fileBean;
        }

        // The PushCenter result sets the state: 1 stamps today; 2 or more stamps today and counts
        // one more failure; any other value leaves the bean as it is.
        fileBean.success = loop.dealPushMessage(pushBean);
        if (fileBean.success == PUSH_SUCCESS) {
            fileBean.day = day;
            return fileBean;
        } else if (fileBean.success >= PUSH_FAIL) {
            fileBean.day = day;
            fileBean.failCount ++;
            return fileBean;
        }
        return fileBean;
    }

    /**
     * Builds the id set from history names, taking the text between the underscore at index 10 and
     * .json, and deletes any file that does not match.
     */
    private Set<String> getHistoryIsSet() {
        Set<String> idSet = new HashSet<String>();
        if (historyPath == null) return idSet;
        File[] files = new File(historyPath).listFiles();
        for (File file : files) {
            String fileName = file.getName();
            int index = fileName.indexOf('_');
            if (fileName.endsWith(".json") && index == 10) idSet.add(fileName.substring(index + 1, fileName.length() - 5));
            else file.delete();
        }
        return idSet;
    }

    /**
     * Per-message state: success is 0 pending, 1 delivered, 2 failed or 3 past its end time; file
     * is the stored file, or null for queued beans; day is the date of the last change.
     */
    private static class FileBean {

        private String id = null;
        private int failCount = 0;
        private String day = null;
        private File file = null;
        private int success = 0;
        private PushBean pushBean = null;

        private FileBean(String id, String day) {
            this.id = id;
            this.day = day;
        }
    }
}
