/*
 * Shows the saved notifications held by the shared BAStorageModel in an expandable list that keeps
 * at most one group open. It lets the user delete entries or start adding a new one through a time
 * picker. notificationId records the open group: it comes from the arguments on first creation or
 * from the saved state afterwards, changes through the expand listener and deletions, and is
 * reapplied whenever the adapter is rebuilt. A local "notificationsChanged" broadcast rebuilds the
 * adapter from the model, while deletions and adapter edits write the list to both the model and
 * Helper storage. A chosen time goes from the TimePickerFragment to the handler and then to the
 * host activity, which must implement OnFragmentInteractionListener.
 */
package com.renberen.ontime.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.ListFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renberen.ontime.BAApplication;
import com.renberen.ontime.R;
import com.renberen.ontime.adapters.NotificationsListAdapter;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.util.Helper;
import com.renberen.ontime.views.TimePickerFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class SavedNotificationsFragment extends ListFragment implements NotificationsListAdapter.NotificationsListAdapterCallback {

    private static final String ARG_NOTIFICATION_ID = "notification_id";
    // Log TAG
    public static final String L_TAG = "BA_SAVED_NOTIFICATIONS_FRAGMENT";
    /**
     * The fragment's ListView/GridView.
     */
    ExpandableListView list;
    // Saved notifications adapter
    private NotificationsListAdapter adapter;
    // Fragment communication listener
    private OnFragmentInteractionListener mListener;
    // Listens for list changes
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter is rebuilt from the model's current list. The view may not exist yet,
            // because the receiver lives from onCreate to onDestroy rather than with the view.
            adapter = new NotificationsListAdapter(getActivity(), BAStorageModel.getSharedInstance().getNotifications());
            adapter.setCallback(SavedNotificationsFragment.this);
            if (list != null)
                list.setAdapter(adapter);

            // A new adapter starts with its groups collapsed, so the previously open group is
            // opened again and scrolled to.
            if (notificationId != -1) {
                list.expandGroup(notificationId);
                list.setSelectedGroup(notificationId);

            }
        }
    };

    /**
     * -1 means no group is open; any other value is the adapter position of the single expanded
     * group.
     */
    private int notificationId = -1;

    /**
     * Returns a new instance of this fragment, identifies the
     * clicked item.
     */
    public static SavedNotificationsFragment newInstance(int notificationId) {
        SavedNotificationsFragment fragment = new SavedNotificationsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_NOTIFICATION_ID, notificationId);

        fragment.setArguments(args);
        // Retaining the instance keeps this fragment object, and its fields, across configuration
        // changes.
        fragment.setRetainInstance(true);
        return fragment;
    }

    /**
     * Without arguments notificationId stays -1, so the list opens with every group collapsed.
     */
    public static SavedNotificationsFragment newInstance() {
        return new SavedNotificationsFragment();
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public SavedNotificationsFragment() {
    }

    /**
     * elapsedRealtime of the last accepted tap on the add button; taps less than 1000 ms after it
     * are ignored.
     */
    private long mLastClickTime = 0;

    // Handles the time picker
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Reads the chosen time under the same set_hour and set_minute keys that
            // openTimePicker uses for its initial values. If the fragment is detached, mListener
            // is null and the choice is dropped.
            Bundle b = msg.getData();
            if (mListener != null) {
                mListener.onNotificationTimeSelected(b.getInt("set_hour"), b.getInt("set_minute"));
            }

        }
    };

    /**
     * The initial hour and minute go in as fragment arguments. The dialog is shown as a child
     * fragment and reports back through the given handler.
     */
    public void openTimePicker(Handler handler, int h, int m) {

        Bundle b = new Bundle();
        b.putInt("set_hour", h);
        b.putInt("set_minute", m);

        TimePickerFragment newFragment = new TimePickerFragment(handler);
        newFragment.setArguments(b);
        newFragment.setTitle(getString(R.string.pick_from_time));
        newFragment.show(getChildFragmentManager(), "fromTimePicker");


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Google Analytics - track activity
        Tracker t = ((BAApplication) getActivity().getApplication()).getTracker();
        t.setScreenName("Notifications list");
        t.send(new HitBuilders.ScreenViewBuilder().build());

        super.onCreate(savedInstanceState);

        // Arguments apply only on first creation. After recreation the saved value wins, so a
        // group the user opened or closed is not reset to the initial one.
        if (getArguments() != null && savedInstanceState == null) {
            notificationId = getArguments().getInt(ARG_NOTIFICATION_ID);
        } else if (savedInstanceState != null) {
            notificationId = savedInstanceState.getInt(ARG_NOTIFICATION_ID);
        }

        // This registration is paired with the one in onDestroy, so broadcasts are received while
        // the fragment exists even when it has no view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("notificationsChanged"));
        // Update the content with the current language
        updateTexts();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_saved_notifications, container, false);

        list = rootView.findViewById(android.R.id.list);

        adapter = new NotificationsListAdapter(getActivity(), BAStorageModel.getSharedInstance().getNotifications());
        adapter.setCallback(this);
        list.setAdapter(adapter);
        // Add footer view
        LayoutInflater inflater2 = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null parent is passed because addFooterView attaches the footer itself.
        @SuppressLint("InflateParams") View footerView = inflater2.inflate(R.layout.footer_notification, null, false);
        list.addFooterView(footerView);

        // Opens the group taken from the arguments or the saved state once the adapter is set.
        if (notificationId != -1) {
            list.expandGroup(notificationId);
            list.setSelectedGroup(notificationId);
        }

        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int i) {
                // Collapse the previously expanded group
                if (notificationId != -1 && i != notificationId) {
                    list.collapseGroup(notificationId);
                }
                notificationId = i;
            }
        });

        // The group indicator's left bound is 16dp converted to pixels for this device.
        int bound = (int) Helper.convertDpToPixel(16, getActivity());
        list.setIndicatorBoundsRelative(bound, 0);
        ImageButton newNotificationButton = rootView.findViewById(R.id.addNewNotificationButton);

        newNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mis-clicking prevention, using threshold of 1000 ms
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // The list is capped at 50 entries. At 50 or more, a dismissible dialog replaces
                // the time picker.
                if (adapter.getGroupCount() >= 50) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());


                    alertDialogBuilder.setMessage(R.string.max_added);

                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            //Do nothing
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.setCanceledOnTouchOutside(true);
                    alertDialog.show();
                } else {

                    // The picker starts at the current local hour and minute.
                    Calendar c = Calendar.getInstance();
                    openTimePicker(handler, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
                }
            }
        });

        Helper.startServices(getActivity());
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the handler stops forwarding times to an activity that is gone.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    @Override
    public void deletePressed(int position) {
        deleteNotification(position);
    }

    /**
     * Removes the entry from the model, then shifts the open-group marker. If a later group was
     * open, expanding the index one lower triggers the expand listener, which collapses the old
     * index and records the new one. For example, with group 3 open, deleting 1 expands 2 and sets
     * notificationId to 2. If the deleted group was the open one, it is collapsed and the marker
     * is reset to -1. Earlier open groups need no change.
     */
    private void deleteNotification(int position) {
        BAStorageModel.getSharedInstance().removeNotification(position);
        if (notificationId > position)
            list.expandGroup(notificationId - 1);
        else if (notificationId == position) {
            list.collapseGroup(position);
            notificationId = -1;
        }

        // The adapter receives the model's updated list before it redraws, and the same list is
        // then persisted through Helper.
        adapter.setObjects(BAStorageModel.getSharedInstance().getNotifications());
        adapter.notifyDataSetChanged();

        Helper.storeNotifications(getActivity(), BAStorageModel.getSharedInstance().getNotifications());
    }

    /**
     * Called by the adapter after it edits an entry. The adapter's list is the source, written
     * first to Helper storage and then into the model.
     */
    @Override
    public void notificationUpdated() {
        Helper.storeNotifications(getActivity(), adapter.getObjects());
        BAStorageModel.getSharedInstance().storeNotifications(adapter.getObjects());
    }

    public void updateTexts() {

        // When called from onCreate the view does not exist yet, so this does nothing there.
        if (getView() != null) {
            TextView emptyListTextView = getView().findViewById(android.R.id.empty);
            emptyListTextView.setText(R.string.empty_list);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved so that onCreate can reopen the same group after recreation.
        outState.putInt(ARG_NOTIFICATION_ID, notificationId);
        super.onSaveInstanceState(outState);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the hour (0-23) and minute the user picked for a new notification.
         */
        void onNotificationTimeSelected(int hour, int minute);
    }
}
