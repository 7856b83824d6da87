// Stand-in for the Facebook SDK's GraphRequest: sends the request over HTTP to the Graph server
// whose address the system property "facebook.graph.url" gives (this machine), with its
// parameters and the access token, and hands the answer to the callback.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /** A GET of a whole address that the server gave, such as a paging link. */
    GraphRequest(AccessToken accessToken, String address) {
        this(accessToken, address, new Bundle(), HttpMethod.GET, null);
    }

    AccessToken getAccessToken() {
        return accessToken;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public GraphResponse executeAndWait() {
        GraphResponse response = new GraphResponse(this, fetch());
        if (callback != null)
            callback.onCompleted(response);
        return response;
    }

    /** Sends the request off the main thread and calls back on the main thread. */
    public void executeAsync() {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final GraphResponse response = new GraphResponse(GraphRequest.this, fetch());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.onCompleted(response);
                    }
                });
            }
        }).start();
    }

    private JSONObject fetch() {
        HttpURLConnection connection = null;
        try {
            Bundle all = new Bundle(parameters);
            if (accessToken != null)
                all.putString("access_token", accessToken.getToken());
            StringBuilder query = new StringBuilder();
            for (String key : all.keySet())
                query.append(query.length() == 0 ? "" : "&").append(key).append('=')
                        .append(URLEncoder.encode(String.valueOf(all.get(key)), "UTF-8"));

            String address = graphPath.contains("://") ? graphPath
                    : System.getProperty("facebook.graph.url", "") + graphPath;
            if (query.length() > 0)
                address += (address.contains("?") ? "&" : "?") + query;

            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setRequestMethod(httpMethod.name());
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = input.read(buffer)) != -1; )
                body.write(buffer, 0, n);
            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // a request that failed, or an answer that is no JSON object: a response without one
            e.printStackTrace();
            // The SDK gives a response whose getError() describes the failure; here only the JSON
            // object is null.
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
