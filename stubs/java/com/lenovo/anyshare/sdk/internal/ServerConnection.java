/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. The host's side: serves the share protocol, holds each client's join until the host's
 * user accepts or rejects it, drops clients whose heartbeat stops, and receives what they send.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.ShareRecord.ItemShareRecord;
import com.lenovo.channel.base.UserInfo;
import com.lenovo.channel.exception.TransmitException;
import com.lenovo.httpserver.HttpServer;
import com.lenovo.httpserver.HttpServlet;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

final class ServerConnection extends Connection {
    private static final String TAG = "ServerConnection";
    /** A join waits this long for the host's user, as long as the client's waiting screen. */
    private static final long JOIN_WAIT_MS = 60000;
    /** A client silent this long is gone (a phone that walked out of range). */
    private static final long HEARTBEAT_TIMEOUT_MS = 15000;

    /** A client asking to join, until the host's user decides. */
    private static final class Join {
        final CountDownLatch decided = new CountDownLatch(1);
        volatile boolean accepted;
    }

    private final Map<String, Join> joins = new ConcurrentHashMap<String, Join>();
    private final Map<String, Long> lastSeen = new ConcurrentHashMap<String, Long>();
    private HttpServer http;
    private volatile boolean stopped;
    private ScheduledExecutorService expiry;

    ServerConnection(Context context, ConnectionConfig config) {
        super(context, config);
    }

    @Override
    public Role getRole() {
        return Role.SERVER;
    }

    @Override
    synchronized void start(ConnectionManager manager) {
        this.manager = manager;
        http = new HttpServer(context);
        http.addServlet(new ShareServlet());
        for (HttpServlet servlet : manager.getServlets()) {
            http.addServlet(servlet);
        }
        http.start(config.getPort());
        expiry = Executors.newSingleThreadScheduledExecutor(BackgroundExecutor.DAEMON);
        expiry.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                long now = System.currentTimeMillis();
                for (Map.Entry<String, Long> e : lastSeen.entrySet()) {
                    if (now - e.getValue() > HEARTBEAT_TIMEOUT_MS) {
                        Logger.info(TAG, "no heartbeat from " + e.getKey());
                        lastSeen.remove(e.getKey());
                        UserManager.removeRemoteUser(e.getKey(), false);
                    }
                }
            }
        }, 1000, 1000, TimeUnit.MILLISECONDS);
    }

    @Override
    synchronized void stop() {
        if (http == null) {
            return;
        }
        stopped = true;
        expiry.shutdownNow();
        for (Join join : joins.values()) {
            join.decided.countDown();
        }
        http.stop();
        http = null;
        for (String userId : new ArrayList<String>(lastSeen.keySet())) {
            lastSeen.remove(userId);
            UserManager.removeRemoteUser(userId, false);
        }
    }

    synchronized void addServlet(HttpServlet servlet) {
        if (http != null) {
            http.addServlet(servlet);
        }
    }

    void acceptUser(String userId, boolean accepted) {
        Join join = joins.get(userId);
        if (join != null) {
            join.accepted = accepted;
            join.decided.countDown();
        }
    }

    @Override
    void send(List<ItemShareRecord> records, String userId) {
        TransferManager tm = transferManager;
        for (ItemShareRecord r : records) {
            tm.sendResult(r, false, new TransmitException("this stand-in moves files from a client to its host only"));
        }
    }

    @Override
    void cancel(ShareRecord record, String userId) {
        Logger.warn(TAG, "cancel " + record + ": a host sends nothing to cancel");
    }

    private void join(HttpServlet.Request request, HttpServlet.Response response) throws Exception {
        UserInfo user = UserManager.fromJson(new JSONObject(readBody(request.getInputStream())));
        JSONObject answer = new JSONObject();
        if (joins.size() + lastSeen.size() >= manager.getMaxConnectionCount()) {
            Logger.info(TAG, "full: turning " + user.id + " away");
            answer.put("accepted", false);
            response.send(200, "application/json", answer.toString());
            return;
        }
        if (user.ip == null) {
            user.ip = request.getRemoteAddress();
        }
        user.pending = true;
        Join join = new Join();
        joins.put(user.id, join);
        UserManager.putRemoteUser(user);
        boolean accepted = join.decided.await(JOIN_WAIT_MS, TimeUnit.MILLISECONDS) && join.accepted && !stopped;
        joins.remove(user.id);
        if (accepted) {
            user.pending = false;
            user.online = true;
            lastSeen.put(user.id, System.currentTimeMillis());
            UserManager.putRemoteUser(user);
            answer.put("user", UserManager.toJson(UserManager.getLocalUser()));
        } else {
            UserManager.removeRemoteUser(user.id, true);
        }
        answer.put("accepted", accepted);
        response.send(200, "application/json", answer.toString());
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            body.write(buffer, 0, n);
        }
        return body.toString("UTF-8");
    }

    private final class ShareServlet extends HttpServlet {

        ShareServlet() {
            super("/share/");
        }

        @Override
        protected void service(Request request, Response response) throws IOException {
            String path = request.getPath();
            String userId = request.getParameter("user");
            try {
                if (path.equals("/share/join")) {
                    join(request, response);
                } else if (path.equals("/share/leave")) {
                    lastSeen.remove(userId);
                    Join join = joins.get(userId);
                    if (join != null) {
                        join.decided.countDown();
                    }
                    UserManager.removeRemoteUser(userId, false);
                    response.send(200, "text/plain", "bye");
                } else if (userId == null || !lastSeen.containsKey(userId)) {
                    response.send(410, "text/plain", "not joined");
                } else if (path.equals("/share/ping")) {
                    lastSeen.put(userId, System.currentTimeMillis());
                    response.send(200, "text/plain", "ok");
                } else if (path.equals("/share/items")) {
                    transferManager.receiveItems(userId, new JSONArray(readBody(request.getInputStream())));
                    response.send(200, "text/plain", "ok");
                } else if (path.equals("/share/file")) {
                    boolean ok = transferManager.receiveFile(request.getParameter("record"),
                            request.getInputStream(), request.getContentLength());
                    response.send(ok ? 200 : 500, "text/plain", ok ? "ok" : "failed");
                } else if (path.equals("/share/cancel")) {
                    transferManager.senderCanceled(request.getParameter("record"));
                    response.send(200, "text/plain", "ok");
                } else {
                    response.send(404, "text/plain", "unknown");
                }
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                Logger.warn(TAG, path + ": " + e);
                if (!response.isSent()) {
                    response.send(400, "text/plain", String.valueOf(e));
                }
            }
        }
    }
}
