/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Holds the current connection, its settings and the app's extra servlets.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

import com.lenovo.httpserver.HttpServlet;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectionManager {
    /** The port a host serves the share protocol on, at its own address. */
    static final int HTTP_PORT = 2998;
    /** KB per second: what a phone's hotspot link carries. */
    static final int DEFAULT_SEND_MAX_SPEED = 2048;

    private final List<HttpServlet> servlets = new CopyOnWriteArrayList<HttpServlet>();
    private volatile Connection connection;
    private volatile int sendMaxSpeed = DEFAULT_SEND_MAX_SPEED;
    private volatile int maxConnectionCount = 5;

    public ConnectionManager(Context context) {
    }

    public Connection.Role getRole() {
        Connection c = connection;
        return c == null ? null : c.getRole();
    }

    public int getHttpConfig() {
        return HTTP_PORT;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public void start() {
        Checks.assertTrue(SdkRuntime.getInstance().isRunning());
        connection.start(this);
    }

    /**
     * Stops the connection; the role is none again.
     */
    public void stop() {
        Connection c = connection;
        connection = null;
        if (c != null) {
            c.stop();
        }
    }

    public void acceptUser(String userId, boolean accepted) {
        ((ServerConnection) connection).acceptUser(userId, accepted);
    }

    public void addServlet(HttpServlet servlet) {
        servlets.add(servlet);
        Connection c = connection;
        if (c instanceof ServerConnection) {
            ((ServerConnection) c).addServlet(servlet);
        }
    }

    List<HttpServlet> getServlets() {
        return servlets;
    }

    /**
     * In KB per second; 0 or less sends as fast as the network goes.
     */
    public void setSendMaxSpeed(int sendMaxSpeed) {
        this.sendMaxSpeed = sendMaxSpeed;
    }

    int getSendMaxSpeed() {
        return sendMaxSpeed;
    }

    /**
     * How many clients a host takes at once (joined or asking); more are turned away.
     */
    public void setMaxConnectionCount(int maxConnectionCount) {
        this.maxConnectionCount = maxConnectionCount;
    }

    int getMaxConnectionCount() {
        return maxConnectionCount;
    }
}
