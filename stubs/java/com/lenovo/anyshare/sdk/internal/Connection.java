/*
 * Stand-in for the AnyShare SDK internals (closed, not served): a small working replacement with
 * only the members that the in-tree glue (com.lenovo.sharesdk, invitesdk, tonesdk, content) calls.
 * Two instances of the app on this machine find each other, connect and move files:
 * - NetworkService and DiscoveryService: a host's hotspot is a beacon in a folder that every
 *   instance on the machine shares; a client scans it and joins a hotspot by its id.
 * - NetworkUtils: each instance has a loopback address of its own. The host serves the share
 *   protocol over HTTP (com.lenovo.httpserver.HttpServer) on it, port ConnectionManager.HTTP_PORT:
 *   POST /share/join (the client's user; answered once the host's user accepts or rejects it),
 *   GET /share/ping (heartbeat), POST /share/items (records announced), POST /share/file (one
 *   record's bytes), POST /share/cancel, POST /share/leave.
 * - ClientConnection sends, ServerConnection receives into the app's IRemoteFileStore;
 *   TransferManager tells the app's listeners. The phone's radio link is modelled by the send
 *   speed cap (ConnectionManager.setSendMaxSpeed).
 * - TonePlayer and ToneDecoder stand for the speaker and the microphone (devices, not rebuilt);
 *   Analytics writes its events to the log (a service, not rebuilt).
 * This class: the connection of one role, started and stopped by ConnectionManager.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.channel.base.ShareRecord;
import com.lenovo.channel.base.ShareRecord.ItemShareRecord;

import java.util.List;

public abstract class Connection {

    public enum Role {
        CLIENT, SERVER
    }

    protected final Context context;
    protected final ConnectionConfig config;
    protected volatile TransferManager transferManager;
    protected ConnectionManager manager;

    Connection(Context context, ConnectionConfig config) {
        this.context = context;
        this.config = config;
    }

    public abstract Role getRole();

    abstract void start(ConnectionManager manager);

    abstract void stop();

    /**
     * Sends the records to the user, reporting through the attached TransferManager.
     */
    abstract void send(List<ItemShareRecord> records, String userId);

    /**
     * Tells the user that the record is cancelled.
     */
    abstract void cancel(ShareRecord record, String userId);
}
