/*
 * Drives MainActivity under Robolectric against the data TestSupport serves. It covers start-up
 * loading, the network alert when the server is down, and the full add flow through time picker,
 * transport tabs, route variant and stop. It also checks the fifty-alarm cap. After each click the
 * main looper is idled so fragment transactions and dialogs settle before the asserts, and
 * current() reads whichever fragment fills the content area.
 */
package com.renberen.ontime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renberen.ontime.fragments.SavedNotificationsFragment;
import com.renberen.ontime.fragments.StopSelectionFragment;
import com.renberen.ontime.fragments.TabbedTransportationFragment;
import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.RouteModel;
import com.renberen.ontime.services.DepartureUpdateService;
import com.renberen.ontime.util.Helper;
import com.renberen.ontime.views.LoadingDialog;
import com.renberen.ontime.views.NetworkAlertDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public TestSupport support = new TestSupport();

    private static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startLoadsRoutesAndStopsBehindTheLoadingDialog() throws Exception {
        // The loading dialog is the only dialog shown, and once startMain returns the two bus
        // routes and stop 101 are already in the shared store.
        MainActivity activity = support.startMain();
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof LoadingDialog);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(2, BAStorageModel.getSharedInstance().getRoutesByTransport(RouteModel.VALUE_BUS).size());
        assertEquals("Harbour", BAStorageModel.getSharedInstance().getStopById("101").getName());

        // With no saved alarms the list shows its empty text and one footer, and the add button is
        // present.
        assertTrue(current(activity) instanceof SavedNotificationsFragment);
        View root = current(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(android.R.id.empty).getVisibility());
        assertEquals(activity.getString(R.string.empty_list),
                ((TextView) root.findViewById(android.R.id.empty)).getText().toString());
        assertEquals(1, ((ExpandableListView) root.findViewById(android.R.id.list)).getFooterViewsCount());
        assertNotNull(root.findViewById(R.id.addNewNotificationButton));
    }

    @Test
    public void startWithTheServerDownShowsTheNetworkAlertWhoseButtonsOpenSettings() throws Exception {
        // With the server down, the alert is showing and the loading dialog underneath has been
        // dismissed.
        support.serverDown();
        MainActivity activity = support.startMain();

        NetworkAlertDialog alert = (NetworkAlertDialog) activity.getSupportFragmentManager().findFragmentByTag("networkAlert");
        AlertDialog dialog = (AlertDialog) alert.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.no_network), shadowOf(dialog).getMessage().toString());
        assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());

        // Positive opens data-roaming settings with the fade-in animation and removes the alert
        // from the fragment manager; shown again, its neutral button opens Wi-Fi settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(R.anim.fadein, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("networkAlert"));

        alert.show(activity.getSupportFragmentManager(), "networkAlert");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) alert.getDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void addingAnAlarmGoesThroughTimeRouteVariantAndStop() throws Exception {
        MainActivity activity = support.startMain();
        SavedNotificationsFragment saved = (SavedNotificationsFragment) current(activity);
        saved.getView().findViewById(R.id.addNewNotificationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The add button opened a time picker; confirming 7:45 moves on to the tab screen.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TabbedTransportationFragment tabs = (TabbedTransportationFragment) current(activity);
        TabHost tabHost = tabs.getView().findViewById(android.R.id.tabhost);
        // Three transport tabs, with tab host and pager kept in step both ways: tab 2 selects page
        // 2, and page 1 selects tab 1.
        assertEquals(3, tabHost.getTabWidget().getTabCount());
        tabHost.setCurrentTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = tabs.getView().findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        assertEquals(1, tabHost.getCurrentTab());

        // Child fragment 2 is the third tab's route list, which holds two routes.
        Fragment tramRoutes = tabs.getChildFragmentManager().getFragments().get(2);
        ExpandableListView routes = (ExpandableListView) tramRoutes.getView();
        assertEquals(2, routes.getExpandableListAdapter().getGroupCount());
        routes.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Route 2 and its variant back, whose arrow points left
        assertEquals(2, routes.getExpandableListAdapter().getChildrenCount(0));
        // Child 1 of group 0 is the return variant; compound drawable index 2 is the right-hand
        // one, which holds the arrow.
        TextView variant = (TextView) routes.getExpandableListAdapter().getChildView(0, 1, false, null, routes);
        assertEquals("Depot - Harbour", variant.getText().toString());
        assertNotNull(variant.getCompoundDrawables()[2]);
        // The same row, reused for a route without a type, shows no arrow
        ((RouteModel) routes.getExpandableListAdapter().getChild(1, 0)).setRouteType("");
        // Passing variant as convertView makes the adapter reuse that row, and it must clear the
        // arrow left from before.
        routes.getExpandableListAdapter().getChildView(1, 0, false, variant, routes);
        assertNull(variant.getCompoundDrawables()[2]);
        // Flat position 2 counts group 0's header as 0 and its children as 1 and 2, so this picks
        // "Depot - Harbour".
        routes.performItemClick(variant, 2, 0);
        shadowOf(Looper.getMainLooper()).idle();

        StopSelectionFragment stops = (StopSelectionFragment) current(activity);
        ListView stopsList = stops.getView().findViewById(R.id.listView);
        assertEquals(4, stopsList.getCount());
        // The first stop of the variant has no name of its own and takes the one above it
        TextView first = (TextView) stopsList.getAdapter().getView(1, null, stopsList);
        assertEquals("Depot", first.getText().toString());
        // Picking the stop should build the alarm from 7:45, route 2 "Depot - Harbour" and siri id
        // 1303, persist one alarm, return to the list with entry 0 expanded and start
        // DepartureUpdateService.
        stopsList.performItemClick(first, 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        BANotificationModel added = BAStorageModel.getSharedInstance().getNotifications().get(0);
        assertEquals(7, added.getHour());
        assertEquals(45, added.getMinute());
        assertEquals("2", added.getRoute().getNumber());
        assertEquals("Depot - Harbour", added.getRoute().getName());
        assertEquals("1303", added.getStop().getSiriId());
        assertEquals(1, Helper.restoreNotifications(activity).size());

        saved = (SavedNotificationsFragment) current(activity);
        ExpandableListView list = saved.getView().findViewById(android.R.id.list);
        assertTrue(list.isGroupExpanded(0));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DepartureUpdateService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void theAddButtonAtFiftyAlarmsShowsMaxAddedInsteadOfThePicker() throws Exception {
        // Fifty alarms, stored and persisted before start, reach the cap, so the add button shows
        // max_added instead of the picker.
        for (int i = 0; i < 50; i++) {
            BAStorageModel.getSharedInstance().addNotification(TestSupport.alarm(8, 0));
        }
        Helper.storeNotifications(RuntimeEnvironment.getApplication(), BAStorageModel.getSharedInstance().getNotifications());
        MainActivity activity = support.startMain();
        current(activity).getView().findViewById(R.id.addNewNotificationButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.max_added), shadowOf(alert).getMessage().toString());
        // "fromTimePicker" is the tag the picker would carry in the list fragment's child manager.
        assertNull(current(activity).getChildFragmentManager().findFragmentByTag("fromTimePicker"));
    }
}
