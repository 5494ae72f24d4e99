/*
 * Drives MainActivity's alarm list under Robolectric, against the server that TestSupport starts
 * for each test. It checks that edits made in a group's row and details reach storage and come
 * back after a restart, that only one group stays expanded, and that the expanded group follows
 * deletions. Each test stores its alarms before the activity starts. It then clicks views found by
 * id and runs the main looper, so that posted work lands before the assertions.
 */
package com.renberen.ontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.util.Helper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SavedNotificationsTest {

    /**
     * This JUnit rule starts a fresh server and empties the shared store before each test, and
     * ends the activities that startMain opened after it.
     */
    @Rule
    public TestSupport support = new TestSupport();

    /**
     * Stores the given alarms through Helper before the activity starts, so the list is built from
     * them.
     */
    private ExpandableListView startWith(BANotificationModel... alarms) throws InterruptedException {
        Helper.storeNotifications(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(alarms)));
        return start();
    }

    /**
     * The list is looked up by the framework id android.R.id.list, once startMain has let routes
     * and stops load.
     */
    private ExpandableListView start() throws InterruptedException {
        return support.startMain().findViewById(android.R.id.list);
    }

    /**
     * Runs what clicks and expansions have posted to the main looper, so that views and storage
     * reflect them before an assertion reads them.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachEditIsStoredAndThereAfterARestart() throws Exception {
        ExpandableListView list = startWith(TestSupport.alarm(8, 0));
        // Expanding group 0 puts its details view right under its row, so visible child 0 is the
        // row and visible child 1 holds the details.
        list.expandGroup(0);
        idle();
        View row = list.getChildAt(0);
        View details = list.getChildAt(1);
        assertEquals("Bus 5", ((TextView) details.findViewById(R.id.routeNumberTextView)).getText().toString());
        assertEquals("Harbour - University", ((TextView) details.findViewById(R.id.routeNameTextView)).getText().toString());

        row.findViewById(R.id.onOffButton).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.disabled_gray),
                ((TextView) row.findViewById(R.id.stopNameTextView)).getCurrentTextColor());
        // Monday is clicked once and Friday twice, so only Monday should end up set; the second
        // Friday click shows that a click turns the day back off.
        details.findViewById(R.id.mondayC).performClick();
        details.findViewById(R.id.fridayC).performClick();
        details.findViewById(R.id.fridayC).performClick();
        SeekBar duration = details.findViewById(R.id.durationSeekBar);
        // setProgress does not call onStopTrackingTouch, so the test calls it the way a finished
        // drag would; step 4 shows as (4 + 1) × 15 = 75 minutes, that is "1h 15 min".
        duration.setProgress(4);
        shadowOf(duration).getOnSeekBarChangeListener().onStopTrackingTouch(duration);
        assertEquals("1h 15 min", ((TextView) details.findViewById(R.id.durationTextView)).getText().toString());

        row.findViewById(R.id.timeTextView).performClick();
        idle();
        // Clicking the time opens a TimePickerDialog preset to the alarm's 8:00. The positive
        // button then applies 21:05, which the row writes in AM/PM form.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertEquals(8, shadowOf(picker).getHourOfDay());
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("09:05 PM", ((TextView) row.findViewById(R.id.timeTextView)).getText().toString());

        // A restart reads the alarms back from the stored preferences
        BAStorageModel.getSharedInstance().storeNotifications(new ArrayList<>());
        // The in-memory list was just emptied, so the values read next can only come from what the
        // edits stored.
        start();
        BANotificationModel restored = BAStorageModel.getSharedInstance().getNotifications().get(0);
        assertFalse(restored.isOn());
        assertTrue(restored.isRepeating(Calendar.MONDAY));
        assertFalse(restored.isRepeating(Calendar.FRIDAY));
        assertEquals(4, restored.getDuration());
        assertEquals(21, restored.getHour());
        assertEquals(5, restored.getMinute());
    }

    @Test
    public void oneGroupIsExpandedAndItFollowsADeletionAboveIt() throws Exception {
        ExpandableListView list = startWith(TestSupport.alarm(7, 0), TestSupport.alarm(8, 0), TestSupport.alarm(9, 0));
        list.expandGroup(0);
        // Opening group 2 while group 0 is open collapses group 0, so at most one group is
        // expanded at a time.
        list.expandGroup(2);
        assertFalse(list.isGroupExpanded(0));
        idle();

        // With group 0 collapsed, visible child 0 is group 0's row. Deleting it shifts the old
        // group 2 to index 1, and the expansion moves with it.
        list.getChildAt(0).findViewById(R.id.deleteButton).performClick();
        idle();
        assertTrue(list.isGroupExpanded(1));
        assertFalse(list.isGroupExpanded(0));
        // Storage keeps the two remaining alarms in their order, so the 8:00 alarm comes first.
        List<BANotificationModel> stored = Helper.restoreNotifications(RuntimeEnvironment.getApplication());
        assertEquals(2, stored.size());
        assertEquals(8, stored.get(0).getHour());
    }

    @Test
    public void deletingTheExpandedLastRowLeavesNoneExpandedAfterAListChange() throws Exception {
        ExpandableListView list = startWith(TestSupport.alarm(7, 0), TestSupport.alarm(8, 0));
        list.expandGroup(1);
        idle();

        // Visible child 1 is the row of group 1, the expanded last group, since that group's
        // details follow at child 2.
        list.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        idle();
        // After a "notificationsChanged" broadcast, the list holds the one remaining alarm and
        // shows no group expanded, because the expanded group was the one deleted.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("notificationsChanged"));
        idle();
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertFalse(list.isGroupExpanded(0));
        assertEquals("07:00 AM", ((TextView) list.getChildAt(0).findViewById(R.id.timeTextView)).getText().toString());
    }
}
