package com.evsafen.ui.util;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/**
 * Makes the shared HTTP client, with the platform's HTTPS settings; it may be used from several
 * requests at once.
 */
public class JieSSLSocketFactory {

    public static HttpClient createHttpClient() {
        return new DefaultHttpClient(new ThreadSafeClientConnManager());
    }
}
