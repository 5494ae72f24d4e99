/*
 * Restarts the services whenever the broadcast arrives, then sends the local
 * "notificationsChanged" broadcast so that in-process receivers for that action learn the
 * notifications may have changed.
 */
package com.renberen.ontime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.renberen.ontime.util.Helper;

public class BATimeChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        Helper.restartServices(context);

        Intent intent = new Intent("notificationsChanged");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
