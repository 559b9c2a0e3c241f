package com.evsafen.ui.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * Makes the shared HTTP client, with the platform's HTTPS settings.
 */
public class JieSSLSocketFactory {

    @SuppressWarnings("deprecation")
    public static HttpClient createHttpClient() {
        DefaultHttpClient client = new DefaultHttpClient(new ThreadSafeClientConnManager());
        HttpConnectionParams.setSoTimeout(client.getParams(), JieHttpClient.DEFAULT_TIMEOUT);
        return client;
    }
}
