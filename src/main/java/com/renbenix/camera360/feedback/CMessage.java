/*
 * Wraps either a feedback record or an app message so that both can be sorted together by time in
 * seconds. Feedback times are divided by 1000, while message timestamps are used directly.
 */
package com.renbenix.camera360.feedback;

import com.renbenix.camera360.mycenter.PGMessage;
import com.renbenix.Camera360Lib.log.GLogger;

/**
 * feedback or message
 */
public class CMessage implements Comparable<CMessage> {
    public static final int TYPE_FEEDBACK = 1;
    public static final int TYPE_CAMERA360_MESSAGE = 2;
    public static int TYPE_FEEDBACK_SEND = 0;

    public int type;
    public Camera360FeedbackData feedbackData;
    public PGMessage messageData;

    /**
     * Types 0 and TYPE_FEEDBACK read feedbackData, TYPE_CAMERA360_MESSAGE reads messageData, and
     * any other type uses the current time. The matching field must be set, or this throws.
     */
    private long getTimeStamp() {
        if (type == TYPE_FEEDBACK || type == 0) {
            return feedbackData.getTime() / 1000;
        } else if (type == TYPE_CAMERA360_MESSAGE) {
            return messageData.timestamp;
        } else {
            return System.currentTimeMillis() / 1000;
        }
    }

    /**
     * Orders ascending by seconds. For example, 1500 against 1200 gives 300, so this entry sorts
     * after the other. The long difference is cast to int.
     */
    @Override
    public int compareTo(CMessage cMessage) {
        GLogger.i("CMessage", Long.toString(getTimeStamp()) + "-" + Long.toString(cMessage.getTimeStamp())
                + "=" + Long.toString(getTimeStamp() - cMessage.getTimeStamp()));
        return (int)(getTimeStamp() - cMessage.getTimeStamp());
    }
}
