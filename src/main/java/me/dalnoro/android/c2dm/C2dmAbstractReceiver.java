/*
 * Handles C2DM registration replies, incoming messages and retry alarms on the IntentService
 * worker thread, each under a shared partial wake lock. startWithWakeLock acquires the lock and
 * starts the service with the forwarded intent, and onHandleIntent dispatches on the intent action
 * and releases the lock in its finally block. A registration reply clears the stored registration
 * when it reports unregistered or an error, or stores the token otherwise. A SERVICE_NOT_AVAILABLE
 * error schedules a RETRY broadcast, with a backoff kept in shared preferences. Subclasses supply
 * the message and registration callbacks.
 */
package me.dalnoro.android.c2dm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

public abstract class C2dmAbstractReceiver extends IntentService {
    /**
     * Created on the first startWithWakeLock call and shared by all instances; wake locks are
     * reference counted by default, so each acquire there needs the matching release in
     * onHandleIntent.
     */
    private static PowerManager.WakeLock wakeLock = null;
    private static String receiverClassName = null;
    /**
     * Passed to IntentService as the worker thread name and reused as the sender when a
     * registration retry runs.
     */
    private final String sender;

    /**
     * Must run before the service handles the intent, so the device stays awake from the broadcast
     * until onHandleIntent finishes.
     */
    static void startWithWakeLock(Context context, Intent intent) {
        if(wakeLock == null) {
            PowerManager powermanager = (PowerManager)context.getSystemService("power");
            wakeLock = powermanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, C2dmAbstractReceiver.class.getName());
        }
        wakeLock.acquire();
        // Retargets the same intent, with its action and extras, at a fixed service class name.
        intent.setClassName(context, "me.dalnoro.controller.C2dmReceiver");
        context.startService(intent);
    }

    /**
     * receiverClassName is static, so each new instance overwrites it for all.
     */
    public C2dmAbstractReceiver(String sender, String className) {
        super(sender);
        this.sender = sender;
        receiverClassName = className;
    }

    protected abstract void onMessage(Intent intent);

    public abstract void onRegistered(Context context, String registrationId);

    public abstract void onUnregistered();

    public abstract void onError(String errorId);

    /**
     * IntentService runs this on one worker thread, one intent at a time, so the callbacks below
     * never run concurrently with each other.
     */
    @Override
    public final void onHandleIntent(Intent intent) {
        Context context;
        try {
            context = getApplicationContext();
            if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
                String registrationId = intent.getStringExtra("registration_id");
                String error = intent.getStringExtra("error");
                String unregistered = intent.getStringExtra("unregistered");
                if(Log.isLoggable("C2DM", Log.DEBUG))
                    Log.d("C2DM", (new StringBuilder()).append("registrationId = ").append(registrationId).append(", error = ").append(error).append(", unregistered = ").append(unregistered).toString());
                // Stays false unless a retry alarm was set; a scheduled retry leaves the
                // registration open instead of finishing it.
                boolean retryScheduled = false;
                // An unregistered extra wins over an error, and a reply with neither counts as
                // success, with whatever registration_id it carries.
                if(unregistered != null) {
                    C2dmRegistrar.clearRegistration(context);
                    onUnregistered();
                } else
                if(error != null) {
                    Log.e("C2DM", (new StringBuilder()).append("Registration error ").append(error).toString());
                    C2dmRegistrar.clearRegistration(context);
                    onError(error);
                    if("SERVICE_NOT_AVAILABLE".equals(error)) {
                        SharedPreferences sharedpreferences = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE);
                        // Example: the first failure waits 3000 ms and stores 6000; later failures
                        // wait 6000, 12000 and 24000, then 45000, since 48000 is capped, and every
                        // wait after that is 45000.
                        long backoff = sharedpreferences.getLong("backoff", 3000L);
                        Log.d("C2DM", (new StringBuilder()).append("Scheduling registration retry with backoff = ").append(backoff).toString());
                        Intent retryIntent = new Intent("me.dalnoro.android.c2dm.intent.RETRY");
                        // Request code 0 and no flags give the same PendingIntent for every retry,
                        // so setting the alarm again replaces the pending one.
                        android.app.PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, retryIntent, 0);
                        AlarmManager alarmmanager = (AlarmManager)context.getSystemService("alarm");
                        // The alarm fires the stored backoff from now in elapsed realtime,
                        // starting from 3000 ms by default.
                        alarmmanager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + backoff, pendingintent);
                        // Double the backoff for the next retry, capped at 45 seconds.
                        long doubledBackoff = 2L * backoff;
                        long nextBackoff = doubledBackoff <= 45000L ? doubledBackoff : 45000L;
                        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit();
                        editor.putLong("backoff", nextBackoff);
                        editor.commit();
                        retryScheduled = true;
                    }
                } else {
                    android.content.SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", Context.MODE_PRIVATE).edit();
                    editor.putString("me.dalnoro.c2dm_device_token", registrationId);
                    editor.commit();
                    onRegistered(context, registrationId);
                }
                // Runs after unregister, any other error and success alike.
                if(!retryScheduled)
                    C2dmRegistrar.finishRegistration();
            } else
            if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
                onMessage(intent);
            else
            if(intent.getAction().equals("me.dalnoro.android.c2dm.intent.RETRY")) {
                C2dmRegistrar.retryRegistration(context, sender);
            }
        } finally {
            // The release runs even when a callback throws; the NullPointerException is caught
            // when the service gets an intent before any wake lock was created.
            try {
                wakeLock.release();
            } catch(NullPointerException nullpointerexception) { }
        }
    }
}
