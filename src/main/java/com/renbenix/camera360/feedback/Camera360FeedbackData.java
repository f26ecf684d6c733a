/*
 * Serializable value object for one feedback message (text, sender name, time, status and extra
 * key-value pairs), read and written through plain getters and setters with no checks.
 */
package com.renbenix.camera360.feedback;

import java.io.Serializable;
import java.util.Map;

/**
 * Feedback data
 *
 */
public class Camera360FeedbackData implements Serializable {

    /**
     * 消息时间
     */
    private long time = -1;

    private String name;

    /**
     * 消息内容
     */
    private String message;

    /**
     * 消息其他信息
     */
    private Map<String, String> extra;

    /**
     * 要发送的反馈消息状态 有表中列数据
     */
    private int status;

    /**
     * Leaves time at -1 and every other field at its default, to be filled through the setters.
     */
    public Camera360FeedbackData() {
    }

    /**
     * 用于生成发送的反馈消息
     */
    public Camera360FeedbackData(String msg, String name, long time, int status) {
        this.message = msg;
        this.name = name;
        this.time = time;
        this.status = status;
    }

    public Map<String, String> getExtra() {
        return extra;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    /**
     * Status matches the status column of the feedback table, which defaults to 0 there.
     */
    public int getStatus() {
        return status;
    }

    public long getTime() {
        return time;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    public void setMessage(String key) {
        this.message = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
