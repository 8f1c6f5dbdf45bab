/*
 * Feeds C2DM intents to the app's receiver as broadcasts and runs the IntentService it starts by
 * hand. This covers notification text from a push payload, the starred and hidden settings,
 * syncing when the app is in the foreground, and registration. It checks that the registration
 * token reaches the server and that an unavailable service schedules a retry alarm.
 */
package me.dalnoro.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push receipt through C2dmReceiver, as the C2DM service would start it. */
public class PushTest extends ServerTestCase {
    NotificationManager nm;

    @Before
    public void inTheBackground() {
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An empty process list makes the app look as if it is in the background.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>());
    }

    /** As C2DM does: a broadcast to the app's receiver, which starts the service with its wake lock. */
    void deliver(Intent intent) {
        shadowOf(app).clearStartedServices();
        // The idle main looper lets the receiver run and start the service.
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The started service is built with the started intent and its handler is run
        // synchronously.
        Robolectric.buildIntentService(C2dmReceiver.class, started).create().get().onHandleIntent(started);
    }

    void receive(String payload) {
        deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", payload));
    }

    /**
     * Reads an extra from notification 1, the id the push notice uses.
     */
    CharSequence shown(String key) {
        return shadowOf(nm).getNotification(1).extras.getCharSequence(key);
    }

    /**
     * An image/jpeg attachment makes the text end with "(photo attached)", and a badge of 2 makes
     * the title.
     */
    static final String MESSAGE = "{\"m\":\"1\",\"text\":\"hi\",\"attached\":[\"image/jpeg\"],"
            + "\"from\":{\"name\":\"Bob\",\"phone\":\"+15551234567\"},\"aps\":{\"badge\":\"2\"}}";

    @Test
    public void inTheBackgroundAPushShowsANotificationThatHonoursTheHideSettings() {
        receive(MESSAGE);
        assertEquals("Bob <+15551234567>: hi (photo attached)", shown(Notification.EXTRA_TEXT).toString());
        assertEquals("2 new Dalnoro messages", shown(Notification.EXTRA_TITLE).toString());

        account.getAccount().setStarred(true);
        account.getAccount().setHidden(true);
        receive(MESSAGE);
        // Starred and hidden together leave only the sender's name followed by ": " in the text.
        assertEquals("Bob: ", shown(Notification.EXTRA_TEXT).toString());

        nm.cancelAll();
        receive("{\"refresh\":\"1\"}");
        // A refresh-only payload shows no notification.
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void inTheForegroundAPushSyncsTheAccount() {
        server.deliver(BOB, "mailto", ANN, "hello");
        // In the foreground, the push triggers a sync rather than showing its own text.
        app.setInForeground(true);
        receive(MESSAGE);
        await(() -> account.getMessages().size() == 1);
        // The synced message is unread and no conversation is open, so the unread notice shows it.
        assertEquals("Bob Ray: hello", shown(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void startRegistersWithC2dmAndTheTokenReachesTheServer() {
        // The REGISTER service was started when the app started, before this test ran.
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
        assertEquals("push.sender@mail.example", register.getStringExtra("sender"));
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "tok1"));
        // The preference flag is set once the server has taken the token.
        await(() -> app.getSharedPreferences("com.google.android.c2dm", 0)
                .getBoolean("me.dalnoro.c2dm_server_registration_complete", false));
        assertEquals("tok1", server.devices(ANN).values().iterator().next());
        // The stored version is not older than the app's, so the next start keeps the registration.
        assertFalse(me.dalnoro.lookup.Versions.isOlderVersion(account.getSessionToken(), app.getVersionName()));
    }

    @Test
    public void anUnavailableServiceRetriesRegistrationAfterTheBackoff() {
        deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // SERVICE_NOT_AVAILABLE schedules the retry 3000 ms after the current elapsed real time.
        assertEquals(SystemClock.elapsedRealtime() + 3000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
    }
}
