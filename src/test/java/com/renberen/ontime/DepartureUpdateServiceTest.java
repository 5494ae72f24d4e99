/*
 * Runs DepartureUpdateService under Robolectric against the server TestSupport prepares, checking
 * the foreground notification it shows and the departures notification it posts. start adds one
 * alarm to the shared store, then creates and starts the service. It keeps the controller so
 * stopPolling can destroy the service after each test.
 */
package com.renberen.ontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.services.DepartureUpdateService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DepartureUpdateServiceTest {

    @Rule
    public TestSupport support = new TestSupport();

    private ServiceController<DepartureUpdateService> controller;

    /**
     * Uses the controller made by the test's start call, so every test here has to call start.
     */
    @After
    public void stopPolling() {
        controller.destroy();
    }

    private DepartureUpdateService start(BANotificationModel alarm) {
        BAStorageModel.getSharedInstance().addNotification(alarm);
        controller = Robolectric.buildService(DepartureUpdateService.class).create().startCommand(0, 1);
        return controller.get();
    }

    /**
     * Notification id 1 as the shadow NotificationManager holds it; null until the service has
     * posted it.
     */
    private static Notification posted() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    @Test
    public void aValidAlarmBringsTheDeparturesOfItsRouteAndStop() throws Exception {
        Calendar now = Calendar.getInstance();
        // Snapshot of the live threads, so that later only threads started during the test are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DepartureUpdateService service = start(TestSupport.alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
        // A second start command, to check that it keeps the running poll instead of adding
        // another thread.
        controller.startCommand(0, 2);
        Notification idle = shadowOf(service).getLastForegroundNotification();
        assertEquals(service.getString(R.string.tap_to_add), shadowOf(idle).getContentText().toString());

        // Waits, because the departures notification arrives from background work rather than
        // during startCommand.
        TestSupport.waitFor(() -> posted() != null && shadowOf(posted()).getContentTitle().toString().startsWith("5: "));
        // Route 5 passes Harbour in both directions, every ten minutes each: six in the hour
        String title = shadowOf(posted()).getContentTitle().toString();
        String text = shadowOf(posted()).getContentText().toString();
        // The title is the next departure, e.g. "5: 3m 20s"; the text is the stop and three more,
        // e.g. "Harbour, 13m 20s, 23m 20s, 33m 20s".
        assertTrue(title, title.matches("5: \\d+m \\d+s"));
        assertTrue(text, text.matches("Harbour (, \\d+m \\d+s){3}"));
        // The second start kept the one polling thread
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(thread -> !before.contains(thread)
                && Arrays.toString(thread.getStackTrace()).contains(DepartureUpdateService.class.getName())).count());
    }

    @Test
    public void withNoAlarmOnTheIdleNotificationComesBackAndTheServiceStops() throws Exception {
        BANotificationModel alarm = TestSupport.alarm(8, 0);
        alarm.setOn(false);
        DepartureUpdateService service = start(alarm);
        TestSupport.waitFor(() -> shadowOf(service).isStoppedBySelf());
        assertEquals(service.getString(R.string.tap_to_add),
                shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText().toString());
    }
}
