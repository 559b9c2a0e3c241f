/*
 * Sends GET and URL-encoded form POST requests through one static Apache HttpClient. Every request
 * goes through target for the host remapping and then through send. send fails at once with no
 * network, applies the headers, and runs the request in a JieLoader. load stores either the body
 * or an error text in two fields, and complete reads them to call onSuccess or onFailure. A
 * failure also builds a new shared client before the response is told.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * GET and form POST through one shared HttpClient, reported through JieResponse on the main
 * thread. Only status 200 is a success.
 *
 * When the system property jie.http.base is set (e.g. http://127.0.0.1:8080), a request for
 * https://HOST/PATH?QUERY goes to BASE/HOST/PATH?QUERY instead.
 */
public class JieHttpClient {

    private static final String ENCODING_UTF8 = JieHttpClientPayload.ENCODING_UTF8;
    private static final int DEFAULT_TIMEOUT = JieHttpClientPayload.DEFAULT_TIMEOUT;

    /**
     * Shared by every call and replaced after any failed request.
     */
    private static HttpClient httpClient = JieSSLSocketFactory.createHttpClient();

    static String target(String url) {
        String base = System.getProperty("jie.http.base");
        if (base == null || base.isEmpty()) {
            return url;
        }
        return base + "/" + url.replaceFirst("^https?://", "");
    }

    public static void get(String url, JieResponse response) {
        get(url, null, response, DEFAULT_TIMEOUT);
    }

    public static void get(String url, JieResponse response, int timeOut) {
        get(url, null, response, timeOut);
    }

    public static void get(String url, HashMap<String, String> headers, JieResponse response) {
        get(url, headers, response, DEFAULT_TIMEOUT);
    }

    /**
     * A null headers map means that no headers are added.
     */
    private static void get(String url, HashMap<String, String> headers, JieResponse response, int timeOut) {
        send(new HttpGet(target(url)), headers, response, ENCODING_UTF8, timeOut);
    }

    public static void post(String url, HashMap<String, String> params, JieResponse response) {
        post(url, null, params, response);
    }

    public static void post(String url, HashMap<String, String> headers, HashMap<String, String> params, JieResponse response) {
        post(url, headers, params, response, ENCODING_UTF8, JieHttpClientPayload.TYPE_URL, DEFAULT_TIMEOUT);
    }

    /**
     * encoding decodes the response; the form is sent URL-encoded in UTF-8.
     */
    public static void post(String url, HashMap<String, String> headers, HashMap<String, String> params, JieResponse response, String encoding, String type, int timeOut) {
        HttpPost post = new HttpPost(target(url));
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        // A null params map sends an empty form body.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        try {
            post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If the encoding is rejected, the POST goes out without a form body.
            JiePrint.print(e);
        }
        send(post, headers, response, encoding, timeOut);
    }

    private static void send(HttpRequestBase request, HashMap<String, String> headers, JieResponse response, String encoding, int timeOut) {
        // The failure is reported at once, before any loader starts, and the client is not
        // replaced.
        if (!EvsaFenTools.isConnectedNetwork()) {
            response.onFailure("目前沒有網路連線");
            return;
        }
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                // setHeader replaces any header of the same name already on the request.
                request.setHeader(entry.getKey(), entry.getValue());
            }
        }
        new JieLoader() {
            private String responseString = null;
            private String errorMessage = "";

            @Override
            public void load() {
                try {
                    // The connect timeout, in milliseconds, is set on the shared client's params,
                    // so it stays in force until the next request sets its own.
                    HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), timeOut);
                    HttpResponse httpResponse = httpClient.execute(request);
                    int status = httpResponse.getStatusLine().getStatusCode();
                    if (status == 200) {
                        responseString = EntityUtils.toString(httpResponse.getEntity(), encoding);
                    } else {
                        // The body of a response that is not 200 is read and thrown away, so the
                        // connection can be used again, and only the status reaches onFailure.
                        EntityUtils.consume(httpResponse.getEntity());
                        errorMessage = "Status code = " + status;
                    }
                } catch (IOException | RuntimeException e) {
                    // A null exception message becomes the text "null" through String.valueOf.
                    errorMessage = String.valueOf(e.getMessage());
                }
            }

            @Override
            public void complete() {
                // An empty body still counts as success; only a missing string, from an error or a
                // status other than 200, counts as failure.
                if (responseString != null) {
                    response.onSuccess(responseString);
                } else {
                    // The client is replaced before onFailure, so a retry made from the callback
                    // already uses the new client.
                    httpClient = JieSSLSocketFactory.createHttpClient();
                    response.onFailure(errorMessage);
                }
            }
        };
    }
}
