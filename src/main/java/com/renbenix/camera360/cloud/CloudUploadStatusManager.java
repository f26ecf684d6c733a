/*
 * Keeps the current cloud upload status in a serialized temp file and spreads each change as a
 * broadcast. setStatus folds the status against the auto-upload setting, broadcasts status,
 * message and timestamp, then overwrites the file with a StatusObject. getStatus reads that object
 * back, or reports not-enabled when auto upload is off, and turns it into display text. At most
 * one listener gets the broadcasts, through an inner receiver that registListener registers and
 * unRegistListener removes. Static helpers map a status code to an icon, a tip or a label.
 */
package com.renbenix.camera360.cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.renbenix.Camera360Lib.log.GLogger;
import com.renbenix.lib.util.FileTool;
import com.renbenix.lib.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.renbenix.cloudshare.support.HelperConsole;

import mineRio.Android.Camera360.R;

public class CloudUploadStatusManager {

    /**
     * Status codes shared by the broadcast extras, the persisted StatusObject and the mapping
     * helpers; any other int falls back to the preparing icon and tip.
     */
    public static final int STATUS_PREPARING = 0;
    public static final int STATUS_UPLOADING = 1;
    public static final int STATUS_UPLOAD_SUCCESS = 2;
    public static final int STATUS_NOT_ENABLE = 3;

    /**
     * Written by setStatus and read by getStatus; it holds one Java-serialized StatusObject, or
     * nothing after clearStatus.
     */
    public static final String TRANSFER_STATUS_FILE = FileTool.TEMP_DATA + "/cloudUploadStatus.tmp";
    public static final String TRANSFER_STATUS_PARAM = "status";
    public static final String TRANSFER_MSG_PARAM = "msg";
    public static final String TRANSFER_TIME_PARAM = "time";
    public static final String ACTION_BROADCAST_STATUS_CHANGED = "mineRio.Android.Camera360.UPLOAD_STATUS_CHANGED";

    private static CloudUploadStatusManager mInstance;

    private StatusChangeReceiver mStatusChangeReceiver;

    private Context mReceiverContext;

    private UploadStatusListener mListener;

    private File mStatusTransferFile;

    private final SimpleDateFormat mDateFormat;

    /**
     * Guards only the creation of the singleton; the instance methods synchronize on the instance
     * itself.
     */
    private static final byte[] lock = new byte[0];

    /**
     * Creates the status file if it is absent. If creation throws, mStatusTransferFile stays null
     * and every later read and write of the file is skipped, so getStatus falls back to its
     * default.
     */
    private CloudUploadStatusManager() {
        mStatusTransferFile = new File(TRANSFER_STATUS_FILE);
        if (!mStatusTransferFile.exists()) {
            try {
                mStatusTransferFile.createNewFile();
            } catch (IOException e) {
                mStatusTransferFile = null;
                e.printStackTrace();
            }
        }
        mDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
    }

    public static CloudUploadStatusManager getInstance() {
        synchronized (lock) {
            if (mInstance == null) {
                mInstance = new CloudUploadStatusManager();
            }
            return mInstance;
        }
    }

    /**
     * Truncates the file to zero bytes, so the next getStatus fails to deserialize it and reports
     * STATUS_UPLOAD_SUCCESS with no time.
     */
    public void clearStatus() {
        synchronized (this) {
            if (mStatusTransferFile != null) {
                FileWriter writer = null;
                try {
                    writer = new FileWriter(mStatusTransferFile);
                    writer.write("");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Util.closeSilently(writer);
                }
            }
        }
    }

    public static int status2IconRes(int status) {
        switch (status) {
            case STATUS_PREPARING:
                return R.drawable.ab_cloud_wait;
            case STATUS_UPLOADING:
                return R.drawable.ab_cloud_uploading;
            case STATUS_UPLOAD_SUCCESS:
                return R.drawable.ab_cloud_success;
            case STATUS_NOT_ENABLE:
                return R.drawable.ab_cloud_unable;
            default:
                return R.drawable.ab_cloud_wait;
        }
    }

    public static String status2TipString(Context context, int status) {
        switch (status) {
            case STATUS_PREPARING:
                return context.getString(R.string.cloud_upload_status_preparing);
            case STATUS_UPLOADING:
                return context.getString(R.string.cloud_upload_status_uploading_tip);
            case STATUS_UPLOAD_SUCCESS:
                return context.getString(R.string.cloud_upload_status_success);
            case STATUS_NOT_ENABLE:
                return context.getString(R.string.cloud_upload_status_unable);
            default:
                return context.getString(R.string.cloud_upload_status_preparing);
        }
    }

    public static String status2String(Context context, int status) {
        return status2String(context, status, null, null);
    }

    /**
     * Returns an empty string for a null context or an unknown status. Only the uploading text
     * uses msg, as its format argument, and only the success text uses time. For example,
     * STATUS_UPLOAD_SUCCESS with time "t" gives the success string followed by " (t)".
     */
    public static String status2String(Context context, int status, String msg, String time) {
        String ret = "";
        if (context == null)
            return ret;

        switch (status) {
            case STATUS_PREPARING:
                ret += context.getString(R.string.cloud_upload_status_preparing);
                break;
            case STATUS_UPLOADING:
                // A null or blank message becomes "n" before formatting, so the format always gets
                // a non-empty argument.
                msg = msg != null ? msg.trim() : msg;
                if (TextUtils.isEmpty(msg))
                    msg = "n";
                ret += String.format(context.getString(R.string.cloud_upload_status_uploading), msg);
                break;
            case STATUS_UPLOAD_SUCCESS:
                ret += context.getString(R.string.cloud_upload_status_success);
                if (time != null && time.length() > 0) {
                    ret += " ("+ time + ")";
                }
                break;
            case STATUS_NOT_ENABLE:
                ret = context.getString(R.string.cloud_upload_status_unable);
                break;
        }
        return ret;
    }

