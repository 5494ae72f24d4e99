/*
 * Parses a comma-separated departures response into the expected times for one route number and
 * transport. The shared area setting chooses how columns are found: from the header row for
 * Tallinn, or at fixed positions for Vilnius.
 */
package com.renberen.ontime.models;

import com.renberen.ontime.util.BAConstans;

import java.util.ArrayList;
import java.util.List;

public class DepartureModel {
    private final static int LINE_HEADER = 0;
    private final static String VALUE_SEPARATOR = ",";
    private final static String VALUE_ROUTE_NUM = "RouteNum";
    private static final String VALUE_EXPECTED_TIME = "ExpectedTimeInSeconds";
    private static final String VALUE_TRANSPORT = "Transport";
    private List<String> expectedDepartures;
    private int fieldRouteNum;
    private int fieldExpectedTimeInSeconds;
    private int fieldTransport;

    public DepartureModel(String data, String routeNr, String transport) {
        expectedDepartures = new ArrayList<String>();
        String[] lines = data.split(System.getProperty("line.separator"));

        // Any other area keeps every column at 0 and starts reading at row 1.
        int startLine = 1;
        if (BAConstans.CURRENT_AREA == BAConstans.AREA_TALLINN) {
            String[] fieldIds = lines[LINE_HEADER].split(VALUE_SEPARATOR);
            for (int i = 0; i < fieldIds.length; i++) {
                if (fieldIds[i].equals(VALUE_ROUTE_NUM)) {
                    fieldRouteNum = i;
                } else if (fieldIds[i].equals(VALUE_EXPECTED_TIME)) {
                    fieldExpectedTimeInSeconds = i;
                } else if (fieldIds[i].equals(VALUE_TRANSPORT)) {
                    fieldTransport = i;
                }
            }
            // Tallinn data starts at row 2, so the row after the header is skipped.
            startLine = 2;
        }  else if (BAConstans.CURRENT_AREA == BAConstans.AREA_VILNIUS) {
            // Row 0 is skipped and the columns are fixed: 0 is transport, 1 is the route number
            // and 3 is the expected time. For example, "bus,5,x,360" for route 5 by bus adds
            // "360".
            fieldRouteNum = 1;
            fieldExpectedTimeInSeconds = 3;
            fieldTransport = 0;
            startLine = 1;
        }

        for (int i = startLine; i < lines.length; i++) {
            String[] routeInfo = lines[i].split(VALUE_SEPARATOR);
            // Both the route number and the transport must match exactly, and times are kept as
            // strings in response order.
            if (routeInfo[fieldRouteNum].equals(routeNr) && routeInfo[fieldTransport].equals(transport)) {
                expectedDepartures.add(routeInfo[fieldExpectedTimeInSeconds]);
            }
        }
    }

    public List<String> getExpectedDepartures() {
        return expectedDepartures;
    }
}
