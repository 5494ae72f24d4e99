/*
 * Callbacks for BAAPIStore: a status code after a route or stop load, and parsed departures with
 * their request context.
 */
package com.renberen.ontime.interfaces;

import com.renberen.ontime.models.DepartureModel;

public interface OnRequestCompletedListener {
    public void onTaskCompleted(int statusCode);

    public void onDeparturesTaskCompleted(int notificationId,DepartureModel departureModel, String routeNum, String stopName, String transport, int statusCode);
}
