/*
 * Keeps the app's in-memory data in one lazily created shared instance: routes and stops parsed
 * from semicolon-separated text, the notification list and a server time. Each parser reads a
 * header line to find which column holds each field, then builds models row by row and fills blank
 * cells from earlier rows. Column positions are kept in fields and reused until the next parse.
 * Lookups such as getRoutesByTransport and getStopById see data only after storeRoutes or
 * storeStops has run, and each store call replaces the earlier data.
 */
package com.renberen.ontime.models;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BAStorageModel {
    private static BAStorageModel sharedInstance = null;
    private List<RouteModel> routes = new ArrayList<RouteModel>();
    private Map<String, StopModel> stops = new HashMap<String, StopModel>();
    private List<BANotificationModel> notifications = new ArrayList<BANotificationModel>();
    /**
     * These hold the column positions found in the last header. A column the header lacks keeps
     * its previous value, which is 0 on first use.
     */
    private int fieldRouteNum;
    private int fieldRouteName;
    private int fieldRouteStops;
    private int fieldRouteTransport;
    private int fieldRouteType;
    private int fieldStopId;
    private int fieldStopName;
    private int fieldStopSiriId;
    private int fieldStopStops;
    private Date serverTime;

    private static final String VALUE_SEPARATOR = ";";
    private static final int LINE_HEADER = 0;
    private static final String VALUE_ROUTE_NUM = "RouteNum";
    private static final String VALUE_ROUTE_NAME = "RouteName";
    private static final String VALUE_ROUTE_STOPS = "RouteStops";
    private static final String VALUE_ROUTE_TRANSPORT = "Transport";
    private static final String VALUE_ROUTE_TYPE = "RouteType";
    private static final String VALUE_STOP_ID = "ID";
    private static final String VALUE_STOP_SIRI_ID = "SiriID";
    private static final String VALUE_STOP_NAME = "Name";
    private static final String VALUE_STOP_STOPS = "Stops";

    protected BAStorageModel() {
    }

    /**
     * The instance is created on the first call and reused after that, so every caller shares the
     * same routes, stops and notifications.
     */
    public static BAStorageModel getSharedInstance() {
        if (sharedInstance == null) {
            sharedInstance = new BAStorageModel();
        }
        return sharedInstance;
    }

    public void storeRoutes(String data) {
        routes = new ArrayList<RouteModel>();
        String[] lines = data.split(System.getProperty("line.separator"));
        // Row 0 is the header. For example, "RouteNum;RouteName;Transport;RouteType;RouteStops"
        // sets fieldRouteNum to 0 and fieldRouteStops to 4.
        String[] fieldIds = lines[LINE_HEADER].split(VALUE_SEPARATOR);
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i].equals(VALUE_ROUTE_NUM)) {
                fieldRouteNum = i;
            } else if (fieldIds[i].equals(VALUE_ROUTE_NAME)) {
                fieldRouteName = i;
            } else if (fieldIds[i].equals(VALUE_ROUTE_STOPS)) {
                fieldRouteStops = i;
            } else if (fieldIds[i].equals(VALUE_ROUTE_TRANSPORT)) {
                fieldRouteTransport = i;
            } else if (fieldIds[i].equals(VALUE_ROUTE_TYPE)) {
                fieldRouteType = i;
            }
        }
        for (int i = 1; i < lines.length; i++) {
            String[] routeInfo = lines[i].split(VALUE_SEPARATOR);
            // Lines starting with # and rows with fewer than two cells are skipped. String.split
            // drops trailing empty cells, so a row still has to reach every mapped column.
            if (lines[i].startsWith("#") || routeInfo.length < 2) {
                continue;
            }
            RouteModel route = new RouteModel();
            // A blank number leaves it null, which later marks the row as a variant.
            if (!routeInfo[fieldRouteNum].equals("")) {
                route.setNumber(routeInfo[fieldRouteNum]);
            }
            if (!routeInfo[fieldRouteName].equals("")) {
                route.setName(routeInfo[fieldRouteName]);
            } else {
                // A blank name is copied from the last variant of the previous route. The child
                // list starts with the route itself, so when there are no variants this is the
                // route's own name.
                if (routes.size() > 0) {
                    List<RouteModel> l = routes.get(routes.size() - 1).getChildRoutes();
                    route.setName(l.get(l.size() - 1).getName());
                } else {
                    route.setName("");
                }
            }
            if (!routeInfo[fieldRouteTransport].equals("")) {
                route.setTransport(routeInfo[fieldRouteTransport]);
            } else {
                // A blank transport comes from the previous top-level route, or is bus for the
                // first route.
                if (routes.size() > 0) {
                    route.setTransport(routes.get(routes.size() - 1).getTransport());
                } else {
                    route.setTransport(RouteModel.VALUE_BUS);
                }
            }
            if (!routeInfo[fieldRouteType].equals("")) {
                route.setRouteType(routeInfo[fieldRouteType]);
            } else {
                if (routes.size() > 0) {
                    route.setRouteType(routes.get(routes.size() - 1).getRouteType());
                } else {
                    route.setRouteType("");
                }
            }
            // The stops cell is a comma-separated list of stop ids.
            route.setStops(routeInfo[fieldRouteStops].split(","));
            // Rows without a number are variants of the previous route
            if (route.getNumber() == null) {
                // A variant row seen before any numbered route is dropped. For example, a row
                // "5;A-B;..." followed by ";;..." gives route 5 a child numbered 5 and named A-B,
                // because addChildRoute copies the number.
                if (routes.size() > 0) {
                    routes.get(routes.size() - 1).addChildRoute(route);
                }
            } else {
                routes.add(route);
            }
        }
    }

    /**
     * Only top-level routes are matched, and their variants come along inside each parent's child
     * list. A new list is returned, which is empty when nothing matches.
     */
    public List<RouteModel> getRoutesByTransport(String transport) {
        List<RouteModel> ret = new ArrayList<RouteModel>();
        for (RouteModel route : routes) {
            // Every stored route has a transport here, because storeRoutes falls back to the
            // previous route's transport or to bus.
            if (route.getTransport().equals(transport)) {
                ret.add(route);
            }
        }
        return ret;
    }

    public void storeStops(String data) {
        stops = new HashMap<String, StopModel>();
        String[] lines = data.split(System.getProperty("line.separator"));
        String[] fieldIds = lines[LINE_HEADER].split(VALUE_SEPARATOR);
        for (int i = 0; i < fieldIds.length; i++) {
            if (fieldIds[i].equals(VALUE_STOP_ID)) {
                fieldStopId = i;
            } else if (fieldIds[i].equals(VALUE_STOP_SIRI_ID)) {
                fieldStopSiriId = i;
            } else if (fieldIds[i].equals(VALUE_STOP_NAME)) {
                fieldStopName = i;
            } else if (fieldIds[i].equals(VALUE_STOP_STOPS)) {
                fieldStopStops = i;
            }
        }

        // Holds the id of the last stored stop, used to borrow a name for unnamed rows, so the
        // first data row needs its own name.
        String lastStopPlaceHolder = "";
        for (int i = 1; i < lines.length; i++) {
            String[] stopInfo = lines[i].split(VALUE_SEPARATOR);
            if (lines[i].startsWith("#") || stopInfo.length < 2) {
                continue;
            }
            StopModel stop = new StopModel();
            stop.setId(stopInfo[fieldStopId]);
            stop.setSiriId(stopInfo[fieldStopSiriId]);
            // split drops trailing empty cells, so a row whose Stops cell is missing or blank is
            // skipped entirely.
            if (stopInfo.length > fieldStopStops) {
                String[] siblingStopIds = stopInfo[fieldStopStops].split(",");
                stop.setStops(siblingStopIds);
            } else {
                continue;
            }
            // A stop without a name takes the name of the previous stop
            if ((stopInfo.length > fieldStopName) && (!stopInfo[fieldStopName].equals(""))) {
                stop.setName(stopInfo[fieldStopName]);
            } else {
                // A fresh StopModel has no name yet, so this branch always takes the previous
                // stop's name.
                if ((stop.getName() == null) || (stop.getName().equals(""))) {
                    stop.setName(stops.get(lastStopPlaceHolder).getName());
                }
            }
            lastStopPlaceHolder = stop.getId();
            // Stops are keyed by id, and a repeated id replaces the earlier stop.
            stops.put(stop.getId(), stop);
        }
    }

    public StopModel getStopById(String stopId) {
        return stops.get(stopId);
    }

    public void storeNotifications(List<BANotificationModel> list) {
        // The given list itself becomes the store, so later adds and removes also show up in the
        // caller's list.
        notifications = list;
    }

    public void addNotification(BANotificationModel notification) {
        notifications.add(notification);
    }

    public void removeNotification(int pos) {
        // Only an empty list is guarded, and pos must still be a valid index.
        if (notifications.size() > 0) {
            notifications.remove(pos);
        }
    }

    public int getNotificationCount() {
        return notifications.size();
    }

    public List<BANotificationModel> getNotifications() {
        return notifications;
    }

    public void setServerTime(Date st) {
        this.serverTime = st;
    }

    public Date getServerTime() {
        return this.serverTime;
    }

    public BANotificationModel getNotificationById(int id) {
        // A linear scan returns the first match, or null when no notification has that id.
        for (BANotificationModel notification : notifications) {
            if (notification.getNotificationId() == id) {
                return notification;
            }
        }
        return null;
    }
}
