/*
 * Hosts the saved-notifications list and the add flow in android.R.id.content, swapping fragments
 * as each step reports back through its listener interface. At creation it loads the persisted
 * notifications into the shared BAStorageModel. It then sends the routes and stops requests behind
 * a loading dialog and counts their answers, so the dialog closes only after both have come back.
 * The chosen hour, minute and route wait in fields between steps. When a stop is picked they
 * become one BANotificationModel, which is added, persisted, and shown after the back stack is
 * cleared.
 */
package com.renberen.ontime;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renberen.ontime.fragments.RouteSelectionFragment;
import com.renberen.ontime.fragments.SavedNotificationsFragment;
import com.renberen.ontime.fragments.StopSelectionFragment;
import com.renberen.ontime.fragments.TabbedTransportationFragment;
import com.renberen.ontime.http.BAAPIStore;
import com.renberen.ontime.interfaces.OnRequestCompletedListener;
import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.DepartureModel;
import com.renberen.ontime.models.RouteModel;
import com.renberen.ontime.util.Helper;
import com.renberen.ontime.views.LoadingDialog;
import com.renberen.ontime.views.NetworkAlertDialog;

/**
 * Shows the saved notifications and leads through adding one: time, route variant, then stop.
 * Routes and stops are loaded from the server behind the loading dialog at start.
 */
public class MainActivity extends FragmentActivity implements OnRequestCompletedListener,
        SavedNotificationsFragment.OnFragmentInteractionListener,
        RouteSelectionFragment.OnFragmentInteractionListener,
        StopSelectionFragment.OnFragmentInteractionListener {

    private LoadingDialog loadingDialog;
    // Routes and stops requests still waiting for an answer
    private int pendingRequests;
    /**
     * Limits the network alert to one showing, even when both requests fail.
     */
    private boolean networkAlertShown = false;

    // Choices made so far for the notification being added
    private int selectedHour;
    private int selectedMinute;
    private RouteModel selectedRoute;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs on every creation, including after a configuration change, so the shared store
        // always starts from what was last persisted.
        BAStorageModel.getSharedInstance().storeNotifications(Helper.restoreNotifications(this));
        // After a configuration change the fragment manager brings back the previous fragment, so
        // a fresh list is added only on a first start.
        if (savedInstanceState == null) {
            showFragment(SavedNotificationsFragment.newInstance(), false);
        }

        loadingDialog = Helper.startLoadingDialog(this, false);
        // Set before either request goes out, because onTaskCompleted decrements it and closes the
        // dialog at zero; it must match the number of requests sent below.
        pendingRequests = 2;
        BAAPIStore.requestRoutes(this);
        BAAPIStore.requestStops(this);
    }

    /**
     * Replaces whatever fills the content area; with addToBackStack the step can be undone with
     * Back.
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    @Override
    public void onTaskCompleted(int statusCode) {
        // Counts down on success and failure alike, so the dialog closes even when the server
        // fails; e.g. a 200 then a 500 goes 2→1→0 and shows one alert.
        pendingRequests--;
        if (statusCode != 200 && !networkAlertShown) {
            networkAlertShown = true;
            new NetworkAlertDialog().show(getSupportFragmentManager(), "networkAlert");
        }
        if (pendingRequests == 0) {
            Helper.stopLoadingDialog(loadingDialog);
        }
    }

    @Override
    public void onDeparturesTaskCompleted(int notificationId, DepartureModel departureModel, String routeNum,
                                          String stopName, String transport, int statusCode) {
    }

    @Override
    public void onNotificationTimeSelected(int hour, int minute) {
        // First step of adding: keeps the time and moves to the transport tabs, on the back stack.
        selectedHour = hour;
        selectedMinute = minute;
        showFragment(TabbedTransportationFragment.newInstance(), true);
    }

    @Override
    public void onRouteSelected(RouteModel route) {
        selectedRoute = route;
        // Hands the chosen variant's own stops and transport to the stop list.
        showFragment(StopSelectionFragment.newInstance(route.getStops(), route.getTransport()), true);
    }

    @Override
    public void onStopSelected(String id) {
        // Combines the values kept by the earlier steps; the stop is looked up by id in the shared
        // store that the stops request filled at start.
        BANotificationModel notification = new BANotificationModel();
        notification.setHour(selectedHour);
        notification.setMinute(selectedMinute);
        notification.setRoute(selectedRoute);
        notification.setStop(BAStorageModel.getSharedInstance().getStopById(id));

        BAStorageModel storage = BAStorageModel.getSharedInstance();
        storage.addNotification(notification);
        // Persists the whole list, not only the new entry, so the saved set survives a restart.
        Helper.storeNotifications(this, storage.getNotifications());

        // Back to the saved list, with the new notification expanded
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // Passes count minus one as the entry to expand, e.g. 0 after the first alarm.
        showFragment(SavedNotificationsFragment.newInstance(storage.getNotificationCount() - 1), false);
    }
}
