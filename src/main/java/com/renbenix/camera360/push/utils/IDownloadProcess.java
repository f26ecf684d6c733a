package com.renbenix.camera360.push.utils;

/**
 * Receives the file name, throttled percent progress and completion from the FileUtils callback
 * download.
 */
public interface IDownloadProcess {

    int getUpdateInterval();

    void rate(int rate);

    void finish();

    void setFileName(String name);

}
