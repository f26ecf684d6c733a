/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. Makes the connection of a role.
 */
package com.lenovo.anyshare.sdk.internal;

import android.content.Context;

public final class ConnectionFactory {

    private ConnectionFactory() {
    }

    public static Connection create(Connection.Role role, Context context, ConnectionConfig config) {
        return role == Connection.Role.CLIENT ? new ClientConnection(context, config) : new ServerConnection(context, config);
    }
}
