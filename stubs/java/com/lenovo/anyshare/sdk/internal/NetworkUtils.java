/*
 * Stand-in for the AnyShare SDK internals (closed, not served): see Connection.java for the whole
 * stand-in. This device's address on the share network. A phone hosting or joining a
 * hotspot has an address of its own there; here each instance takes a loopback address of its
 * own (127.x.y.z, free to bind), or the one the system property anyshare.address names.
 */
package com.lenovo.anyshare.sdk.internal;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Random;

public final class NetworkUtils {
    private static String localAddress;

    private NetworkUtils() {
    }

    public static synchronized String getLocalIpAddress() {
        if (localAddress == null) {
            String given = System.getProperty("anyshare.address");
            Random random = new Random();
            for (int i = 0; given == null && i < 20; i++) {
                String candidate = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(250) + "." + (2 + random.nextInt(250));
                try {
                    ServerSocket probe = new ServerSocket();
                    probe.bind(new InetSocketAddress(InetAddress.getByName(candidate), 0));
                    probe.close();
                    given = candidate;
                } catch (Exception e) {
                    Logger.d("NetworkUtils", candidate + " is not free: " + e);
                }
            }
            localAddress = given != null ? given : "127.0.0.1";
        }
        return localAddress;
    }

    public static boolean isZeroTrafficSupported() {
        return ApSupport.isSupported();
    }
}
