package com.dalralia.android.common.adl.ui.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the repeating alarm that NotificationService.scheduleCheck sets and asks the service to
 * check the notifications page.
 */
public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationService.requestCheck(context);
    }
}
