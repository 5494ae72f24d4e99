/*
 * Handles messages from a paired wearable. One message path switches every stored notification
 * off. The other dismisses a single notification whose id comes as a little-endian int in the
 * message payload. Both paths change the shared store's models in place, save the whole list,
 * start the departure service again and send the local "notificationsChanged" broadcast so that
 * in-process listeners see the change. Messages on any other path are ignored.
 */
package com.renberen.ontime.services;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renberen.ontime.models.BANotificationModel;
import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.util.Helper;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BAWearableListenerService extends WearableListenerService {

    private static final String L_TAG = "BA_WEARABLE_LISTENER_SERVICE";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        if (messageEvent.getPath().equals("/clearnotification")) {
            turnOffAll();
        } else if (messageEvent.getPath().equals("/clearcurrentnotification")) {
            // Only the first four payload bytes are read, low byte first, so bytes 07 00 00 00
            // give id 7. A payload shorter than four bytes makes ByteBuffer throw.
            turnOffCurrent(ByteBuffer.wrap(messageEvent.getData()).order(ByteOrder.LITTLE_ENDIAN).getInt());
        }
    }

    private void turnOffAll() {
        List<BANotificationModel> notifications = BAStorageModel.getSharedInstance().getNotifications();

        for (BANotificationModel model: notifications) {
            model.setOn(false);
        }

        Helper.storeNotifications(this, BAStorageModel.getSharedInstance().getNotifications());
        Helper.startDepartureService(this);

        Intent i = new Intent("notificationsChanged");
        sendLocalBroadcast(i);
    }

    private void turnOffCurrent(int notificationId) {
        BANotificationModel model = BAStorageModel.getSharedInstance().getNotificationById(notificationId);

        // An unknown id, or a notification that fails Helper.isValidNotification, is left as it
        // is. The list is still saved, the service restarted and the broadcast sent below.
        if (model != null && Helper.isValidNotification(model)) {
            if (!model.isRepeating()) {
                model.setOn(false);
            } else {
                // A repeating notification stays on. It instead gets a temporary-dismissal string
                // for a time 16 hours from now, written as English text in the pattern above.
                SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy", Locale.ENGLISH);
                Calendar dm = Calendar.getInstance();
                dm.add(Calendar.HOUR, 16);
                model.setTempDismiss(formatter.format(dm.getTime()));
            }
        }

        Helper.storeNotifications(this, BAStorageModel.getSharedInstance().getNotifications());
        Helper.startDepartureService(this);

        Intent i = new Intent("notificationsChanged");
        sendLocalBroadcast(i);
    }

    private void sendLocalBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
