/*
 * Drives the onboarding screens under Robolectric with its own stack of ActivityControllers:
 * launch pauses the screen below and pushes a new one, follow opens whatever the top screen last
 * started, and finished pops a finishing screen and hands its result down. Each test starts from a
 * cleared NetworkManager singleton and NetworkingActivity.current, and from a StubServer on the
 * port named by api_base_url, so the screens' requests reach it. Helpers find views by their shown
 * text, fill EditText fields in layout order, tap the navigation bar's right button and read the
 * latest dialog's title. waitFor idles the main looper between short sleeps until a condition
 * holds, so results posted back to the main thread get handled.
 */
package me.dalnoro.ui;

import static org.junit.Assert.*;
import static me.dalnoro.controller.ServerTestCase.finishRequests;
import static me.dalnoro.controller.ServerTestCase.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.dalnoro.R;
import me.dalnoro.controller.DalnoroApplication;
import me.dalnoro.controller.NetworkManager;
import me.dalnoro.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start and account jobs, driven through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    StubServer server;
    /**
     * Head of the deque is the top screen: push, peek and pop all work at the head, so
     * peek().get() is the activity the user would see.
     */
    final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    final DalnoroApplication app = (DalnoroApplication) RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reflection nulls NetworkManager's static instance so a singleton built in an earlier
        // test is not reused by this one.
        java.lang.reflect.Field f = NetworkManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        NetworkingActivity.current = null;
        // The port comes from the configured API URL, so the app's requests land on this server; a
        // URL without an explicit port gives -1 from getPort.
        server = new StubServer().start(Uri.parse(app.getString(R.string.api_base_url)).getPort());
    }

    @After
    public void tearDown() {
        finishRequests();
        server.stop();
    }

    // ---------------------------------------------------------------- navigation as a phone does it

    Activity top() { return stack.peek().get(); }

    <T extends Activity> T launch(Class<T> c, Intent i) {
        // The screen below is paused before the new one is set up, following Android's lifecycle
        // order.
        if (!stack.isEmpty()) stack.peek().pause();
        // setup() takes the new activity through create, start and resume, so it is live when
        // pushed.
        ActivityController<T> ac = Robolectric.buildActivity(c, i).setup();
        stack.push(ac);
        return ac.get();
    }

    /** Opens the screen the top one just started. */
    <T extends Activity> T follow(Class<T> c) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // screen can be followed only once; with none started, i is null and the next line throws.
        Intent i = shadowOf(top()).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        Activity parent = top();
        T a = launch(c, i);
        // Setting the calling activity makes the new screen behave as if opened with
        // startActivityForResult, so its result can later go back to parent.
        shadowOf(a).setCallingActivity(parent.getComponentName());
        return a;
    }

    /** The top screen finished: hands its result to the one below, which resumes. */
    void finished() {
        // The popped screen must have called finish() itself; the assertion catches a screen that
        // ended without doing so.
        ActivityController<? extends Activity> done = stack.pop();
        assertTrue(done.get().isFinishing());
        ShadowActivity s = shadowOf(done.get());
        done.pause();
        if (!stack.isEmpty()) {
            // receiveResult pairs the finished screen's intent with the request that started it
            // and delivers result code and data to the screen below.
            shadowOf(top()).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
            stack.peek().resume();
        }
        // The finished screen is stopped and destroyed only after the one below has resumed, again
        // following Android's order.
        done.stop().destroy();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps, about ten seconds plus idle time; on timeout the
     * message names the top screen and the latest dialog.
     */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out on " + top() + ", dialog " + ShadowDialog.getLatestDialog());
    }

    /**
     * Depth-first search returning the first view in child order whose text equals the string;
     * contentEquals compares the CharSequence, so styled text also matches.
     */
    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * The text often sits in a label inside a clickable row, so the search climbs parents to the
     * nearest view with a click listener; a missing text or no clickable ancestor throws
     * NullPointerException.
     */
    void click(int text) {
        View v = find(top().getWindow().getDecorView(), top().getString(text));
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
    }

    /**
     * Values go to the screen's EditText fields in layout order; fewer values leave later fields
     * as they were, so type("secreT") changes only the first field, while more values than fields
     * throws IndexOutOfBoundsException.
     */
    void type(String... values) {
        List<EditText> fields = new ArrayList<>();
        collect(((AbstractHudTableViewActivity) top()).tableView, fields);
        for (int i = 0; i < values.length; i++) fields.get(i).setText(values[i]);
    }

    /**
     * Does not descend into an EditText, and anything that is neither EditText nor ViewGroup is
     * ignored.
     */
    static void collect(View v, List<EditText> out) {
        if (v instanceof EditText) out.add((EditText) v);
        else if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    View saveButton() { return ((AbstractHudTableViewActivity) top()).navigationBar.getRightButton(); }

    /**
     * Asserting the button is enabled first keeps a test from passing by tapping a disabled save.
     */
    void save() throws InterruptedException {
        assertTrue(saveButton().isEnabled());
        tap(saveButton());
    }

    String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Yields null when no dialog was shown, the latest one is dismissed, or it has no
        // dialog_title view.
        View title = d != null && d.isShowing() ? d.findViewById(R.id.dialog_title) : null;
        return title == null ? null : ((TextView) title).getText().toString();
    }

    SharedPreferences prefs() { return PreferenceManager.getDefaultSharedPreferences(app); }

    Intent home() { return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER); }

    /** Home → Welcome → New account → Next → Sign up; ends back on Welcome. */
    void createAccount(String email) throws InterruptedException {
        launch(HomeActivity.class, home());
        follow(WelcomeActivity.class);
        click(R.string.create_new_dalnoro_account);
        follow(CreateAccountActivity.class);
        assertFalse(saveButton().isEnabled());
        type("Ann", "Lee", email, "abc");
        assertFalse(saveButton().isEnabled()); // password too short
        type("Ann", "Lee", email, "secret");
        save();
        follow(CreateAccountNextActivity.class);
        type("secreT");
        assertFalse(saveButton().isEnabled());
        type("secret");
        save();
        // Finishing of the second account screen marks the end of sign-up; the two pops then
        // remove it and the first account screen, leaving Welcome.
        waitFor(() -> top().isFinishing());
        finished();
        finished();
        assertTrue(top() instanceof WelcomeActivity);
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void startWithoutAccountOpensWelcome() {
        launch(HomeActivity.class, home());
        follow(WelcomeActivity.class);
        // Welcome is recognised by its sign-in option being on screen.
        assertNotNull(find(top().getWindow().getDecorView(), top().getString(R.string.sign_in_existing_account)));
    }

    @Test
    public void startWithStoredAccountOpensList() {
        String id = server.createVerifiedAccount("kim@mail.test", "pw1234", "Kim", "Ray");
        // With credentials already stored, Home forwards straight to the list without the sign-in
        // flag and finishes itself, so no follow is needed.
        prefs().edit().putString("username", "kim@mail.test").putString("password", "pw1234").putString("accountId", id).commit();
        launch(HomeActivity.class, home());
        Intent next = shadowOf(top()).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("me.dalnoro.ui.conversation_list_activity.loading_from_sign_in"));
        assertTrue(top().isFinishing());
    }

    @Test
    public void expiredBetaOpensBetaExpired() throws Exception {
        // The package's version name is replaced and the application's cached copy cleared, so the
        // app reads the new value on launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0b3";
        // Clearing the cached field is needed because the application has already read the version
        // name before this test.
        java.lang.reflect.Field cached = DalnoroApplication.class.getDeclaredField("versionName");
        cached.setAccessible(true);
        cached.set(app, null);
        launch(HomeActivity.class, home());
        follow(BetaExpiredActivity.class);
        assertNotNull(find(top().getWindow().getDecorView(), top().getString(R.string.beta_expired)));
    }

    @Test
    public void createAccountShowsActivation() throws Exception {
        createAccount("ann@mail.test");
        assertNotNull(server.activationCode("ann@mail.test"));
        assertNotNull(find(top().getWindow().getDecorView(), top().getString(R.string.enter_activation_code)));
    }

    @Test
    public void verifyWithCodeSignsInAndOpensList() throws Exception {
        createAccount("ann@mail.test");
        click(R.string.enter_activation_code);
        follow(VerifyAccountActivity.class);
        // A wrong code leaves the screen open with the wrong_code dialog, which is dismissed
        // before the right code is typed into the same field.
        type("wrong");
        save();
        waitFor(() -> top().getString(R.string.wrong_code).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().dismiss();
        type(server.activationCode("ann@mail.test"));
        save();
        waitFor(() -> top().isFinishing());
        // Verify then Welcome finish, leaving Home, which has started the list with the sign-in
        // flag set.
        finished();
        finished();
        Intent list = shadowOf(top()).getNextStartedActivity();
        assertEquals(ConversationListActivity.class.getName(), list.getComponent().getClassName());
        assertTrue(list.getBooleanExtra("me.dalnoro.ui.conversation_list_activity.loading_from_sign_in", false));
        assertEquals("ann@mail.test", app.getAccount().getUserId());
    }

    @Test
    public void verifyThroughLinkOpensHome() throws Exception {
        createAccount("ann@mail.test");
        Uri link = Uri.parse("https://messenger.example/activation/ann/" + server.activationCode("ann@mail.test"));
        // The link handler finishes at once; the Welcome intent it started is replayed as a fresh
        // launch after popping the handler without passing a result.
        launch(UrlHandlerActivity.class, new Intent(Intent.ACTION_VIEW, link));
        assertTrue(top().isFinishing());
        Intent welcome = shadowOf(top()).getNextStartedActivity();
        stack.pop().pause().stop().destroy();
        launch(WelcomeActivity.class, welcome);
        follow(VerifyAccountActivity.class);
        waitFor(() -> top().isFinishing());
        finished();
        // Once Verify hands back to the fresh Welcome, Welcome starts Home, which forwards to the
        // list.
        follow(HomeActivity.class);
        ConversationListActivity list = follow(ConversationListActivity.class);
        assertNotNull(app.getAccount());
        assertFalse(list.isFinishing());
    }

    @Test
    public void serverErrorAndNetworkFailureShowDialogs() throws Exception {
        server.createVerifiedAccount("kim@mail.test", "pw1234", "Kim", "Ray");
        // Requests to the reset path fail on the server, giving the server_error dialog; stopping
        // the server then gives network_error for the second save.
        server.failPath = "/password/reset";
        launch(ForgotPasswordActivity.class, new Intent());
        type("kim@mail.test");
        save();
        waitFor(() -> top().getString(R.string.server_error).equals(dialogTitle()));
        ShadowDialog.getLatestDialog().dismiss();
        server.stop();
        save();
        waitFor(() -> top().getString(R.string.network_error).equals(dialogTitle()));
        assertFalse(top().isFinishing());
        // Neither attempt reached the server, so no reset code was recorded and the screen stays
        // open.
        assertNull(server.resetCode("kim@mail.test"));
    }

    @Test
    public void resendActivationShowsConfirmation() throws Exception {
        createAccount("ann@mail.test");
        click(R.string.resent_activation_email);
        waitFor(() -> top().getString(R.string.email_resent).equals(dialogTitle()));
    }

    @Test
    public void signInWithWrongThenRightPassword() throws Exception {
        String id = server.createVerifiedAccount("kim@mail.test", "pw1234", "Kim", "Ray");
        launch(HomeActivity.class, home());
        follow(WelcomeActivity.class);
        click(R.string.sign_in_existing_account);
        follow(SignInActivity.class);
        type("kim@mail.test");
        // With only the email filled in, save stays disabled until a password is also typed.
        assertFalse(saveButton().isEnabled());
        type("kim@mail.test", "nope");
        save();
        waitFor(() -> top().getString(R.string.authentication_error).equals(dialogTitle()));
        assertNull(app.getAccount());
        ShadowDialog.getLatestDialog().dismiss();
        type("kim@mail.test", "pw1234");
        save();
        waitFor(() -> top().isFinishing());
        // Sign-in and Welcome finish in turn; Home then starts the list, and the credentials have
        // been written to the default preferences.
        finished();
        finished();
        assertEquals(ConversationListActivity.class.getName(),
                shadowOf(top()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("kim@mail.test", prefs().getString("username", null));
        assertEquals(id, prefs().getString("accountId", null));
    }

    @Test
    public void signedInAccountStaysAfterARestart() throws Exception {
        server.createVerifiedAccount("bo@mail.test", "pw1234", "Bo", "Ray");
        server.createVerifiedAccount("kim@mail.test", "pw1234", "Kim", "Ray");
        // A delivered message gives the signed-in account one conversation to find after the
        // restart.
        server.deliver("bo@mail.test", "mailto", "kim@mail.test", "Kept");
        launch(HomeActivity.class, home());
        follow(WelcomeActivity.class);
        click(R.string.sign_in_existing_account);
        follow(SignInActivity.class);
        type("kim@mail.test", "pw1234");
        save();
        // Waiting for the sign-in screen to finish means sign-in completed before the server is
        // taken away.
        waitFor(() -> top().isFinishing());
        // A new process: nothing in memory and no server; the prefs and the database stay.
        server.stop();
        // Clearing the in-memory account makes Home rebuild it from preferences, as in a fresh
        // process.
        java.lang.reflect.Field account = DalnoroApplication.class.getDeclaredField("account");
        account.setAccessible(true);
        account.set(app, null);
        launch(HomeActivity.class, home());
        ConversationListActivity list = follow(ConversationListActivity.class);
        // The server is down, so the first conversation's title can only come from what was stored
        // during the earlier sign-in.
        assertEquals("Kept", ((me.dalnoro.contact.Conversation) list.adapter.getItem(0)).getLatestTitle());
    }

    @Test
    public void forgotPasswordSendsReset() throws Exception {
        server.createVerifiedAccount("kim@mail.test", "pw1234", "Kim", "Ray");
        launch(HomeActivity.class, home());
        follow(WelcomeActivity.class);
        click(R.string.sign_in_existing_account);
        follow(SignInActivity.class);
        click(R.string.forgot_password);
        follow(ForgotPasswordActivity.class);
        type("kim@mail.test");
        save();
        // The reset screen finishes on success; its result makes the sign-in screen show the
        // password_reset_sent dialog, read after the pop.
        waitFor(() -> top().isFinishing());
        finished();
        assertNotNull(server.resetCode("kim@mail.test"));
        assertEquals(top().getString(R.string.password_reset_sent), dialogTitle());
    }
}
