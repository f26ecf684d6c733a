/*
 * Keeps a plain-text index of shared photos, one LocalShareBean per line, and prunes the temp
 * directory that holds their copies. getMapInfo and updateMapInfo read and rewrite the index file,
 * keyed by source path. deleteTimeout deletes stale temp files and returns only the beans whose
 * copy is kept.
 */
package com.renbenix.share.local;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class LocalShareCache {

    /**
     * Links a source image path to its temp file name, a URL and an audio-picture flag; only the
     * URL can change after construction.
     */
    public static class LocalShareBean {
        private String srcPath = null;
        private String tempName = null;
        private String url = null;
        private boolean isAudioPic = false;

        public LocalShareBean(String srcPath, String tempName, String url, boolean isAudioPic) {
            this.srcPath = srcPath;
            this.tempName = tempName;
            this.url = url;
            this.isAudioPic = isAudioPic;
        }

        public String getSrcPath() {
            return srcPath;
        }

        public String getTempName() {
            return tempName;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public boolean isAudioPic() {
            return isAudioPic;
        }

        /**
         * The line that updateMapInfo writes and getMapInfo reads back (its second field is not read).
         */
        @Override
        public String toString() {
            return srcPath + ";;" + tempName + ";" + isAudioPic + ";" + url;
        }
    }

    /**
     * Deletes every entry in tempDir except wx.tmp that is not a .jpg, has a non-numeric name
     * before .jpg, or has a timestamp one day or more from currTime. Returns a new map keyed by
     * source path holding the tempMap beans whose temp file was kept; tempMap itself is not
     * changed.
     */
    public static Map<String, LocalShareBean> deleteTimeout(final File tempDir, final long currTime, final Map<String, LocalShareBean> tempMap) {
        final Map<String, LocalShareBean> fileMap = new HashMap<String, LocalShareBean>();
        // The filter collects the beans of temp files younger than one day
        File[] expired = tempDir.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                if (filename.equals("wx.tmp")) {
                    return false;
                } else if (filename.endsWith(".jpg")) {
                    long fileTime;
                    try {
                        fileTime = Long.parseLong(filename.substring(0, filename.length() - 4));
                    } catch (Exception e) {
                        return true;
                    }
                    // Absolute distance in milliseconds, so a future stamp counts like a past one.
                    // Example: currTime 100000000 and file 10000000.jpg give 90000000, which is
                    // not below 86400000, so the file is deleted.
                    long time = Math.abs(currTime - fileTime);

                    if (time < 24 * 3600 * 1000) {
                        LocalShareBean bean = null;
                        // If several beans name the same temp file, the last one seen in iteration
                        // wins.
                        for (Map.Entry<String, LocalShareBean> entry : tempMap.entrySet()) {
                            if (filename.equals(entry.getValue().getTempName())) {
                                bean = entry.getValue();
                            }
                        }
                        if (bean != null) {
                            fileMap.put(bean.getSrcPath(), bean);
                        }
                        return false;
                    }
                    return true;
                }
                return true;
            }

        });
        // listFiles returns null when tempDir is not a readable directory; then nothing is deleted
        // and the result is empty.
        if (expired != null) {
            for (File file : expired) {
                file.delete();
            }
        }
        return fileMap;
    }

    public static Map<String, LocalShareBean> getMapInfo(String fileName) throws IOException {
        BufferedReader br = null;
        Map<String, LocalShareBean> maps = new HashMap<String, LocalShareBean>();
        try {
            br = new BufferedReader(new FileReader(fileName));

            String str = null;
            while ((str = br.readLine()) != null) {
                // A line written by toString splits into five parts, the second one empty. Lines
                // with any other count are skipped, such as one whose URL contains ';' or is
                // empty, because split drops trailing empty strings.
                String[] paraArray = str.split(";");
                if (paraArray.length == 5) {
                    String path = paraArray[0].trim();
                    String name = paraArray[2].trim();
                    // Any text other than 'true', ignoring case, reads as false.
                    boolean isAudioPic = Boolean.valueOf(paraArray[3].trim());
                    String url = paraArray[4].trim();

                    LocalShareBean bean = new LocalShareBean(path, name, url, isAudioPic);
                    // When a source path repeats, the last line read wins.
                    maps.put(path, bean);
                }
            }
            return maps;
        } finally {
            if (br != null) {
                br.close();
            }
        }
    }

    /**
     * Overwrites fileName with one line per bean and ignores the map keys, since getMapInfo
     * rebuilds them from the source path. A null map leaves the file untouched, while an empty map
     * truncates it.
     */
    public static void updateMapInfo(String fileName, Map<String, LocalShareBean> hashMap) throws IOException {
        if (hashMap == null) {
            return;
        }

        PrintWriter pw = null;
        try {
            pw = new PrintWriter(fileName);
            for (Map.Entry<String, LocalShareBean> entry : hashMap.entrySet()) {
                String str = entry.getValue().toString();
                pw.println(str);
            }
            pw.flush();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
    }
}
