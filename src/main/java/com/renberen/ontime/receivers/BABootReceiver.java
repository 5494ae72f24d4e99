/*
 * When the broadcast arrives, the saved notifications are read back into the shared in-memory
 * store before the services start, so the services find the list already loaded.
 */
package com.renberen.ontime.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renberen.ontime.models.BAStorageModel;
import com.renberen.ontime.util.Helper;

public class BABootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent i) {
        BAStorageModel.getSharedInstance().storeNotifications(Helper.restoreNotifications(context));
        Helper.startServices(context);
    }
}
