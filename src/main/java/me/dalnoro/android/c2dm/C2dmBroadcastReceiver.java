/*
 * Forwards each received C2DM broadcast to startWithWakeLock, which holds a wake lock and starts
 * the service, then reports RESULT_OK.
 */
package me.dalnoro.android.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2dmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        C2dmAbstractReceiver.startWithWakeLock(context, intent);
        setResult(Activity.RESULT_OK, null, null);
    }

}
