/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Where a connection goes: the host's address (none for the host itself) and port.
 */
package com.lenovo.anyshare.sdk.internal;

public class ConnectionConfig {
    private final String ip;
    private final int port;

    public ConnectionConfig(String ip, int port) {
        this.ip = ip;
        this.port = port;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }
}
