/*
 * Requests a bearer token by posting a form through JieHttpClient, and caches it with its expiry
 * in static fields. Each call either answers at once from the cache or waits for the server's
 * reply. getHeadersMap then turns a token into the authorization header for data requests.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.util.HashMap;

/**
 * Bearer tokens for the TDX transport data API (client credentials).
 * The client id and secret come from the system properties jie.tdx.clientId and
 * jie.tdx.clientSecret.
 */
public class JieTDXTools {

    public static final String TOKEN_URL = "https://tdx.transportdata.tw/auth/realms/TDXConnect/protocol/openid-connect/token";

    /** True once a forced refresh has been made. */
    public static boolean alreadyUpdatedToken = false;

    /**
     * Null until the first successful reply.
     */
    private static String token = null;
    /**
     * Epoch milliseconds after which the cached token is fetched again.
     */
    private static long expireTime = 0;

    /**
     * A cached token that has not expired, unless forceUpdate asks for a new one.
     */
    public static void getToken(JieResponse response, boolean forceUpdate) {
        // A forced refresh skips the cache and records that one was made.
        if (forceUpdate) {
            alreadyUpdatedToken = true;
        } else if (token != null && System.currentTimeMillis() < expireTime) {
            response.onSuccess(token);
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        // A missing property is sent as an empty string.
        params.put("client_id", System.getProperty("jie.tdx.clientId", ""));
        params.put("client_secret", System.getProperty("jie.tdx.clientSecret", ""));
        HashMap<String, String> headers = new HashMap<>();
        headers.put("content-type", "application/x-www-form-urlencoded");
        JieHttpClient.post(TOKEN_URL, headers, params, new JieResponse() {
            @Override
            public void onSuccess(Object value, JiePassObject passObject) {
                try {
                    JieJSONObject json = new JieJSONObject(value.toString());
                    String accessToken = json.getString("access_token");
                    // getString gives "" both for a missing and for a null access_token.
                    if (accessToken.isEmpty()) {
                        response.onFailure("無法取得 TDX 授權");
                        return;
                    }
                    token = accessToken;
                    // Lifetime is expires_in seconds minus a 60-second margin. For example, 3600
                    // gives 3600000 - 60000 = 3540000 ms of reuse. A missing expires_in reads as
                    // 0, so the expiry lies in the past and the next call fetches again.
                    expireTime = System.currentTimeMillis() + json.getInt("expires_in") * 1000L - 60000;
                    response.onSuccess(token);
                } catch (IllegalArgumentException e) {
                    response.onFailure("無法取得 TDX 授權");
                }
            }

            @Override
            public void onFailure(String message, JiePassObject passObject) {
                response.onFailure(message);
            }
        });
    }

    public static HashMap<String, String> getHeadersMap(String token) {
        HashMap<String, String> headers = new HashMap<>();
        // The token is sent as is, after the Bearer prefix.
        headers.put("authorization", "Bearer " + token);
        return headers;
    }
}
