/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The client's side: asks the host to join, keeps a heartbeat while joined, and sends
 * records one after another at the link's speed.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.base.IUserListener.UserEventType;
import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.ShareRecord.ItemShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Joins a host over HTTP on a background thread by posting the local user to /share/join and
 * waiting up to two minutes for the answer. Once accepted, it registers the host as an online
 * remote user and pings it every second; a failed or non-200 ping drops the host and reports the
 * local user offline. Records queued by send go one batch at a time through a single sender
 * thread: the list is announced first, then each file is posted in 32 KiB chunks, paced to the
 * manager's send speed cap, with started, progress and result reports to the attached
 * TransferManager. stop sets the stopped flag, disconnects any join or upload in flight, posts
 * /share/leave and removes the host.
 */
final class ClientConnection extends Connection {
    private static final String TAG = "ClientConnection";
    private static final int CHUNK = 32 * 1024;

    private final ExecutorService sender = Executors.newSingleThreadExecutor(BackgroundExecutor.DAEMON);
    private ScheduledExecutorService heartbeat;
    private volatile HttpURLConnection joining;
    private volatile HttpURLConnection uploading;
    private volatile boolean stopped;
    private volatile String serverUserId;

    ClientConnection(Context context, ConnectionConfig config) {
        super(context, config);
    }

    @Override
    public Role getRole() {
        return Role.CLIENT;
    }

