package com.renbenix.camera360.cloud.struct;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;

/**
 * The https client of the upload API: TLS checked against the system's trusted keys (with the
 * run's own key for the local servers).
 */
public class MySSLSocketFactory {

    public static HttpClient getNewHttpClient() {
        return new DefaultHttpClient(new PoolingClientConnectionManager(
                SchemeRegistryFactory.createSystemDefault()));
    }
}
