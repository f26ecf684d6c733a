/*
 * Downloads one URL into a local file over HttpURLConnection and reports the outcome as a byte
 * count. downFile opens the connection with 10-second timeouts. On HTTP 200 it hands the response
 * stream to writeDateFromInput, which copies it in 4096-byte chunks into dir/filename. The
 * volatile isShutDown flag is shared between the copy loop and cancelDownload, so another thread
 * can stop a running copy. Both downFile and writeDateFromInput clear the flag when they start, so
 * a cancel takes effect only while a copy is under way. After the copy, downFile compares the file
 * length with Content-Length and deletes a file that does not match.
 */
package com.renbenix.camera360.scenetemplate;

import android.os.Build;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpDownloader {
    private static final String TAG = HttpDownloader.class.getSimpleName();
    /**
     * Returned by downFile for any failure: a non-200 status, an I/O error, a cancelled or failed
     * write, or a length that differs from Content-Length.
     */
    public static final int DOWNLOAD_ERROR = -1;
    public static final int FILE_EXIST = 2;
    private static final int NETWORK_TIMEOUT = 10000;
    private static final int FILESIZE = 4096;
    /**
     * Volatile so that a cancelDownload call from another thread is seen by the read loop at its
     * next chunk.
     */
    private volatile boolean isShutDown = false;
    /**
     * Writes the stream to dir/filename.
     * 
     * @return the written file, or null on error or cancel
     */
	private File writeDateFromInput(String dir, String filename,
			InputStream input) {
		String path = dir + File.separator + filename;
		OutputStream out = null;
		File resultFile = null;
		try {
			isShutDown = false;
			FileUtils.checkFolder(dir);
			resultFile = new File(path);
			out = new FileOutputStream(resultFile);

			byte buffer[] = new byte[FILESIZE];

			while (true) {
				int len = input.read(buffer);
				// The flag is checked after each read, so a chunk read after a cancel is dropped
				// without being written.
				if (len == -1 || isShutDown) {
					break;
				}
				out.write(buffer, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			GLogger.i(TAG, "Write data error.");
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// A cancelled download never returns a file: the partial file is deleted if it exists and
		// null is returned.
		if (isShutDown) {
			if (resultFile != null && resultFile.exists()) {
				resultFile.delete();
			}
			return null;
		}
		return resultFile;
	}

    public void cancelDownload() {
        this.isShutDown = true;
    }

    /**
     * download file
     * 
     * @return the file's length on success (equal to the Content-Length if sent), DOWNLOAD_ERROR otherwise
     */
    public long downFile(String url, String dir, String filename) {
        InputStream inputStream = null;
        long result = DOWNLOAD_ERROR;
        HttpURLConnection conn = null;
        isShutDown = false;
        try {
            if (Build.VERSION.SDK_INT < 8) {
                // Disable keep-alive before API level 8
                System.setProperty("http.keepAlive", "false");
            }
            URL uri = new URL(url);
            conn = (HttpURLConnection) uri.openConnection();
            // Both the connect and the read timeout are set.
            conn.setConnectTimeout(NETWORK_TIMEOUT);
            conn.setReadTimeout(NETWORK_TIMEOUT);
            // Asks for an uncompressed body so the number of bytes written to disk can be compared
            // with Content-Length.
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.connect();
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                // 获取到文件的大小
                long fileSize = conn.getContentLength();
                // Content-Length is -1 when the server omits it, and the check below then falls
                // back to the written file's size. Example: Content-Length 5000 with 4096 bytes
                // written means the file is deleted and DOWNLOAD_ERROR is returned.
                result = fileSize;
                inputStream = conn.getInputStream();
                if (inputStream != null) {
                    File file = writeDateFromInput(dir, filename, inputStream);
                    if (file != null) {
                        GLogger.i("trace", " fileSize" + fileSize + " resultFile.length()" + file.length());
                        // 本地文件的大小和获取到的文件大小比较
                        if (fileSize < 0) {
                            result = file.length();
                        } else if (fileSize != file.length()) {
                            // 文件不相符删除文件
                            result = DOWNLOAD_ERROR;
                            GLogger.i(TAG, "The file size does not match");
                            file.delete();
                        }

                    } else {
                        result = DOWNLOAD_ERROR;
                    }
                } else {
                    result = DOWNLOAD_ERROR;
                }

            } else {
                GLogger.w(TAG, "server no response, url = " + url); //$NON-NLS-1$
                result = DOWNLOAD_ERROR;
            }

        } catch (IOException e) {
            result = DOWNLOAD_ERROR;
            GLogger.w(TAG, e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }
}