    /**
     * Never returns null. With auto upload off the result is STATUS_NOT_ENABLE, whatever the file
     * holds. Otherwise it is the stored object, or a success default when the file is missing,
     * empty or unreadable. In both branches msg is replaced by the display string, so callers get
     * UI text, not the raw stored message.
     */
    public StatusObject getStatus(Context context) {
        synchronized (this) {
            StatusObject ret = null;
            if (!HelperConsole.getCurrentAutoUpload(context, true)) {
                ret = new StatusObject();
                ret.status = STATUS_NOT_ENABLE;
                ret.msg = status2String(context, STATUS_NOT_ENABLE);
            } else {
                if (mStatusTransferFile != null) {
                    ObjectInputStream ois = null;
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(mStatusTransferFile);
                        ois = new ObjectInputStream(fis);
                        ret = (StatusObject) ois.readObject();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = null;
                    } finally {
                        Util.closeSilently(ois);
                        Util.closeSilently(fis);
                    }
                }
                
                if (ret == null) {
                    ret = new StatusObject();
                    ret.status = STATUS_UPLOAD_SUCCESS;
                }
                ret.msg = status2String(context, ret.status, ret.msg, ret.time);
            }

            return ret;
        }
    }

    /**
     * Replaces any earlier registration. The old receiver is unregistered from the context it was
     * registered on before a new one goes on this context, which keeps only one receiver and one
     * listener live.
     */
    public void registListener(Context context, UploadStatusListener listener) {
        synchronized (this) {
            if (mStatusChangeReceiver != null && mReceiverContext != null) {
                mReceiverContext.unregisterReceiver(mStatusChangeReceiver);
            }
            mStatusChangeReceiver = new StatusChangeReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_BROADCAST_STATUS_CHANGED);
            context.registerReceiver(mStatusChangeReceiver, filter);
            mReceiverContext = context;
            mListener = listener;
        }
    }

    /**
     * Logs an error when the given listener is not the registered one, but unregisters anyway. The
     * passed context is the one used to unregister, so it has to be the context the receiver was
     * registered on.
     */
    public void unRegistListener(Context context, UploadStatusListener listener) {
        synchronized (this) {
            if (mListener != listener) {
                GLogger.e("CloudUploadStatusManager", "wrong code");
            }
            if (mStatusChangeReceiver != null) {
                context.unregisterReceiver(mStatusChangeReceiver);
                mStatusChangeReceiver = null;
            }
            mReceiverContext = null;
            mListener = null;
        }
    }

    /**
     * Preparing and not-enabled are treated alike on input: either becomes STATUS_NOT_ENABLE when
     * auto upload is off and STATUS_PREPARING when it is on. For example, STATUS_PREPARING with
     * auto upload off is broadcast as 3. The time is stamped here as yyyy/MM/dd HH:mm in the
     * default locale.
     */
    public void setStatus(Context context, int status, String msg) {
        synchronized (this) {
            String time = mDateFormat.format(new Date());
            if (status == STATUS_PREPARING || status == STATUS_NOT_ENABLE) {
                if (!HelperConsole.getCurrentAutoUpload(context, true)) {
                    status = STATUS_NOT_ENABLE;
                } else {
                    status = STATUS_PREPARING;
                }
            }
            Intent intent = new Intent(ACTION_BROADCAST_STATUS_CHANGED);
            intent.putExtra(TRANSFER_STATUS_PARAM, status);
            intent.putExtra(TRANSFER_MSG_PARAM, msg);
            intent.putExtra(TRANSFER_TIME_PARAM, time);

            context.sendBroadcast(intent);
            
            // the disabled state is not persisted; it is re-evaluated when the status is read
            status = status == STATUS_PREPARING || status == STATUS_NOT_ENABLE ? STATUS_PREPARING : status;
            
            // The file is overwritten whole, so it only ever holds the latest status. A write
            // failure is only logged, and the broadcast has already gone out by then.
            if (mStatusTransferFile != null) {
                ObjectOutputStream oos = null;
                try {
                    oos = new ObjectOutputStream(new FileOutputStream(mStatusTransferFile));
                    StatusObject obj = new StatusObject();
                    obj.status = status;
                    obj.msg = msg;
                    obj.time = time;
                    oos.writeObject(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    Util.closeSilently(oos);
                }
            }
        }
    }

    /**
     * Forwards each status-change broadcast to mListener, which is read at delivery time, so a
     * listener cleared by unRegistListener is not called. A missing status extra defaults to
     * STATUS_PREPARING.
     */
    private class StatusChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BROADCAST_STATUS_CHANGED)) {
                if (mListener != null) {
                    final int status = intent.getIntExtra(TRANSFER_STATUS_PARAM, STATUS_PREPARING);
                    final String msg = intent.getStringExtra(TRANSFER_MSG_PARAM);
                    final String time = intent.getStringExtra(TRANSFER_TIME_PARAM);
                    mListener.onStatusChanged(status, msg, time);
                }
            }
        }
    }

    public interface UploadStatusListener {
        void onStatusChanged(int status, String msg, String time);
    }
    
    /**
     * Serialized into the status file. Changing its fields changes the computed serial form, so
     * older files would fail to read, and getStatus treats that as the success default.
     */
    public static class StatusObject implements Serializable {
    	public int status;
        public String msg;
        public String time;
    }

}
