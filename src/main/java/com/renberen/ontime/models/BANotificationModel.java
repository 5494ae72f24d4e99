/*
 * Holds one scheduled departure alert: a time of day, a duration, the chosen stop and route,
 * per-day repeat flags, and on and displayed state. It round-trips through JSON, because toJSON
 * writes the same keys the JSONObject constructor reads. Stop and route are nested through their
 * own toJSON methods and JSON constructors. It is Serializable, so it can also be passed as a
 * whole object.
 */
package com.renberen.ontime.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BANotificationModel implements Serializable {
    private int hour;
    private int minute;
    private int duration = 1;
    private StopModel stop;
    private RouteModel route;
    /**
     * The no-argument constructor creates eight entries, and isRepeating() skips index 0.
     */
    private boolean[] repeatDays;
    private boolean on;
    private boolean displayed;
    private int notificationId;
    private String tempDismiss;

    public boolean isUpdated;

    public BANotificationModel() {
        repeatDays = new boolean[]{false, false, false, false, false, false, false, false};
        on = true;
        displayed = false;
        // The id is the identity hash at creation, since hashCode is not overridden here. toJSON
        // writes it out, so a reloaded notification keeps the same id.
        notificationId = hashCode();
    }

    public BANotificationModel(JSONObject jObject) {
        // If a required key is missing, parsing stops at that key and later fields keep their
        // defaults. For example, a missing "route" leaves repeatDays null and on false.
        try {
            hour = jObject.getInt("hour");
            minute = jObject.getInt("minute");
            duration = jObject.getInt("duration");
            stop = new StopModel(jObject.getJSONObject("stop"));
            route = new RouteModel(jObject.getJSONObject("route"));
            JSONArray arr = jObject.getJSONArray("repeatDays");
            // The array takes the stored length rather than a fixed eight, so it matches whatever
            // toJSON wrote.
            repeatDays = new boolean[arr.length()];
            for (int i = 0; i < arr.length(); i++) {
                repeatDays[i] = arr.getBoolean(i);
            }
            on = jObject.getBoolean("on");
            displayed = jObject.getBoolean("displayed");
            // These keys are optional: a missing tempDismiss reads as an empty string and a
            // missing notificationId reads as 0.
            tempDismiss = jObject.optString("tempDismiss");
            notificationId = jObject.optInt("notificationId");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public StopModel getStop() {
        return stop;
    }

    public void setStop(StopModel stop) {
        this.stop = stop;
    }

    public RouteModel getRoute() {
        return route;
    }

    public void setRoute(RouteModel route) {
        this.route = route;
    }

    public void setRepeatDay(int day, boolean repeat) {
        repeatDays[day] = repeat;
    }

    public boolean isRepeating(int day) {
        return repeatDays[day];
    }

    public boolean isRepeating() {
        // The loop starts at index 1, so a flag set only at index 0 does not make the notification
        // count as repeating.
        for (int i = 1; i < repeatDays.length; i++) {
            if (repeatDays[i]) {
                return true;
            }
        }
        return false;
    }

    public boolean[] getRepeatDays() {
        return repeatDays;
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("hour", getHour());
            jsonObject.put("minute", getMinute());
            jsonObject.put("duration", getDuration());
            // stop and route must be set first. A null one throws NullPointerException, which the
            // JSONException catch does not handle.
            jsonObject.put("stop", getStop().toJSON());
            jsonObject.put("route", getRoute().toJSON());

            JSONArray rdarr = new JSONArray();
            for (boolean b : getRepeatDays()) {
                rdarr.put(b);
            }
            jsonObject.put("repeatDays", rdarr);

            jsonObject.put("on", isOn());
            jsonObject.put("displayed", isDisplayed());
            // A null tempDismiss removes the key, and the JSON constructor then reads it back as
            // an empty string.
            jsonObject.put("tempDismiss", getTempDismiss());
            jsonObject.put("notificationId", this.notificationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        // Every call resets displayed to false, even when the on value does not change.
        displayed = false;
        this.on = on;
    }

    public boolean isDisplayed() {
        return displayed;
    }

    public void setDisplayed(boolean displayed) {
        this.displayed = displayed;
    }

    public String getTempDismiss() {
        return tempDismiss;
    }

    public void setTempDismiss(String time) {
        tempDismiss = time;
    }

    public int getNotificationId() {
        return notificationId;
    }
}
