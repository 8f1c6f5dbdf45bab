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
    private static PowerManager.WakeLock wakeLock = null;
    private static String receiverClassName = null;
    private final String sender;

    /**
     * The wake lock is created once and shared, then held until onHandleIntent releases it, so the
     * device stays awake while the service starts.
     */
    static void startWithWakeLock(Context context, Intent intent) {
        if(wakeLock == null) {
            PowerManager powermanager = (PowerManager)context.getSystemService("power");
            wakeLock = powermanager.newWakeLock(1, C2dmAbstractReceiver.class.getName());
        }
        wakeLock.acquire();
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

    public abstract void onRegistered(Context context, String s);

    public abstract void onUnregistered();

    public abstract void onError(String s);

    @Override
    public final void onHandleIntent(Intent intent) {
        Context context;
        try {
            context = getApplicationContext();
            if(intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
                String s = intent.getStringExtra("registration_id");
                String s1 = intent.getStringExtra("error");
                String s2 = intent.getStringExtra("unregistered");
                if(Log.isLoggable("C2DM", 3))
                    Log.d("C2DM", (new StringBuilder()).append("registrationId = ").append(s).append(", error = ").append(s1).append(", unregistered = ").append(s2).toString());
                boolean flag = false;
                // The unregistered extra is checked first, so it wins over an error sent in the
                // same intent.
                if(s2 != null) {
                    C2dmRegistrar.clearRegistration(context);
                    onUnregistered();
                } else
                if(s1 != null) {
                    Log.e("C2DM", (new StringBuilder()).append("Registration error ").append(s1).toString());
                    C2dmRegistrar.clearRegistration(context);
                    onError(s1);
                    // Only SERVICE_NOT_AVAILABLE schedules a retry; other errors just clear the
                    // registration.
                    if("SERVICE_NOT_AVAILABLE".equals(s1)) {
                        SharedPreferences sharedpreferences = context.getSharedPreferences("com.google.android.c2dm", 0);
                        long l = sharedpreferences.getLong("backoff", 3000L);
                        Log.d("C2DM", (new StringBuilder()).append("Scheduling registration retry with backoff = ").append(l).toString());
                        Intent intent1 = new Intent("me.dalnoro.android.c2dm.intent.RETRY");
                        android.app.PendingIntent pendingintent = PendingIntent.getBroadcast(context, 0, intent1, 0);
                        AlarmManager alarmmanager = (AlarmManager)context.getSystemService("alarm");
                        // The alarm fires the stored backoff from now in elapsed realtime,
                        // starting from 3000 ms by default.
                        alarmmanager.set(3, SystemClock.elapsedRealtime() + l, pendingintent);
                        // Double the backoff for the next retry, capped at 45 seconds.
                        long l1 = 2L * l;
                        // From 3000 ms the stored backoff grows 6000, 12000, 24000, then stays at
                        // 45000.
                        long l2 = l1 <= 45000L ? l1 : 45000L;
                        android.content.SharedPreferences.Editor editor = context.getSharedPreferences("com.google.android.c2dm", 0).edit();
                        editor.putLong("backoff", l2);
                        editor.commit();
                        flag = true;
                    }
                } else {
                    android.content.SharedPreferences.Editor editor1 = context.getSharedPreferences("com.google.android.c2dm", 0).edit();
                    editor1.putString("me.dalnoro.c2dm_device_token", s);
                    editor1.commit();
                    onRegistered(context, s);
                }
                // Registration is finished unless a retry was scheduled, so a pending retry keeps
                // it open.
                if(!flag)
                    C2dmRegistrar.finishRegistration();
            } else
            if(intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE"))
                onMessage(intent);
            else
            if(intent.getAction().equals("me.dalnoro.android.c2dm.intent.RETRY")) {
                C2dmRegistrar.retryRegistration(context, sender);
            }
        } finally {
            try {
                // The wake lock may be null if this service was started without startWithWakeLock.
                wakeLock.release();
            } catch(NullPointerException nullpointerexception) { }
        }
    }
}
