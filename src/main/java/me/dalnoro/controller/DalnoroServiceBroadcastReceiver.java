/*
 * Shows a long toast with a fixed greeting whenever any broadcast reaches this receiver.
 */
package me.dalnoro.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class DalnoroServiceBroadcastReceiver extends BroadcastReceiver {
    public DalnoroServiceBroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Toast.makeText(context, "Hello from DalnoroServiceBroadcastReceiver!", Toast.LENGTH_LONG).show();
    }
}
