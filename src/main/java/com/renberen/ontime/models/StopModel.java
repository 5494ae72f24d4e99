/*
 * Holds one stop: its id, name, SIRI id and a list of related stop ids. storeStops builds it field
 * by field, and toJSON and the JSON constructor turn it into JSON and back using the same keys.
 */
package com.renberen.ontime.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StopModel implements Serializable {
    private String name;
    private String stopId;
    private String siriID;
    /**
     * Filled from the comma-separated Stops cell, and null until setStops or the JSON constructor
     * sets it.
     */
    private List<String> stopsList;

    public StopModel() {
    }

    public StopModel(JSONObject jsonObject) {
        // On a missing key, later fields stay null. For example, without siriID the stopsList is
        // never built.
        try {
            this.stopId = jsonObject.getString("stopId");
            this.name = jsonObject.getString("name");
            this.siriID = jsonObject.getString("siriID");
            JSONArray arr = jsonObject.getJSONArray("stopsList");
            this.stopsList = new ArrayList<String>();
            for ( int i = 0; i < arr.length();i++) {
                this.stopsList.add(arr.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getId() {
        return stopId;
    }

    public void setId(String stopId) {
        this.stopId = stopId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSiriId() {
        return siriID;
    }

    public void setSiriId(String siriId) {
        this.siriID = siriId;
    }

    public void setStops(String[] stops) {
        // A new list is built on each call, so later changes to the passed array do not reach it.
        this.stopsList = new ArrayList<String>();
        Collections.addAll(this.stopsList, stops);
    }

    public List<String> getStopsList() {
        return stopsList;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("stopId", this.getId());
            jsonObject.put("name", this.getName());
            jsonObject.put("siriID", this.getSiriId());
            JSONArray sarr = new JSONArray();
            // A null stop list is written as an empty array, which the JSON constructor reads back
            // as an empty list.
            for (String s : this.getStopsList() != null ? this.getStopsList() : new ArrayList<String>()) {
                sarr.put(s);
            }
            jsonObject.put("stopsList", sarr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
