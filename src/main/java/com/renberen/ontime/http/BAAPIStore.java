/*
 * Builds request paths for the current area, sends them through the shared HTTP client and reports
 * the outcome to an OnRequestCompletedListener. Route and stop responses are parsed into the
 * shared BAStorageModel before the listener is called, so a listener that gets 200 can read
 * storage right away. Departure responses are not stored. They are parsed into a DepartureModel
 * and passed back with the caller's context values. Failures on any request are turned into a
 * status code by getResponseStatusCode.
 */
package com.renberen.ontime.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renberen.ontime.interfaces.OnRequestCompletedListener;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.DepartureModel;
import com.renberen.ontime.util.BAConstans;

import java.util.HashMap;
import java.util.Map;

/**
 * This class contains information about the data APIs.
 */
public class BAAPIStore {
    public final static String L_TAG = "BA_APISTORE";
    // Paths are indexed by the current area
    private final static String[] PATH_DATA = {"data/", "vilnius/"};
    private final static String[] PATH_ROUTES = {"routes.txt", "routes.txt"};
    private final static String[] PATH_STOPS = {"stops.txt", "stops.txt"};
    /**
     * Departure requests use only this entry, with no PATH_DATA prefix. Each path array has two
     * entries, so CURRENT_AREA has to be 0 or 1.
     */
    private final static String[] PATH_DEPARTURES = {"siri-stop-departures.php", "departures.php"};
    private final static String PARAM_STOP_ID = "stopid";

    public static void requestRoutes(final OnRequestCompletedListener listener) {
        // A null listener skips the request entirely.
        if (listener != null) {
            // For area 0 this gives "data/routes.txt", and for area 1 it gives
            // "vilnius/routes.txt".
            String url = PATH_DATA[BAConstans.CURRENT_AREA] + PATH_ROUTES[BAConstans.CURRENT_AREA];
            BAHttpClientSingleton.getInstance().get(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            BAStorageModel.getSharedInstance().storeRoutes(response);
                            // Success is always reported as 200, and the real HTTP status of the
                            // response is not read here.
                            listener.onTaskCompleted(200);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onTaskCompleted(getResponseStatusCode(error));
                        }
                    }, null
            );
        }
    }

    public static void requestStops(final OnRequestCompletedListener listener) {
        if (listener != null) {
            String url = PATH_DATA[BAConstans.CURRENT_AREA] + PATH_STOPS[BAConstans.CURRENT_AREA];
            BAHttpClientSingleton.getInstance().get(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            BAStorageModel.getSharedInstance().storeStops(response);
                            listener.onTaskCompleted(200);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            listener.onTaskCompleted(getResponseStatusCode(error));
                        }
                    }, null
            );
        }
    }

    public static void requestDepartures(final OnRequestCompletedListener  listener,final int notificationId,final String  siriStopId, final String  routeNum, final String  transport, final String  stopName ) {
        if (listener != null) {
            String url = PATH_DEPARTURES[BAConstans.CURRENT_AREA];
            Map<String, String> params = new HashMap<>();
            // The stop's SIRI id is the only parameter, passed to the client under the key stopid.
            params.put(PARAM_STOP_ID, siriStopId);
            BAHttpClientSingleton.getInstance().get(url, new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // routeNum, stopName and transport are handed back alongside
                            // notificationId. routeNum and transport also select which rows
                            // DepartureModel keeps.
                            listener.onDeparturesTaskCompleted(notificationId,new DepartureModel(response, routeNum, transport), routeNum, stopName, transport, 200);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On failure the model and all context strings are null, so only
                            // notificationId and the status code carry information.
                            listener.onDeparturesTaskCompleted(notificationId,null,null,null,null,getResponseStatusCode(error));
                        }
                    }, params
            );
        }
    }

    /**
     * Falls back to 500 when there is no error, no network response or a response with no body.
     * For example, an error with no network response yields 500, while a 404 that has a body
     * yields 404.
     */
    private static int getResponseStatusCode(VolleyError error) {
        int statusCode = 500;
        if (error != null) {
            NetworkResponse response = error.networkResponse;
            if ((response != null) && (response.data != null)) {
                statusCode = response.statusCode;
            }
        }
        return statusCode;
    }

}
