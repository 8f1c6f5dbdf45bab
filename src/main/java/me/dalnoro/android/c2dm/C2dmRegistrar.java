package me.dalnoro.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the push registration: the device token and whether the server knows it.
 */
public final class C2dmRegistrar {
    private static final String PREFS = "com.google.android.c2dm";
    private static final String TOKEN = "me.dalnoro.c2dm_device_token";
    private static final String SERVER_REGISTERED = "me.dalnoro.c2dm_server_registration_complete";

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(TOKEN, "");
    }

    public static void register(Context context, String sender) {
        Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
        intent.setPackage("com.google.android.gsf");
        intent.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
        intent.putExtra("sender", sender);
        context.startService(intent);
    }

    public static void retryRegistration(Context context, String sender) {
        register(context, sender);
    }

    public static void finishRegistration() {
    }

    public static void clearRegistration(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove(TOKEN).putBoolean(SERVER_REGISTERED, false).commit();
    }

    public static void setRegistered(Context context, boolean registered) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(SERVER_REGISTERED, registered).commit();
    }

    public static void setEnabled(Context context, boolean enabled) {
        setRegistered(context, enabled);
    }
}