    @Override
    void start(ConnectionManager manager) {
        this.manager = manager;
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                join();
            }
        });
    }

    private void join() {
        String localId = UserManager.getLocalUser().id;
        try {
            HttpURLConnection c = open("/share/join?user=" + URLEncoder.encode(localId, "UTF-8"));
            joining = c;
            c.setReadTimeout(120000);
            JSONObject answer = new JSONObject(post(c, UserManager.toJson(UserManager.getLocalUser()).toString()));
            if (stopped) {
                return;
            }
            if (answer.optBoolean("accepted")) {
                UserInfo host = UserManager.fromJson(answer.getJSONObject("user"));
                host.online = true;
                host.ip = config.getIp();
                host.port = config.getPort();
                serverUserId = host.id;
                UserManager.putRemoteUser(host);
                UserManager.notifyLocalUser(UserEventType.ONLINE, false);
                startHeartbeat();
            } else {
                Logger.info(TAG, "the host turned us away");
                UserManager.notifyLocalUser(UserEventType.OFFLINE, true);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "join: " + e);
            if (!stopped) {
                UserManager.notifyLocalUser(UserEventType.OFFLINE, false);
            }
        } finally {
            joining = null;
        }
    }

    private synchronized void startHeartbeat() {
        heartbeat = Executors.newSingleThreadScheduledExecutor(BackgroundExecutor.DAEMON);
        heartbeat.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection c = open("/share/ping?user=" + URLEncoder.encode(UserManager.getLocalUser().id, "UTF-8"));
                    c.setReadTimeout(3000);
                    if (c.getResponseCode() == 200) {
                        return;
                    }
                } catch (IOException e) {
                    Logger.d(TAG, "ping: " + e);
                }
                lost();
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    private synchronized void stopHeartbeat() {
        if (heartbeat != null) {
            heartbeat.shutdownNow();
            heartbeat = null;
        }
    }

    /**
     * The host is gone or dropped us.
     */
    private void lost() {
        String host;
        synchronized (this) {
            host = serverUserId;
            serverUserId = null;
        }
        if (stopped || host == null) {
            return;
        }
        stopHeartbeat();
        UserManager.removeRemoteUser(host, false);
        UserManager.notifyLocalUser(UserEventType.OFFLINE, false);
    }

    @Override
    void stop() {
        stopped = true;
        stopHeartbeat();
        sender.shutdownNow();
        HttpURLConnection c = joining;
        if (c != null) {
            c.disconnect();
        }
        c = uploading;
        if (c != null) {
            c.disconnect();
        }
        try {
            HttpURLConnection leave = open("/share/leave?user=" + URLEncoder.encode(UserManager.getLocalUser().id, "UTF-8"));
            leave.setReadTimeout(2000);
            post(leave, "");
        } catch (Exception e) {
            Logger.d(TAG, "leave: " + e);
        }
        String host = serverUserId;
        serverUserId = null;
        if (host != null) {
            UserManager.removeRemoteUser(host, false);
        }
    }

    @Override
    void send(final List<ItemShareRecord> records, String userId) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                upload(records);
            }
        });
    }

    private void upload(List<ItemShareRecord> records) {
        TransferManager tm = transferManager;
        if (tm == null) {
            return;
        }
        try {
            JSONArray list = new JSONArray();
            for (ItemShareRecord r : records) {
                JSONObject entry = new JSONObject();
                entry.put("record", r.getId());
                entry.put("item", r.getItem().toJSON());
                list.put(entry);
            }
            post(open("/share/items?user=" + URLEncoder.encode(UserManager.getLocalUser().id, "UTF-8")), list.toString());
        } catch (Exception e) {
            for (ItemShareRecord r : records) {
                tm.sendResult(r, false, new TransmitException("the host did not take the list", e));
            }
            return;
        }
        for (ItemShareRecord r : records) {
            if (r.getStatus() == ShareRecord.Status.CANCELED) {
                tm.sendResult(r, false, new TransmitException("canceled"));
            } else {
                uploadFile(tm, r);
            }
        }
    }

    private void uploadFile(TransferManager tm, ItemShareRecord r) {
        File file = new File(r.getItem().getFilePath());
        long size = r.getSize();
        tm.sendStarted(r);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            HttpURLConnection c = open("/share/file?user=" + URLEncoder.encode(UserManager.getLocalUser().id, "UTF-8")
                    + "&record=" + URLEncoder.encode(r.getId(), "UTF-8"));
            uploading = c;
            c.setDoOutput(true);
            c.setRequestMethod("POST");
            c.setFixedLengthStreamingMode(size);
            OutputStream out = c.getOutputStream();
            long bytesPerSecond = manager.getSendMaxSpeed() * 1024L;
            long start = System.currentTimeMillis();
            long sent = 0;
            byte[] buffer = new byte[CHUNK];
            while (sent < size) {
                if (r.getStatus() == ShareRecord.Status.CANCELED) {
                    throw new IOException("canceled");
                }
                int n = in.read(buffer, 0, (int) Math.min(buffer.length, size - sent));
                if (n < 0) {
                    throw new IOException("file shorter than its record");
                }
                out.write(buffer, 0, n);
                sent += n;
                tm.sendProgress(r, sent, size);
                if (bytesPerSecond > 0) {
                    long wait = start + sent * 1000 / bytesPerSecond - System.currentTimeMillis();
                    if (wait > 0) {
                        Thread.sleep(wait);
                    }
                }
            }
            out.close();
            int code = c.getResponseCode();
            tm.sendResult(r, code == 200, code == 200 ? null : new TransmitException("the host answered " + code));
        } catch (Exception e) {
            tm.sendResult(r, false, new TransmitException("send failed", e));
        } finally {
            uploading = null;
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Logger.d(TAG, "close: " + e);
                }
            }
        }
    }

    @Override
    void cancel(final ShareRecord record, String userId) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    post(open("/share/cancel?user=" + URLEncoder.encode(UserManager.getLocalUser().id, "UTF-8")
                            + "&record=" + URLEncoder.encode(record.getId(), "UTF-8")), "");
                } catch (Exception e) {
                    Logger.d(TAG, "cancel: " + e);
                }
            }
        });
    }

    private HttpURLConnection open(String path) throws IOException {
        URL url = new URL("http://" + config.getIp() + ":" + config.getPort() + path);
        HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
        c.setConnectTimeout(3000);
        c.setReadTimeout(10000);
        return c;
    }

    private static String post(HttpURLConnection c, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        c.setFixedLengthStreamingMode(data.length);
        OutputStream out = c.getOutputStream();
        out.write(data);
        out.close();
        if (c.getResponseCode() != 200) {
            throw new IOException("the host answered " + c.getResponseCode());
        }
        InputStream in = c.getInputStream();
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            answer.write(buffer, 0, n);
        }
        in.close();
        return answer.toString("UTF-8");
    }
}
