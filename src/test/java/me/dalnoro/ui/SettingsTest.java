package me.dalnoro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static me.dalnoro.controller.ServerTestCase.finishRequests;
import static me.dalnoro.controller.ServerTestCase.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.auth.AuthDialog;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactIndex;
import me.dalnoro.contact.ContactType;
import me.dalnoro.contact.PersonName;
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
import org.robolectric.shadows.ShadowDialog;

/** The settings jobs, driven through the screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String EMAIL = "ann@example.com";
    private StubServer server;

    @Before
    public void signIn() throws Exception {
        // Clears the static NetworkManager field named instance so the previous test's object is
        // not reused by this test.
        java.lang.reflect.Field instance = NetworkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Drops the activity reference a previous test may have left behind.
        NetworkingActivity.current = null;
        // Retries every 100 ms while another run holds port 8765. After 600 failed retries, about
        // 60 s, the BindException is rethrown. The loop ends as soon as server is set.
        for (int i = 0; server == null; i++) {
            try {
                server = new StubServer().start(8765);
            } catch (java.net.BindException busy) { // another test run holds the port
                if (i == 600) throw busy;
                Thread.sleep(100);
            }
        }
        // The account must be verified and the credentials stored, so the app starts already
        // signed in and skips the sign-up screens.
        String id = server.createVerifiedAccount(EMAIL, "secret", "Ann", "Lee");
        // commit() rather than apply() writes synchronously, so the values are there before the
        // first screen reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", EMAIL).putString("password", "secret").putString("accountId", id)
                .putString("firstName", "Ann").putString("lastName", "Lee").commit();
    }

    @After
    public void stop() {
        finishRequests();
        server.stop();
    }

    // ------------------------------------------------------------------ helpers

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with a 10 ms sleep, so roughly 5 s plus idle time. Each round runs
        // the main looper so that results posted back to the UI get handled.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen the activity just started, as the system would. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        // getNextStartedActivity removes the intent it returns, so each call sees only what was
        // started since the previous one.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given text. Buttons
     * count, being TextViews. Gives null when nothing matches.
     */
    private static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    private static TextView find(Activity a, String text) {
        return find(a.getWindow().getDecorView(), text);
    }

    /** Clicks the row or button that shows the text. */
    private static void click(View root, String text) {
        View v = find(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        tap(v);
        // Lets dialogs, started intents and posted work from the click settle before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    private static Dialog dialog() {
        // The most recently shown dialog, which need not still be showing.
        return ShadowDialog.getLatestDialog();
    }

    private static View dialogView() {
        return dialog().getWindow().getDecorView();
    }

    private void sync() throws InterruptedException {
        NetworkManager.getInstance().syncAccount();
        // An account record with items means the first sync answer has been applied.
        waitFor(() -> !account().getItems().isEmpty());
    }

    private static me.dalnoro.contact.ContactRecord account() {
        return DalnoroApplication.getInstance().getAccount().getAccount();
    }

    private Map<String, Object> serverIdentity(String handle) {
        // Handles here are as the server stores them, e.g. "+1 555 123 4567" is found as
        // "+15551234567". Returns null when absent.
        for (Object o : (List<?>) ((Map<?, ?>) server.account(EMAIL).get("account")).get("identity")) {
            Map<String, Object> i = (Map<String, Object>) o;
            if (handle.equals(i.get("handle"))) return i;
        }
        return null;
    }

    private boolean setting(String key) {
        // A missing key counts as false.
        return Boolean.TRUE.equals(((Map<?, ?>) server.account(EMAIL).get("settings")).get(key));
    }

    /** The small label left of an identity on the account screen. */
    private static String subtitle(Activity account, String identity) {
        TextView row = find(account, identity);
        // Relies on the label being the first child of the row that holds the identity text.
        return row == null ? null : ((TextView) ((ViewGroup) row.getParent()).getChildAt(0)).getText().toString();
    }

    private static WebView webView(Dialog auth) {
        // Depends on the dialog's layout: the WebView is the first child of the first child of the
        // content view.
        return (WebView) ((ViewGroup) ((ViewGroup) auth.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        SettingsActivity settings = open(SettingsActivity.class, new Intent());
        // Each row must open its screen, and that screen's navigation bar title must repeat the
        // row text.
        Object[][] rows = {{"Account", AccountActivity.class}, {"Notifications", NotificationsActivity.class},
                {"Appearance", AppearanceActivity.class}, {"Social Networking", SocialNetworkingActivity.class},
                {"About", AboutActivity.class}};
        for (Object[] row : rows) {
            click(settings, (String) row[0]);
            Activity screen = next(settings, (Class<Activity>) row[1]);
            assertEquals(row[0], ((TextView) screen.findViewById(me.dalnoro.R.id.navigation_bar_title)).getText().toString());
        }
    }

    @Test
    public void accountShowsIdentitiesAndChangesName() throws Exception {
        sync();
        AccountActivity account = open(AccountActivity.class, new Intent());
        assertNotNull(find(account, "Ann Lee"));
        assertNotNull(find(account, EMAIL));
        assertNotNull(find(account, "primary"));

        click(account, "Ann Lee");
        AccountNameActivity name = next(account, AccountNameActivity.class);
        name.firstNameField.setText("Anna");
        tap(name.navigationBar.getRightButton());
        waitFor(name::isFinishing);
        assertEquals("Anna", ((Map<?, ?>) server.account(EMAIL).get("account")).get("firstName"));
        assertEquals("Anna", PreferenceManager.getDefaultSharedPreferences(name).getString("firstName", null));
        assertNotNull(find(account, "Anna Lee"));
    }

    /**
     * The protocol extra holds the formatted type, e.g. "tel" for TEL. The save is tapped but not
     * awaited; callers wait for its outcome.
     */
    private AddIdentityActivity addIdentity(Enum type, String value) {
        Intent intent = new Intent().putExtra("me.dalnoro.ui.add_identity_activity.protocol_intent_extra",
                ContactEntry.formatType(type));
        AddIdentityActivity add = open(AddIdentityActivity.class, intent);
        add.valueField.setText(value);
        tap(add.navigationBar.getRightButton());
        return add;
    }

    @Test
    public void addEmailSendsVerificationAndRejectsBadAddress() throws Exception {
        AccountActivity account = open(AccountActivity.class, new Intent());
        click(account, "Add E-mail Address");
        assertEquals(AddIdentityActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());

        AddIdentityActivity add = addIdentity(ContactType.MAILTO, "not-an-address");
        // A malformed address is rejected with an "Oops" dialog, and the screen stays open for a
        // correction.
        waitFor(() -> dialog() != null && find(dialogView(), "Oops") != null);
        click(dialogView(), "OK");
        assertFalse(add.isFinishing());

        add.valueField.setText("ann.work@example.com"); // corrected on the same screen
        tap(add.navigationBar.getRightButton());
        waitFor(() -> find(dialogView(), "An e-mail with a verification link was sent to ann.work@example.com.") != null);
        click(dialogView(), "OK");
        assertTrue(add.isFinishing());
        // A new identity stays unverified until its link is followed.
        assertEquals(false, serverIdentity("ann.work@example.com").get("verified"));

        // The first compose afterwards still shows its second tip when the first is closed.
        ComposeActivity compose = open(ComposeActivity.class, new Intent());
        // Closes the first tip.
        click(dialogView(), "OK");
        assertNotNull(find(dialogView(), compose.getString(me.dalnoro.R.string.use_any_mobile_number)));
        assertFalse(compose.isFinishing());
    }

    @Test
    public void addPhoneShowsHelpDialog() throws Exception {
        AccountActivity account = open(AccountActivity.class, new Intent());
        click(account, "Add Phone Number");
        assertEquals("tel", shadowOf(account).getNextStartedActivity()
                .getStringExtra("me.dalnoro.ui.add_identity_activity.protocol_intent_extra"));
        AddIdentityActivity add = addIdentity(ContactType.TEL, "+1 555 123 4567");
        waitFor(() -> dialog() != null && find(dialogView(), "Help") != null);
        assertNotNull(find(dialogView(), "A text message with a verification link was sent to +1 555 123 4567."));
        click(dialogView(), "Help");
        assertEquals("https://help-portal.example/mobile/help", shadowOf(add).getNextStartedActivity().getDataString());
        assertTrue(add.isFinishing());
        // The spaced number is stored in normalized form.
        assertNotNull(serverIdentity("+15551234567"));
    }

    @Test
    public void pendingIdentityResendHelpAndDelete() throws Exception {
        addIdentity(ContactType.TEL, "+1 555 123 4567");
        waitFor(() -> serverIdentity("+15551234567") != null);
        sync();
        // An unverified identity appears among the secondary details.
        waitFor(() -> account().getSecondaryDetails().size() == 1);
        AccountActivity account = open(AccountActivity.class, new Intent());
        // Read before the resend so the wait below can detect that the code changed.
        String code = server.identityCode(EMAIL, "+15551234567");
        click(account, ((ContactEntry) account().getSecondaryDetails().iterator().next()).getFormattedValue());
        VerifyIdentityActivity verify = next(account, VerifyIdentityActivity.class);

        click(verify, "Resend Verification");
        waitFor(() -> !code.equals(server.identityCode(EMAIL, "+15551234567")));
        waitFor(() -> find(dialogView(), "Verification Sent") != null);

        click(verify, "Help");
        assertEquals("https://messenger.example/mobile/help", shadowOf(verify).getNextStartedActivity().getDataString());

        click(verify, "Delete Number");
        waitFor(verify::isFinishing);
        assertNull(serverIdentity("+15551234567"));
    }

    @Test
    public void verifiedIdentityPrimaryNotPrimaryAndDelete() throws Exception {
        addIdentity(ContactType.MAILTO, "ann.work@example.com");
        waitFor(() -> serverIdentity("ann.work@example.com") != null);
        server.confirmIdentity(EMAIL, "ann.work@example.com");
        sync();
        // Two primary details are the sign-in address plus the confirmed one.
        waitFor(() -> account().getPrimaryDetails().size() == 2);
        AccountActivity account = open(AccountActivity.class, new Intent());

        click(account, "ann.work@example.com");
        click(dialogView(), "Make Primary");
        waitFor(() -> Boolean.TRUE.equals(serverIdentity("ann.work@example.com").get("primary")));
        // The row label switches to "primary", and back to "E-mail" when it is made not primary
        // below.
        waitFor(() -> "primary".equals(subtitle(account, "ann.work@example.com")));

        click(account, "ann.work@example.com");
        click(dialogView(), "Make Not Primary");
        waitFor(() -> Boolean.FALSE.equals(serverIdentity("ann.work@example.com").get("primary")));
        waitFor(() -> "E-mail".equals(subtitle(account, "ann.work@example.com")));

        click(account, "ann.work@example.com");
        click(dialogView(), "Delete");
        waitFor(() -> serverIdentity("ann.work@example.com") == null);
        waitFor(() -> find(account, "ann.work@example.com") == null);
    }

    @Test
    public void changePasswordSendsResetLink() throws Exception {
        AccountActivity account = open(AccountActivity.class, new Intent());
        click(account, "Change Password");
        assertNotNull(find(dialogView(), "A link to set a new password will be e-mailed to " + EMAIL + "."));
        click(dialogView(), "Send");
        waitFor(() -> server.resetCode(EMAIL) != null);
    }

    @Test
    public void notificationSwitchesChangeServerSettings() throws Exception {
        NotificationsActivity notifications = open(NotificationsActivity.class, new Intent());
        click(notifications, "Show Preview");
        // The account record's isHidden and isStarred mirror hideApnsPreviews and
        // hideApnsIdentities.
        waitFor(() -> setting("hideApnsPreviews") && account().isHidden() && find(notifications, "OFF") != null);
        click(notifications, "Show Preview");
        waitFor(() -> !setting("hideApnsPreviews") && !account().isHidden());

        click(notifications, "Show Address");
        waitFor(() -> setting("hideApnsIdentities") && account().isStarred());
        click(notifications, "Show Address");
        waitFor(() -> !setting("hideApnsIdentities") && !account().isStarred());
    }

    @Test
    public void appearanceChoicesAreKept() throws Exception {
        AppearanceActivity appearance = open(AppearanceActivity.class, new Intent());
        assertEquals("cyan", AppearanceActivity.getBubbleColor(appearance));
        // assertSame: getTextSize must hand back the same String instance, not just equal text.
        assertSame("medium", AppearanceActivity.getTextSize(appearance));
        click(appearance, "Green");
        click(appearance, "Large");
        assertEquals("green", AppearanceActivity.getBubbleColor(appearance));
        assertSame("large", AppearanceActivity.getTextSize(appearance));
        ViewGroup green = (ViewGroup) find(appearance, "Green").getParent();
        // The check mark in the second child of the row marks the chosen colour.
        assertEquals("\u2714", ((TextView) green.getChildAt(1)).getText().toString());
    }

    @Test
    public void conversationUsesChosenBubbleColourAndTextSize() throws Exception {
        server.createVerifiedAccount("bob@example.com", "pw", "Bob", "Roe");
        // Gives Ann's account one incoming conversation to open.
        server.deliver("bob@example.com", "mailto", EMAIL, "hi ann");
        NetworkManager.getInstance().syncAccount();
        me.dalnoro.controller.DalnoroManager manager = DalnoroApplication.getInstance().getAccount();
        waitFor(() -> !manager.getSyncClient().getGroups().isEmpty());
        AppearanceActivity appearance = open(AppearanceActivity.class, new Intent());
        click(appearance, "Green");
        click(appearance, "Large");
        // Set before the activity is built.
        ConversationActivity.sharedConversation = (me.dalnoro.contact.Conversation) manager.getSyncClient().getGroups().iterator().next();
        ConversationActivity c = open(ConversationActivity.class, new Intent());
        TextView text = (TextView) c.adapter.getView(0, null, c.listView).findViewById(me.dalnoro.R.id.message_text_view);
        // "Large" shows message text at 16 sp, converted to pixels with this display's metrics.
        assertEquals(android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, 16,
                c.getResources().getDisplayMetrics()), text.getTextSize(), 0.01);
        assertEquals(me.dalnoro.R.drawable.sms_left_silver_states, shadowOf(text.getBackground()).getCreatedFromResId());
    }

    @Test
    public void aboutRowsOpenPages() throws Exception {
        AboutActivity about = open(AboutActivity.class, new Intent());
        String[][] rows = {{"Terms of Service", "terms"}, {"Privacy Policy", "privacy"}, {"Help", "help"}};
        for (String[] row : rows) {
            click(about, row[0]);
            Intent intent = shadowOf(about).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("https://help-portal.example/mobile/" + row[1], intent.getDataString());
        }
    }

    @Test
    public void socialNetworkingSharesPromoAndPostsToFacebook() throws Exception {
        SocialNetworkingActivity social = open(SocialNetworkingActivity.class, new Intent());
        // Cleared so Share cannot use promo text left from an earlier test.
        SocialNetworkingActivity.setPromoText(null);
        click(social, "Share");
        waitFor(() -> shadowOf(social).peekNextStartedActivity() != null);
        // Share starts a chooser; the actual share intent is inside EXTRA_INTENT.
        Intent share = shadowOf(social).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String promo = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(promo, promo.startsWith("Ann invites you to Dalnoro"));

        click(social, "Post to Facebook");
        AuthDialog auth = (AuthDialog) dialog();
        WebView web = webView(auth);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/dialog/oauth"));
        // Facebook answers the sign-in with this redirect.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=abc&expires_in=0");
        AuthDialog post = (AuthDialog) dialog();
        // Finishing sign-in closes the first dialog and opens a second that loads the feed dialog.
        // Spaces in the message are URL-encoded as "+".
        assertFalse(auth.isShowing());
        String feed = shadowOf(webView(post)).getLastLoadedUrl();
        assertTrue(feed, feed.contains("/dialog/feed") && feed.contains("message=Ann+invites+you"));
        // Facebook answers the post with a redirect whose last parameter has no value.
        shadowOf(webView(post)).getWebViewClient().shouldOverrideUrlLoading(webView(post), "fbconnect://success?post_id=1_2&ref=");
        assertFalse(post.isShowing());
    }

    @Test
    public void findUsersListsContactsWhoUseTheApp() throws Exception {
        server.createVerifiedAccount("bob@example.com", "pw", "Bob", "Roe");
        // Two address-book contacts, of which only Bob has an account, so the count is 1 and Carl
        // is not listed.
        ContactIndex.getInstance().linkNew(Collections.singleton(
                new ContactEntry(ContactType.MAILTO, "bob@example.com", "bob@example.com")), new PersonName("Bob Roe"));
        ContactIndex.getInstance().linkNew(Collections.singleton(
                new ContactEntry(ContactType.MAILTO, "carl@example.com", "carl@example.com")), new PersonName("Carl"));
        SocialNetworkingActivity social = open(SocialNetworkingActivity.class, new Intent());
        click(social, "Address Book");
        FindUsersActivity find = next(social, FindUsersActivity.class);
        waitFor(() -> find(find, "Contacts using Dalnoro: 1") != null);
        assertNotNull(find(find, "Bob Roe"));
        assertNull(find(find, "Carl"));
    }
}
