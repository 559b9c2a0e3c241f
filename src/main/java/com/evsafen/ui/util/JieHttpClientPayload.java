/*
 * Sends a string body by HTTP POST through one static HttpClient and hands the result to a
 * JieResponse. The overloads fill in UTF-8 response decoding and a 15-second connection timeout.
 * The request runs inside a JieLoader: load does the network call and stores either the body or an
 * error text, and complete picks onSuccess or onFailure from them. Any failure replaces the shared
 * client before the caller hears of it.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class JieHttpClientPayload {

    public static final String TYPE_URL = "url";
    public static final String TYPE_FILE = "file";
    public static final String ENCODING_UTF8 = "utf-8";
    public static final String ENCODING_BIG5 = "big5";
    public static final int DEFAULT_TIMEOUT = 15000;

    /**
     * Shared by all requests; renewClient swaps it for a new one from JieSSLSocketFactory.
     */
    private static HttpClient httpClient = JieSSLSocketFactory.createHttpClient();

    public static void renewClient() {
        httpClient = JieSSLSocketFactory.createHttpClient();
    }

    public static void post(String url, String params, JieResponse response) {
        post(url, null, params, response);
    }

    public static void post(String url, HashMap<String, String> headers, String params, JieResponse response) {
        post(url, headers, params, response, ENCODING_UTF8, TYPE_URL, DEFAULT_TIMEOUT);
    }

    public static void post(String url, HashMap<String, String> headers, String params, JieResponse response, int timeOut) {
        post(url, headers, params, response, ENCODING_UTF8, TYPE_URL, timeOut);
    }

    /**
     * The body is always encoded as UTF-8; encoding only sets how the response body is decoded,
     * such as big5. With no network, onFailure is called at once on the calling thread and no
     * loader is created.
     */
    public static void post(String url, HashMap<String, String> headers, String params, JieResponse response, String encoding, String type, int timeOut) {
        if (EvsaFenTools.isConnectedNetwork()) {
            new JieLoader() {//使用非同步方式連線
                private String responseString = null;
                private String errorMessage = "";

                @Override
                public void load() {
                    HttpPost post = new HttpPost(url);
                    if (headers != null) {//加入 headers
                        for (Map.Entry<String, String> entrySet : headers.entrySet()) {
                            post.setHeader(entrySet.getKey(), entrySet.getValue());
                        }
                    }
                    StringEntity entity = null;
                    try {
                        // If encoding fails the entity stays null and the request is still sent.
                        entity = new StringEntity(params, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        JiePrint.print(e);
                    }
                    post.setEntity(entity);
                    try {
                        // The timeout is written into the shared client's parameters, so it also
                        // stays in force for later requests on that client until it is renewed.
                        HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeOut);
                        HttpResponse httpResponse = httpClient.execute(post);
                        StatusLine line = httpResponse.getStatusLine();
                        // Only status 200 counts as success. Any other code, including other 2xx
                        // codes, becomes an error text such as "Status code = 302".
                        if (line.getStatusCode() == 200) {
                            responseString = EntityUtils.toString(httpResponse.getEntity(), encoding);
                        } else {
                            errorMessage = "Status code = " + line.getStatusCode();
                        }
                    } catch (IOException e) {
                        errorMessage = e.getMessage();
                    }
                }

                @Override
                public void complete() {
                    // A null body marks failure, whether from an error status or an IOException.
                    if (responseString != null) {
                        response.onSuccess(responseString);
                    } else {
                        renewClient();
                        response.onFailure(errorMessage);
                    }
                }
            };
        } else {
            response.onFailure("目前沒有網路連線");
        }

    }
}
