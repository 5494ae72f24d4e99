package com.renberen.ontime;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renberen.ontime.http.BAHttpClientSingleton;
import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.RouteModel;
import com.renberen.ontime.models.StopModel;
import com.renberen.ontime.views.LoadingDialog;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import ontimeserver.TransportServer;

/**
 * Starts the stand-in transport server on a free port, points the app's server setting at it and
 * clears the shared store, which outlives a test.
 */
public class TestSupport extends ExternalResource {

    TransportServer server;
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        server = new TransportServer(0, Path.of("stubs/server/data"));
        server.start();
        System.setProperty(BAHttpClientSingleton.SETTING_BASE_URL, "http://localhost:" + server.getPort() + "/");
        BAStorageModel.getSharedInstance().storeNotifications(new ArrayList<>());
    }

    @Override
    protected void after() {
        // Ends the activities, whose saved lists would else go on hearing "notificationsChanged"
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Stops the server: its port then refuses connections.
     */
    void serverDown() {
        server.stop();
        server = null;
    }

    /**
     * An alarm for route 5 at Harbour (SiriID 1101), as the app makes one.
     */
    public static BANotificationModel alarm(int hour, int minute) {
        RouteModel route = new RouteModel();
        route.setNumber("5");
        route.setName("Harbour - University");
        route.setTransport(RouteModel.VALUE_BUS);
        route.setRouteType("a-b");
        StopModel stop = new StopModel();
        stop.setId("101");
        stop.setSiriId("1101");
        stop.setName("Harbour");
        stop.setStops(new String[]{"301"});
        BANotificationModel alarm = new BANotificationModel();
        alarm.setHour(hour);
        alarm.setMinute(minute);
        alarm.setRoute(route);
        alarm.setStop(stop);
        return alarm;
    }

    /**
     * Starts MainActivity, lets it load routes and stops, then lets the list's one-second guard
     * against double taps pass.
     */
    MainActivity startMain() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        started.add(controller);
        waitForLoad();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return controller.get();
    }

    /**
     * Waits until no loading dialog shows: routes and stops have answered.
     */
    static void waitForLoad() throws InterruptedException {
        waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(dialog -> dialog instanceof LoadingDialog && dialog.isShowing()));
    }

    /**
     * Runs the main looper until the condition holds, as the host would while answers arrive.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
