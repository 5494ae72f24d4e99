/*
 * Describes a route by its number, name, transport, type and stop ids, plus a list of variants.
 * The variant list starts with the route itself, so callers can walk every variant, the main one
 * included, from index 0. The JSON constructor and toJSON mirror each other: variants are written
 * without that self entry, and the entry is added back on read.
 */
package com.renberen.ontime.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouteModel implements Serializable {
    public final static String VALUE_BUS = "bus";
    public final static String VALUE_TRAM = "tram";
    public final static String VALUE_TROL = "trol";
    private String number;
    private String name;
    private String[] stops;
    private String transport;
    /**
     * Index 0 is this route, and later entries are variants added by addChildRoute or read from
     * JSON.
     */
    private List<RouteModel> childRoutes;
    private String routeType;

    public RouteModel() {
        childRoutes = new ArrayList<RouteModel>();
        // Adding itself first lets storeRoutes read the last entry's name even before any variant
        // exists.
        childRoutes.add(this);
    }

    public RouteModel(JSONObject jsonObject) {
        try {
            this.number = jsonObject.getString("number");
            this.name = jsonObject.getString("name");
            this.transport = jsonObject.getString("transport");
            // routeType is optional and defaults to an empty string.
            this.routeType = jsonObject.optString("routeType", "");
            this.childRoutes = new ArrayList<RouteModel>();
            this.childRoutes.add(this);
            // Each child is built through this same constructor, so it also holds itself at index
            // 0 of its own list.
            JSONArray arr = jsonObject.getJSONArray("childRoutes");
            for (int i = 0; i < arr.length(); i++) {
                this.childRoutes.add(new RouteModel(arr.getJSONObject(i)));
            }
            JSONArray sarr = jsonObject.getJSONArray("stops");
            this.stops = new String[sarr.length()];
            for (int i = 0; i < sarr.length(); i++) {
                this.stops[i] = sarr.getString(i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String num) {
        number = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String[] getStops() {
        return stops;
    }

    public void setStops(String[] stops) {
        this.stops = stops;
    }

    public void addChildRoute(RouteModel child) {
        // The list is null only when the JSON constructor failed before creating it.
        if (childRoutes == null) {
            childRoutes = new ArrayList<RouteModel>();
        }
        // The child takes the parent's number, replacing any number it had.
        child.setNumber(number);
        childRoutes.add(child);
    }

    public List<RouteModel> getChildRoutes() {
        return childRoutes;
    }

    public RouteModel getChildRoute(int pos) {
        return childRoutes.get(pos);
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }

    public String getRouteType() {
        return routeType;
    }

    public void setRouteType(String type) {
        this.routeType = type;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("number", this.getNumber());
            jsonObject.put("name", this.getName());
            jsonObject.put("transport", this.getTransport());
            jsonObject.put("routeType", this.getRouteType());

            JSONArray sarr = new JSONArray();
            // A route without stops writes an empty array.
            for (String s : this.getStops() != null ? this.getStops() : new String[0]) {
                sarr.put(s);
            }
            jsonObject.put("stops", sarr);

            // The first child route is this route itself
            JSONArray arr = new JSONArray();
            List<RouteModel> childRoutes = this.getChildRoutes();
            // The loop starts at 1 to skip the self entry. Including it would recurse into this
            // same route without end.
            for ( int i = 1; i < childRoutes.size(); i++ ) {
                arr.put(childRoutes.get(i).toJSON());
            }
            jsonObject.put("childRoutes", arr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
