/*
 * Builds one time-ordered list that mixes stored feedback rows with messages from
 * PGMessageManager. Feedback rows are read through the ContentResolver at the feedback content
 * URI. Each row becomes a Camera360FeedbackData wrapped in a CMessage, and messages are wrapped
 * the same way. The merged list is sorted with CMessage.compareTo. getInstance creates a new
 * manager on the application context on every call instead of reusing one.
 */
package com.renbenix.camera360.feedback;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renbenix.camera360.PgCameraApplication;
import com.renbenix.camera360.mycenter.PGMessage;
import com.renbenix.camera360.mycenter.PGMessageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CMessageManager {

    private static final Uri BASEURI = Camera360FeedbackDatabaseField.CONTENT_URI;
    /**
     * Columns read for each feedback row; queryFeedbackInfoFromDatabase looks each one up by name,
     * so these names must match.
     */
    private static final String[] FEEDBACK_PROJECTION = {
            "message",
            "name",
            "time",
            "status"
    };
    /**
     * Orders rows by time in the query, though Collections.sort reorders the whole list again once
     * messages are mixed in.
     */
    private static final String SORT = "time ASC";

    private Context mContext;

    public static CMessageManager getInstance() {
        return new CMessageManager(PgCameraApplication.getAppContext());
    }

    public CMessageManager(Context context) {
        mContext = context;
    }

    public void update() {

    }

    public List<CMessage> getCMessageList() {
        List<CMessage> cMsgList = new ArrayList<CMessage>();
        ArrayList<Camera360FeedbackData> fList =
                queryFeedbackInfoFromDatabase(BASEURI, FEEDBACK_PROJECTION, null, null, SORT);
        for (Camera360FeedbackData data : fList) {
            CMessage msg = new CMessage();
            // Rows whose name is "me" get type 0 and all others TYPE_FEEDBACK; both take their
            // timestamp from feedbackData. getName() must be non-null here.
            msg.type = data.getName().equals("me") ? 0 : CMessage.TYPE_FEEDBACK;
            msg.feedbackData = data;
            cMsgList.add(msg);
        }
        List<PGMessage> msgList = PGMessageManager.getInstance().getMsgList();
        for (PGMessage message : msgList) {
            CMessage msg = new CMessage();
            msg.type = CMessage.TYPE_CAMERA360_MESSAGE;
            msg.messageData = message;
            cMsgList.add(msg);
        }
        // Collections.sort is stable, so entries with equal seconds keep their insertion order,
        // with feedback before messages.
        Collections.sort(cMsgList);
        return cMsgList;
    }

    private ArrayList<Camera360FeedbackData> queryFeedbackInfoFromDatabase(Uri baseUri, String[] projection,
                                                                           String where, String[] selectionArgs,
                                                                           String orderBy) {
        ArrayList<Camera360FeedbackData> feedLists = new ArrayList<Camera360FeedbackData>();
        Cursor c = mContext.getContentResolver().query(baseUri, projection, where, selectionArgs, orderBy);
        // A null cursor yields an empty list instead of an exception.
        if (c == null) {
            return feedLists;
        }

        // The try/finally closes the cursor even if reading a column throws.
        try {
            Camera360FeedbackData feedback;
            while (c.moveToNext()) {
                feedback = new Camera360FeedbackData();
                feedback.setMessage(c.getString(c
                        .getColumnIndex("message")));
                feedback.setName(c.getString(c
                        .getColumnIndex("name")));
                feedback.setTime(c
                        .getLong(c
                                .getColumnIndex("time")));
                feedback.setStatus(c.getInt(c
                        .getColumnIndex("status")));
                feedLists.add(feedback);
            }
        } finally {
            c.close();
        }

        return feedLists;
    }
}
