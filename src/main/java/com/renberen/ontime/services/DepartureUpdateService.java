/*
 * Runs as a foreground service that polls the stored notifications on a background thread about
 * every ten seconds. Each pass asks for departures for the first valid notification. The reply
 * callback posts an ongoing phone notification with up to four times and, while the wearable
 * client is connected, copies them into a data item. When no notification is valid, connected
 * wearable nodes are told to dismiss, the idle foreground notification comes back, and the service
 * stops itself if none is still on. The running flag, shared by the poll thread and onDestroy,
 * ends the loop.
 */
package com.renberen.ontime.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.renberen.ontime.MainActivity;
import com.renberen.ontime.R;
import com.renberen.ontime.http.BAAPIStore;
import com.renberen.ontime.interfaces.OnRequestCompletedListener;
import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.models.DepartureModel;
import com.renberen.ontime.util.Helper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DepartureUpdateService extends Service implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private static final String L_TAG = "BA_DEPARTURE_SERVICE";
    /**
     * The idle foreground notification and the departure notification share this id, so each one
     * replaces the other instead of stacking.
     */
    private static final int NOTIFICATION_ID = 1;

    private GoogleApiClient mGoogleApiClient;

    private Notification mNotification;

    /**
     * Set by onStartCommand and cleared in onDestroy. The poll loop checks it only between passes.
     */
    private volatile boolean running = false;
    /**
     * The first onStartCommand makes the runnable and thread; a later start finds running set and
     * keeps the one thread that loops on the running flag.
     */
    Thread thread;
    Runnable runnable;

    @Override
    public void onCreate() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bus)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(getResources().getString(R.string.tap_to_add))
                        .setOngoing(true)
                        .setContentIntent(pendingIntent);

        mNotification = mBuilder.build();
        // The service goes to the foreground at once with the idle notification, which shows until
        // departures arrive.
        startForeground(NOTIFICATION_ID, mNotification);

        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // Connecting happens in the background. The wearable steps in sendMessage and
        // dismissNotification check isConnected and do phone-only work until it succeeds.
        if(!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.connect();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (running) {
            return START_STICKY;
        }
        running = true;
        runnable = new Runnable() {
            @Override
            public void run() {
                while (running) {
                    pollDepartures();
                }
            }
        };
        thread = new Thread(runnable);
        thread.start();

        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // onStartCommand again and starts a new poll thread.
        return START_STICKY;
    }

    private void pollDepartures() {
        List<BANotificationModel> allNotifications = BAStorageModel.getSharedInstance().getNotifications();
        // The count drops once for each invalid notification seen before a valid one breaks the
        // loop, so it reaches zero only when none is valid. For example, [invalid, valid, any]
        // leaves 2, and an empty list gives 0.
        int nrOfNotifications = allNotifications.size();

        for (BANotificationModel model: allNotifications) {

            if (Helper.isValidNotification(model)) {
                // The flag is cleared before each request. The invalid branch below acts only on
                // displayed models whose flag is still false.
                model.isUpdated = false;
                BAAPIStore.requestDepartures(new RequestCallback(), model.getNotificationId(), model.getStop().getSiriId(),
                        model.getRoute().getNumber(), model.getRoute().getTransport(), model.getStop().getName());

                // A one-shot notification is marked displayed so that, once it stops being valid,
                // the branch below can switch it off.
                if (!model.isRepeating()) {
                    model.setDisplayed(true);
                }

                // Only the first valid notification is fetched in a pass. Later ones are reached
                // only after earlier ones stop being valid.
                break;
            } else {
                if (model.isDisplayed() && !model.isUpdated) {
                    // A null or empty temporary-dismissal string means not dismissed. Dismissed
                    // models get no change and no broadcast.
                    if (model.getTempDismiss() == null || model.getTempDismiss().equals("")) {
                        // If the notification was not temporarily dismissed
                        if (!model.isRepeating()) {
                            model.setOn(false);
                        }

                        // Repeating notifications stay on here, but listeners are still told that
                        // the list changed.
                        Intent i = new Intent("notificationsChanged");
                        sendLocalBroadcast(i);
                    }
                }
                nrOfNotifications -= 1;
            }
        }

        if (nrOfNotifications == 0) {
            // Whether any notification is still on decides whether the service stops after the
            // dismissal.
            dismissNotification(hasNotificationOn(allNotifications));
        }

        // Waits ten seconds on the service's own monitor. Early wakeups loop back and wait for
        // what is left, so a wakeup at 4 s waits about 6 s more.
        long endTime = System.currentTimeMillis() + 10 * 1000;
        while (System.currentTimeMillis() < endTime) {
            synchronized (this) {
                try {
                    wait(Math.max(1, endTime - System.currentTimeMillis()));
                } catch (Exception e) {
                    Log.e(L_TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * True as soon as one model is on. False for an empty list.
     */
    private boolean hasNotificationOn(List<BANotificationModel> allNotifications) {
        for (BANotificationModel model: allNotifications) {
            if (model.isOn()) {
                return true;
            }
        }

        return false;
    }

    public class RequestCallback implements OnRequestCompletedListener {
        @Override
        public void onTaskCompleted(int statusCode) {
        }

        @Override
        public void onDeparturesTaskCompleted(int id, DepartureModel response, String rNum, String sName,
                                              String transType, int statusCode) {
            if (response != null) {
                List<String> deps = response.getExpectedDepartures();
                // An empty departure list sends nothing, so the last posted notification stays as
                // it was.
                if (deps.size() != 0) {
                    ArrayList<String> times = new ArrayList<>();
                    // Caps the list at four entries: six departures give four times, two give two.
                    int timeElements = deps.size() > 4 ? 4 : deps.size();
                    for (int i = 0; i < timeElements; i++) {
                        String time = Helper.getExpectedTimeInHoursMinutesSeconds(deps.get(i));
                        times.add(time);
                    }
                    // The id passed in by the request is forwarded so the wearable data item can
                    // name the notification.
                    sendMessage(id, rNum, sName, transType, times);
                }
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e(L_TAG, "Failed to connect to Google Api Client with error code "
                + connectionResult.getErrorCode());
    }


    private void sendMessage(int id, final String routeNr, final String routeName, final String transType,
                             final ArrayList<String> times) {

        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.bus_green)
                        .setContentTitle(routeNr + ": " + times.get(0))
                        .setOngoing(true)
                        .setVibrate(new long[]{100, 200, 100, 500})
                        .setOnlyAlertOnce(true)
                        .setContentText(routeName + " " + timesListToString(times))
                        .setContentIntent(pendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under NOTIFICATION_ID replaces the foreground notification's content in place.
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

        if(mGoogleApiClient.isConnected()) {
            // The data item always uses the same path, so each update overwrites the last one. It
            // also carries the phone's default language code.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create("/ongoingnotification");
            putDataMapRequest.getDataMap().putString("route_number", routeNr);
            putDataMapRequest.getDataMap().putString("route_name", routeName);
            putDataMapRequest.getDataMap().putString("trans_type", transType);
            putDataMapRequest.getDataMap().putStringArrayList("times_list", times);
            putDataMapRequest.getDataMap().putString("locale", Locale.getDefault().getLanguage());
            putDataMapRequest.getDataMap().putInt("notification_id", id);
            PutDataRequest request = putDataMapRequest.asPutDataRequest();
            PendingResult<DataApi.DataItemResult> pendingResult =
                    Wearable.DataApi.putDataItem(mGoogleApiClient, request);
            // The put result is ignored; a failed put is neither logged nor retried.
            pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>() {
                @Override
                public void onResult(DataApi.DataItemResult dataItemResult) {
                }
            });
        }
    }

    private void dismissNotification(final boolean hasOnNotifications) {
        if (mGoogleApiClient.isConnected()) {
            // Finding nodes and sending messages use blocking await calls, run on the AsyncTask's
            // background thread. Each connected node gets a "/dismissnotification" message with no
            // payload.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... args) {
                    NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
                    // If the node lookup returns null, nothing happens: the idle notification is
                    // not restored and the service does not stop in this pass.
                    if (nodes != null) {
                        for (Node node : nodes.getNodes()) {
                            MessageApi.SendMessageResult result = Wearable.MessageApi.sendMessage(mGoogleApiClient,
                                    node.getId(), "/dismissnotification", null).await();
                            // A failed send is only logged; the other nodes are still tried, and
                            // the idle notification is restored either way.
                            if (!result.getStatus().isSuccess()) {
                                Log.e(L_TAG, "ERROR: failed to send Message: " + result.getStatus());
                            }
                        }

                        // Calling startForeground again with the stored idle notification swaps
                        // out the departure content under the same id.
                        startForeground(NOTIFICATION_ID, mNotification);

                        // stopSelf leads to onDestroy, which clears running and ends the poll
                        // loop.
                        if (!hasOnNotifications) {
                            DepartureUpdateService.this.stopSelf();
                        }
                    }

                    return null;
                }
            }.execute();
        } else {
            // With no wearable connection, the idle notification comes back straight away on the
            // calling thread.
            startForeground(NOTIFICATION_ID, mNotification);

            if (!hasOnNotifications) {
                DepartureUpdateService.this.stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        if(mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.disconnect();
        }
        // Clearing the flag lets the poll thread leave after its current pass, which may still be
        // in its ten-second wait.
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start requests.
        return null;
    }


    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private String timesListToString(ArrayList<String> times) {
        // The first time is left out because the title shows it. For example, [a, b, c] gives ",
        // b, c", and a single time gives an empty string.
        String ret = "";
        if (times.size() > 0) {
            for (int i=1; i<times.size(); i++) {
                ret += ", " + times.get(i);
            }
        }
        return ret;
    }
}
