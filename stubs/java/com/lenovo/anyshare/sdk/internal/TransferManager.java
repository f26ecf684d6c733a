/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Keeps the records sent and received, tells the app's send and receive listeners, and
 * writes what arrives into the app's IRemoteFileStore (or the SDK's own folder).
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.base.IRemoteFileStore;
import com.lenovo.channel.base.IShareHistory;
import com.lenovo.channel.base.IShareReceiveListener;
import com.lenovo.channel.base.IShareSendListener;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.ShareRecord.CollectionShareRecord;
import com.lenovo.channel.base.ShareRecord.ItemShareRecord;
import com.lenovo.channel.base.ShareRecord.ShareType;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.content.base.ContentItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransferManager {
    private static final String TAG = "TransferManager";

    private final IShareHistory history;
    private final List<IShareSendListener> sendListeners = new CopyOnWriteArrayList<IShareSendListener>();
    private final List<IShareReceiveListener> receiveListeners = new CopyOnWriteArrayList<IShareReceiveListener>();
    private final Map<String, ShareRecord> records = new ConcurrentHashMap<String, ShareRecord>();
    private final Set<String> canceledBySender = ConcurrentHashMap.newKeySet();
    private volatile Connection connection;

    /**
     * Records go into the history too when one is given.
     */
    public TransferManager(Context context, ConnectionManager connectionManager, IShareHistory history) {
        this.history = history;
    }

    public void addListener(IShareSendListener listener) {
        sendListeners.add(listener);
    }

    public void addListener(IShareReceiveListener listener) {
        receiveListeners.add(listener);
    }

    public void removeListener(IShareSendListener listener) {
        sendListeners.remove(listener);
    }

    public void removeListener(IShareReceiveListener listener) {
        receiveListeners.remove(listener);
    }

    public void attach(Connection c) {
        c.transferManager = this;
        connection = c;
    }

    public void detach() {
        Connection c = connection;
        connection = null;
        if (c != null) {
            c.transferManager = null;
        }
    }

    /**
     * Sends to the user, or with no user to the first one online (a client's host). The listeners
     * hear onSent at once, then each record's start, progress and result as it goes.
     */
    public void send(List<ItemShareRecord> list, String userId) {
        if (userId == null) {
            List<UserInfo> online = UserManager.listOnlineUsers();
            userId = online.isEmpty() ? null : online.get(0).id;
        }
        for (ItemShareRecord r : list) {
            r.setDeviceId(userId);
            records.put(r.getId(), r);
        }
        if (history != null) {
            history.insertItemShareRecords(list);
        }
        for (IShareSendListener l : sendListeners) {
            l.onSent(new ArrayList<ShareRecord>(list));
        }
        Connection c = connection;
        if (c == null || userId == null) {
            for (ItemShareRecord r : list) {
                sendResult(r, false, new TransmitException("not connected"));
            }
            return;
        }
        c.send(list, userId);
    }

    /**
     * A collection goes as the records of its items.
     */
    public void send(CollectionShareRecord record, String userId) {
        List<ItemShareRecord> items = new ArrayList<ItemShareRecord>();
        for (ContentItem item : record.getCollection().getContainer().getAllItems()) {
            items.add(ItemShareRecord.create(ShareType.SEND, item));
        }
        send(items, userId);
    }

    /**
     * Stops sending the record here.
     */
    public void cancelRecord(String recordId) {
        ShareRecord r = records.get(recordId);
        if (r != null && r.getShareType() == ShareType.SEND && r.getStatus() != ShareRecord.Status.COMPLETED) {
            r.setStatus(ShareRecord.Status.CANCELED);
        }
    }

    /**
     * Tells the user the record was cancelled.
     */
    public void cancelRecord(String recordId, String userId) {
        ShareRecord r = records.get(recordId);
        Connection c = connection;
        if (r != null && c != null && userId != null) {
            c.cancel(r, userId);
        }
    }

    void sendStarted(ShareRecord r) {
        r.setStatus(ShareRecord.Status.PROCESSING);
        for (IShareSendListener l : sendListeners) {
            l.onStarted(r, r.getSize());
        }
    }

    void sendProgress(ShareRecord r, long sent, long total) {
        for (IShareSendListener l : sendListeners) {
            l.onProgress(r, sent, total);
        }
    }

    void sendResult(ShareRecord r, boolean ok, TransmitException error) {
        if (r.getStatus() != ShareRecord.Status.CANCELED) {
            r.setStatus(ok ? ShareRecord.Status.COMPLETED : ShareRecord.Status.ERROR);
        }
        Logger.info(TAG, "sent " + r + ": " + ok + (error == null ? "" : " " + error));
        for (IShareSendListener l : sendListeners) {
            l.onResult(r, ok, error);
        }
    }

    /**
     * A client announced what it is about to send.
     */
    void receiveItems(String userId, JSONArray list) throws JSONException {
        List<ItemShareRecord> received = new ArrayList<ItemShareRecord>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject entry = list.getJSONObject(i);
            ItemShareRecord r = new ItemShareRecord(ShareType.RECEIVE, entry.getString("record"),
                    ContentLoader.fromJson(entry.getJSONObject("item")));
            r.setDeviceId(userId);
            records.put(r.getId(), r);
            received.add(r);
        }
        if (history != null) {
            history.insertItemShareRecords(received);
        }
        for (IShareReceiveListener l : receiveListeners) {
            l.onReceived(new ArrayList<ShareRecord>(received));
        }
    }

    /**
     * Writes a record's bytes to a temp file, then moves it into the store's folder for its type
     * under the item's name (numbered when the name is taken); the item then holds that path.
     */
    boolean receiveFile(String recordId, InputStream in, long length) {
        ShareRecord r = records.get(recordId);
        if (r == null || r.getShareType() != ShareType.RECEIVE) {
            return false;
        }
        ContentItem item = r.getItem();
        IRemoteFileStore store = RemoteFileStoreHolder.getStore();
        File temp = store != null ? store.createTempFileName(recordId + ".part")
                : new File(StorageManager.getDir("tmp"), recordId + ".part");
        r.setStatus(ShareRecord.Status.PROCESSING);
        try {
            OutputStream out = new FileOutputStream(temp);
            long got = 0;
            try {
                byte[] buffer = new byte[32 * 1024];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    got += n;
                    for (IShareReceiveListener l : receiveListeners) {
                        l.onProgress(r, got, r.getSize());
                    }
                }
            } finally {
                out.close();
            }
            if (got != length || got != r.getSize()) {
                throw new IOException("got " + got + " of " + r.getSize() + " bytes");
            }
            File dir = store != null ? store.getRemoteItemDir(item.getContentType(), item.getId())
                    : StorageManager.getDir(item.getContentType().toString());
            dir.mkdirs();
            File dest = freeName(dir, item.getName().length() > 0 ? item.getName() : recordId);
            if (!temp.renameTo(dest)) {
                throw new IOException("can not move to " + dest);
            }
            item.setFilePath(dest.getAbsolutePath());
            r.setStatus(ShareRecord.Status.COMPLETED);
            Logger.info(TAG, "received " + r + " into " + dest);
            for (IShareReceiveListener l : receiveListeners) {
                l.onResult(r, true, null, false);
            }
            return true;
        } catch (IOException e) {
            temp.delete();
            boolean canceled = canceledBySender.remove(recordId);
            r.setStatus(canceled ? ShareRecord.Status.CANCELED : ShareRecord.Status.ERROR);
            Logger.warn(TAG, "receive " + r + ": " + e);
            for (IShareReceiveListener l : receiveListeners) {
                l.onResult(r, false, new TransmitException("receive failed", e), canceled);
            }
            return false;
        }
    }

    /**
     * The sender gave the record up: one not started yet ends here, one under way ends when its
     * bytes stop.
     */
    void senderCanceled(String recordId) {
        ShareRecord r = records.get(recordId);
        if (r == null) {
            return;
        }
        if (r.getStatus() == ShareRecord.Status.WAITING) {
            r.setStatus(ShareRecord.Status.CANCELED);
            for (IShareReceiveListener l : receiveListeners) {
                l.onResult(r, false, null, true);
            }
        } else {
            canceledBySender.add(recordId);
        }
    }

    /**
     * "a.jpg", else "a_1.jpg", "a_2.jpg"...
     */
    private static File freeName(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, base + "_" + i + ext);
        }
        return file;
    }
}
