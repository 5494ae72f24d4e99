/*
 * Checks how the watch messages handled by BAWearableListenerService, and the boot, time and
 * timezone broadcasts, change the stored alarms and which services they start. Each test seeds the
 * shared BAStorageModel and delivers the event through Robolectric. It then idles the main looper
 * so queued work runs. Last it reads back the persisted alarms, a count of local
 * notificationsChanged broadcasts and the queue of started services.
 */
package com.renberen.ontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.MessageEvent;
import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.services.BAWearableListenerService;
import com.renberen.ontime.services.DepartureUpdateService;
import com.renberen.ontime.util.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * The watch's messages, and the boot and clock broadcasts, as Android delivers them.
 */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so this counts only the notificationsChanged broadcasts
     * of the current test.
     */
    private int changes = 0;

    @Before
    public void listenForChanges() {
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes++;
            }
        }, new IntentFilter("notificationsChanged"));
    }

    /**
     * Replaces the shared store's contents with these alarms in a mutable list, returned so a test
     * can also persist it.
     */
    private List<BANotificationModel> store(BANotificationModel... alarms) {
        List<BANotificationModel> list = new ArrayList<>(Arrays.asList(alarms));
        BAStorageModel.getSharedInstance().storeNotifications(list);
        return list;
    }

    /**
     * An alarm at the current hour and minute.
     */
    private static BANotificationModel dueNow() {
        Calendar now = Calendar.getInstance();
        return TestSupport.alarm(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
    }

    /**
     * Builds a fresh service on each call and feeds it a hand-made MessageEvent from node "watch";
     * only the path and data vary.
     */
    private void message(String path, byte[] data) {
        BAWearableListenerService service = Robolectric.buildService(BAWearableListenerService.class).create().get();
        service.onMessageReceived(new MessageEvent() {
            public int getRequestId() { return 1; }
            public String getPath() { return path; }
            public byte[] getData() { return data; }
            public String getSourceNodeId() { return "watch"; }
        });
    }

    /**
     * Four bytes, low byte first, e.g. id 1 becomes 01 00 00 00; this is the payload the
     * clear-current messages carry.
     */
    private static byte[] idBytes(int id) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(id).array();
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Drains the shadow's queue of started-service intents, so a second call returns only
        // services started since the first.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void clearNotificationSwitchesEveryAlarmOff() {
        store(TestSupport.alarm(7, 0), dueNow());
        message("/clearnotification", new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        for (BANotificationModel stored : Helper.restoreNotifications(app)) {
            assertFalse(stored.isOn());
        }
        assertEquals(1, changes);
        assertTrue(startedServices().contains(DepartureUpdateService.class.getName()));
    }

    @Test
    public void clearCurrentNotificationEndsAOneShotAndDismissesARepeatingOneFor16Hours() {
        BANotificationModel once = dueNow();
        BANotificationModel weekly = dueNow();
        weekly.setRepeatDay(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), true);
        BANotificationModel other = dueNow();
        store(once, weekly, other);

        message("/clearcurrentnotification", idBytes(once.getNotificationId()));
        message("/clearcurrentnotification", idBytes(weekly.getNotificationId()));
        shadowOf(Looper.getMainLooper()).idle();

        List<BANotificationModel> stored = Helper.restoreNotifications(app);
        assertFalse(stored.get(0).isOn());
        assertTrue(stored.get(1).isOn());
        assertFalse(Helper.isValidNotification(stored.get(1)));
        assertTrue(Helper.isValidNotification(stored.get(2)));
        assertEquals(2, changes);
    }

    @Test
    public void aMessageOnAnotherPathChangesNothing() {
        store(dueNow());
        message("/somethingelse", new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BAStorageModel.getSharedInstance().getNotifications().get(0).isOn());
        assertEquals(0, changes);
        assertFalse(startedServices().contains(DepartureUpdateService.class.getName()));
    }

    @Test
    public void bootRestoresTheStoredAlarmsAndStartsTheServices() {
        Helper.storeNotifications(app, store(TestSupport.alarm(7, 30)));
        store();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(30, BAStorageModel.getSharedInstance().getNotifications().get(0).getMinute());
        assertEquals(Arrays.asList(DepartureUpdateService.class.getName(), BAWearableListenerService.class.getName()),
                startedServices());
    }

    @Test
    public void aClockChangeRestartsTheServicesAndTellsTheList() {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DepartureUpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(Arrays.asList(DepartureUpdateService.class.getName(), BAWearableListenerService.class.getName()),
                startedServices());
        assertEquals(1, changes);

        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, changes);
    }
}
