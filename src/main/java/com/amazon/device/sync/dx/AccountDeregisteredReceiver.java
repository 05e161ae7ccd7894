/*
 * Receives a broadcast and, without reading the intent, starts AccountDeregisteredReceiverService
 * so that the clearing work runs in that service.
 */
package com.amazon.device.sync.dx;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AccountDeregisteredReceiver extends BroadcastReceiver {

    public AccountDeregisteredReceiver() {}

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, AccountDeregisteredReceiverService.class);
        context.startService(service);
    }
}
