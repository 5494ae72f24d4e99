package com.renberen.ontime.http;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.android.volley.toolbox.StringRequest;
import com.renberen.ontime.util.Helper;

import java.util.Map;

/**
 * Sends the app's GET requests through one Volley queue and records each response's Date header
 * as the server time. The server's base URL is the setting "ontime.server.url" (a system
 * property); by default it is the stand-in transport server on this machine.
 */
public class BAHttpClientSingleton {
    public static final String SETTING_BASE_URL = "ontime.server.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8765/";
    private static final String HEADER_DATE = "Date";

    private static BAHttpClientSingleton instance = null;
    private final RequestQueue queue;

    private BAHttpClientSingleton() {
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
        queue.start();
    }

    public static synchronized BAHttpClientSingleton getInstance() {
        if (instance == null) {
            instance = new BAHttpClientSingleton();
        }
        return instance;
    }

    /**
     * GETs the path under the base URL with the params, if any, as its query.
     */
    public void get(String path, Response.Listener<String> listener, Response.ErrorListener errorListener,
                    Map<String, String> params) {
        Uri.Builder uri = Uri.parse(System.getProperty(SETTING_BASE_URL, DEFAULT_BASE_URL) + path).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        queue.add(new StringRequest(Request.Method.GET, uri.build().toString(), listener, errorListener) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                String date = response.headers != null ? response.headers.get(HEADER_DATE) : null;
                if (date != null) {
                    Helper.saveServerTime(date);
                }
                return super.parseNetworkResponse(response);
            }
        });
    }
}
