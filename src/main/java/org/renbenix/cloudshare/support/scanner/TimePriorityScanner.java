package org.renbenix.cloudshare.support.scanner;

import java.io.File;
import java.util.Locale;

public class TimePriorityScanner extends SDCardScanner {

    private long mLastModifiedTime = 0;

    public TimePriorityScanner(long lastModifiedTime) {
        mLastModifiedTime = lastModifiedTime;
        //The old data system time error may cause the query time error
        if(System.currentTimeMillis() < mLastModifiedTime){
            mLastModifiedTime = 0;
        }
    }

    @Override
    public void scan(String path, int layer) {
        // Only the root call passes -1. It resets the counters and reports the summary at the end.
        if (-1 == layer) {//start point
            picCount = 0;
            timeCost = System.currentTimeMillis();
        }

        File dir = new File(path);
        // Entries older than the threshold are skipped, and a skipped directory's contents are
        // never visited.
        if (!FileUtils.isAccessAble(dir) || dir.lastModified() < mLastModifiedTime) {//ignore 'outdated' dir
            return;
        }

        File[] childFiles = dir.listFiles();
        if (null == childFiles || 0 == childFiles.length) {
            return;
        }

        for (File cf : childFiles) {
            if (!FileUtils.isAccessAble(cf) || cf.lastModified() < mLastModifiedTime) {//ignore 'outdated' dir
                continue;
            }

            // This check must come before isInValid, which would skip ".nomedia" as a hidden name.
            // A .nomedia older than the threshold is already filtered above and does not stop the
            // scan. Returning abandons the rest of this directory; siblings visited earlier in
            // listFiles order are already processed.
            if (FileUtils.isNoMedia(cf)){ // if has the .nomedia ,we will not detect the file for cloud album
                return;
            }

            if (FileUtils.isInValid(cf)) {
                continue;
            }

            String cfPath = String.format("%s/%s", path, cf.getName());
            if (cf.isDirectory()) {
                // Children of the root call get layer 0.
                scan(cfPath, layer + 1);
            } else {
                process(cfPath, layer + 1);
            }
        }

        if (-1 == layer) {//end point
            // Reports the picture count and elapsed milliseconds; layer -1 gives no prefix.
            notify(String.format(Locale.CHINA, "搜索到：%d张，耗时：%d", picCount, System.currentTimeMillis() - timeCost), layer);
        }
    }
}
