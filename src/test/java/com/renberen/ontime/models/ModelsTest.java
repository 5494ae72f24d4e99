/*
 * Feeds BAStorageModel, DepartureModel and BANotificationModel the text that the server and the
 * alarm store use, then checks what they keep. Route variants fold under their route with
 * inherited fields, stops without a name inherit one, departures are filtered to one route and
 * transport, and alarms are read back from their own JSON with their settings, route variants and
 * stop.
 */
package com.renberen.ontime.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renberen.ontime.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The parsing of the server's routes, stops and departures, and the JSON that stores alarms.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

    /**
     * Each test gets a new store rather than the shared instance, and JUnit makes a new test
     * object for each method, so rows stored in one test never show in another.
     */
    private final BAStorageModel storage = new BAStorageModel();

    @Test
    public void routeRowsWithoutANumberAreVariantsThatInheritTheEmptyFields() {
        // The header and the '#' line are skipped. The row with no number becomes a variant of
        // route 5, and route 7, whose transport and type are empty, counts as a bus.
        storage.storeRoutes("RouteNum;Transport;RouteType;RouteName;RouteStops\n"
                + "# a comment\n"
                + "5;bus;a-b;Harbour - University;101,102\n"
                + ";;b-a;;102,101\n"
                + "7;;;Lake;301\n"
                + "2;tram;a-b;Depot;303\n");

        List<RouteModel> buses = storage.getRoutesByTransport(RouteModel.VALUE_BUS);
        // There are two buses: route 5, with its variant folded in, and route 7. The tram row is
        // counted apart.
        assertEquals(2, buses.size());
        // The variant sits at child index 1 and takes route 5's number, name and transport, while
        // keeping its own type and its reversed stop order.
        RouteModel variant = buses.get(0).getChildRoute(1);
        assertEquals("5", variant.getNumber());
        assertEquals("Harbour - University", variant.getName());
        assertEquals(RouteModel.VALUE_BUS, variant.getTransport());
        assertEquals("b-a", variant.getRouteType());
        assertEquals(Arrays.asList("102", "101"), Arrays.asList(variant.getStops()));
        // A route's empty transport and type come from the route above it
        assertEquals("a-b", buses.get(1).getRouteType());
        assertEquals(1, storage.getRoutesByTransport(RouteModel.VALUE_TRAM).size());
    }

    @Test
    public void aStopWithoutANameTakesTheNameOfTheStopAbove() {
        storage.storeStops("ID;SiriID;Name;Stops\n"
                + "302;1302;Depot;303\n"
                + "303;1303;;302\n"
                + "304;1304;Lakeside\n");

        // Stop 303's empty name is filled from stop 302 above it, while its own SiriID and stop
        // list stay.
        assertEquals("Depot", storage.getStopById("303").getName());
        assertEquals("1303", storage.getStopById("303").getSiriId());
        assertEquals(Arrays.asList("302"), storage.getStopById("303").getStopsList());
        // A row without its Stops field is left out
        assertEquals(null, storage.getStopById("304"));
    }

    @Test
    public void departuresKeepTheRouteAndTransportAfterTheTwoHeaderLines() {
        // The first two lines, the column header and the stop line, are not departures. Of the
        // rest, only rows for route 5 by bus are kept, so the trolley row on route 5 and bus 17
        // drop out, and the order of the input is kept.
        DepartureModel departures = new DepartureModel("Transport,RouteNum,ExpectedTimeInSeconds\n"
                + "stop,1101\n"
                + "bus,5,45000\n"
                + "trol,5,45100\n"
                + "bus,17,45200\n"
                + "bus,5,45600\n", "5", "bus");
        assertEquals(Arrays.asList("45000", "45600"), departures.getExpectedDepartures());
    }

    @Test
    public void anAlarmSurvivesItsJsonWithTheRouteVariantsAndStop() {
        BANotificationModel alarm = TestSupport.alarm(7, 45);
        RouteModel back = new RouteModel();
        back.setName("University - Harbour");
        back.setTransport(RouteModel.VALUE_BUS);
        back.setRouteType("b-a");
        // The stops are set after addChildRoute and still reach the JSON. After this single
        // addChildRoute the copy holds two child routes; the added one, at index 1, inherits the
        // number 5 it was never given.
        alarm.getRoute().addChildRoute(back);
        back.setStops(new String[]{"105", "101"});
        alarm.setDuration(3);
        alarm.setRepeatDay(Calendar.SATURDAY, true);
        alarm.setOn(false);
        alarm.setTempDismiss("Sat Dec 19 06:00:00 EET 2026");

        BANotificationModel copy = new BANotificationModel(alarm.toJSON());
        assertEquals(7, copy.getHour());
        assertEquals(45, copy.getMinute());
        assertEquals(3, copy.getDuration());
        assertFalse(copy.isOn());
        assertTrue(copy.isRepeating(Calendar.SATURDAY));
        assertFalse(copy.isRepeating(Calendar.SUNDAY));
        assertEquals("Sat Dec 19 06:00:00 EET 2026", copy.getTempDismiss());
        assertEquals(alarm.getNotificationId(), copy.getNotificationId());
        assertEquals(2, copy.getRoute().getChildRoutes().size());
        assertEquals("5", copy.getRoute().getChildRoute(1).getNumber());
        assertEquals("University - Harbour", copy.getRoute().getChildRoute(1).getName());
        assertEquals(Arrays.asList("105", "101"), Arrays.asList(copy.getRoute().getChildRoute(1).getStops()));
        assertEquals("1101", copy.getStop().getSiriId());
        assertEquals(Arrays.asList("301"), copy.getStop().getStopsList());
    }
}
