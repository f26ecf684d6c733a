package com.renbenix.lib.network;

/**
 * 文件下载进程接口
 */
public interface IDownloadProcess{
    /**
     * 更新频率
     */
    public int getUpdateInterval();

    /**
     * 显示下载进度
     * 
     * @param value
     */
    public void rate(int value);

    /**
     * 显示下载完成
     */
    public void finish();

    /**
     * 设置文件名
     * 
     * @param name
     */
    public void setFileName(String name);
}
