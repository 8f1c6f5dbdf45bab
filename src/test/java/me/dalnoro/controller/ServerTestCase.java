package me.dalnoro.controller;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import me.dalnoro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Ann is signed in (as the app keeps her in its prefs); Bob is another user of the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {
    protected static final String ANN = "ann@example.com", BOB = "bob@example.com", PW = "secret";
    /**
     * JUnit makes a new instance for each test, so each test gets its own server.
     */
    protected final StubServer server = new StubServer();
    protected DalnoroApplication app;
    protected DalnoroManager account;

    @Before
    public void signIn() throws Exception {
        // The port is fixed. Tests that stop the server start it again on 8765.
        server.start(8765);
        server.createVerifiedAccount(BOB, PW, "Bob", "Ray");
        String id = server.createVerifiedAccount(ANN, PW, "Ann", "Lee");
        app = (DalnoroApplication) RuntimeEnvironment.getApplication();
        // These are saved with commit, which returns only once the values are stored, so
        // getAccount below reads Ann's sign-in. "created" is the server's ISO-8601 time, converted
        // to epoch milliseconds.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("username", ANN)
                .putString("password", PW).putString("accountId", id)
                .putLong("created", Instant.parse((String) ((Map) server.account(ANN).get("account")).get("created")).toEpochMilli()).commit();
        account = app.getAccount();
    }

    @After
    public void stopServer() throws Exception {
        // This runs before server.stop so that late requests still meet a running server.
        finishRequests();
        server.stop();
        // These static instance fields outlive the test. Clearing them keeps the next test away
        // from this test's application and network manager.
        for (Class<?> c : new Class<?>[] {DalnoroApplication.class, NetworkManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Lets the HTTP task finish and the main looper deliver its broadcast. */
    public static void await(BooleanSupplier done) {
        // At most 300 rounds with a 10 ms sleep each, about three seconds plus looper work, before
        // the final assert fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            // Runs what background work has posted to the main thread, such as broadcasts.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Lets every request still in flight answer now: one that answers after the test would run in
     * the next test's start-up, against an app that is gone.
     */
    public static void finishRequests() {
        Executor tasks = AsyncTask.SERIAL_EXECUTOR;
        await(() -> {
            synchronized (tasks) {
                // A non-null mActive is a task that is running now. The executor's own methods
                // lock on it, so the field is read under the same lock.
                if (ReflectionHelpers.getField(tasks, "mActive") != null) return false;
            }
            // The answer's broadcast must also have been handled before the test moves on.
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Taps a view as a finger would: only one that is shown and laid out with a size. */
    public static void tap(android.view.View v) {
        // Pending layout runs first, so the size check sees current bounds.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(v + " is not shown", v.isShown() && v.getWidth() > 0 && v.getHeight() > 0);
        v.performClick();
    }

    protected void sync() {
        int known = account.getMessages().size();
        NetworkManager.getInstance().syncAccount();
        // Waits for the count to grow. Call this only when the server holds a new message, or
        // await fails.
        await(() -> account.getMessages().size() > known);
    }

    protected List<Map<String, Object>> serverBox(String email, String box) {
        return (List<Map<String, Object>>) ((Map<String, Object>) server.account(email).get(box)).get("message");
    }

    protected MessageStore store() {
        return new MessageStore(app, account.getAccount());
    }

    /** Records what the app's network receiver hands to a callback. */
    public static class Recorder extends BaseCallback {
        /**
         * Stays null until a callback has fired. onSuccess records 200, and onError records the
         * code without a body.
         */
        public Integer status;
        public String body;
        public boolean failed;

        @Override public void onSuccess(android.content.Context c, String result) { status = 200; body = result; }
        @Override public void onError(android.content.Context c, int code, String result) { status = code; }
        @Override public void showNetworkFailure(android.content.Context c) { failed = true; }
    }
}
