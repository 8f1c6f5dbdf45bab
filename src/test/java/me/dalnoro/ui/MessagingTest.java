/*
 * Runs end-to-end messaging jobs through the app's screens against the StubServer started in
 * ServerTestCase: listing, composing, replying, recipient parsing, photo attachments, failed
 * sends, deletion, ads, contact actions and alert sounds. Tests build activities with Robolectric,
 * drive views with tap, key events and menu items, then idle the main looper or await until the
 * screen, the local store or the server's mailboxes agree. Screens get their conversation or
 * selection through static fields such as sharedConversation and selectedItem, set before the
 * activity is built or the menu item is chosen. Address book and media store rows come from
 * in-memory providers whose contents the tests set.
 */
package me.dalnoro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import me.dalnoro.R;
import me.dalnoro.contact.Draft;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.FixedRange;
import me.dalnoro.contact.Incoming;
import me.dalnoro.contact.Outgoing;
import me.dalnoro.contact.Participant;
import me.dalnoro.controller.AdInfo;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.controller.NotLookedUpException;
import me.dalnoro.controller.ServerTestCase;
import me.dalnoro.controller.TestDalnoroApplication;
import me.dalnoro.ui.actionsheet.ActionSheet;
import me.dalnoro.ui.util.MessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The messaging jobs, driven through the screens against the stand-in server. */
public class MessagingTest extends ServerTestCase {

    /**
     * The address book lists are static on TestDalnoroApplication and live across tests, so rows
     * added in one test would turn up in the next test's lookups.
     */
    @After
    public void clearAddressBook() {
        TestDalnoroApplication.contacts.clear();
        TestDalnoroApplication.written.clear();
    }

    /**
     * Gives every sound source empty media info, so the MediaPlayer shadow can prepare and play
     * the app's alert sounds instead of failing on an unknown source.
     */
    @Before
    public void sounds() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    private static <T extends Activity> T open(Class<T> type) {
        return open(type, new Intent());
    }

    /**
     * Idles the main looper after setup so work the activity posted while starting, such as
     * adapter loads or dialogs, has run before the test looks at it.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Takes the sync client's first group; callers use it when only Bob has written, so that group
     * is his conversation.
     */
    private Conversation bob() {
        return (Conversation) account.getSyncClient().getGroups().iterator().next();
    }

    /**
     * sharedConversation has to be set before the build, since ConversationActivity reads it while
     * it is created.
     */
    private ConversationActivity conversation() {
        ConversationActivity.sharedConversation = bob();
        return open(ConversationActivity.class);
    }

    private List<Map<String, Object>> inbox(String email) {
        return serverBox(email, "inbox");
    }

    /**
     * Focus comes first because the Send button shows only while the input has focus, and tap
     * asserts that the button is shown and laid out with a size.
     */
    private static void type(ConversationActivity a, String text) {
        a.findViewById(R.id.text_bar__edit_text).requestFocus(); // a tap on the input focuses it
        ((EditText) a.findViewById(R.id.text_bar__edit_text)).setText(text);
        tap(a.navigationBar.getRightButton());
    }

    /**
     * Builds a context menu item that carries only the title string, which is all these tests give
     * onContextItemSelected to choose the action by.
     */
    private static RoboMenuItem menu(Activity a, int title) {
        RoboMenuItem item = new RoboMenuItem();
        item.setTitle(a.getString(title));
        return item;
    }

    /**
     * Taps the positive button of the latest alert dialog, then idles so the work the confirmed
     * action posted has run.
     */
    private static void confirm() {
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Enter commits the typed text as a recipient, or leaves it in the field with an error when it
     * does not parse, as the parsing test below checks.
     */
    private static RecipientBar typeRecipient(ComposeActivity compose, String text) {
        RecipientBar bar = compose.recipientBar;
        bar.recipientInput.setText(text);
        bar.recipientInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        return bar;
    }

    @Test
    public void addressBookChangeRenamesTheConversationOnResume() {
        server.deliver(BOB, "mailto", ANN, "hello ann");
        sync();
        org.robolectric.android.controller.ActivityController<ConversationListActivity> c =
                Robolectric.buildActivity(ConversationListActivity.class).setup();
        // Row fields: contact id 7, the name Bobby Ray, no phone and Bob's address, so the
        // conversation with Bob can take that name.
        TestDalnoroApplication.contacts.add(new String[] {"7", "Bobby Ray", null, BOB});
        // Notifying the raw contacts URI is how the app learns of the change; the new name is
        // expected only after the pause and resume below.
        app.getContentResolver().notifyChange(android.provider.ContactsContract.RawContacts.CONTENT_URI, null);
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // getView with a null convertView builds a fresh row, so the title read is what the
        // adapter holds now.
        View row = c.get().adapter.getView(0, null, c.get().listView);
        assertEquals("Bobby Ray", ((TextView) row.findViewById(R.id.conversation_list_conversation_item_title)).getText().toString());
        // The message read after the reload is stored as read.
        ConversationActivity.sharedConversation = bob();
        // Pausing the conversation screen queues the message it showed to be marked read.
        Robolectric.buildActivity(ConversationActivity.class).setup().pause();
        // loadShouldMarkRead empties once the read mark has been sent to the server.
        await(() -> store().loadShouldMarkRead().isEmpty());
        app.saveAccount();
        // A new DalnoroManager reads the saved account, and isArchived is the flag the incoming
        // message must carry there.
        assertTrue(((Incoming) new DalnoroManager(ANN, PW, account.getAccount(), app).getMessages().iterator().next()).isArchived());
    }

    @Test
    public void listShowsConversationsAndUnreadCount() {
        server.deliver(BOB, "mailto", ANN, "hello ann");
        ConversationListActivity list = open(ConversationListActivity.class);
        // No sync ran before opening, so the list starts one itself; its first row only becomes a
        // Conversation when the delivered message arrives.
        await(() -> list.adapter.getItem(0) instanceof Conversation);
        View row = list.adapter.getView(0, null, list.listView);
        assertEquals(bob().getSubject(), ((TextView) row.findViewById(R.id.conversation_list_conversation_item_title)).getText().toString());
        assertEquals("hello ann", ((TextView) row.findViewById(R.id.conversation_list_conversation_item_subtitle)).getText().toString());
        // The navigation bar title counts unread messages; one delivered message gives the
        // messages_unread string filled with "1".
        assertEquals(list.getString(R.string.messages_unread, "1"),
                ((TextView) list.findViewById(R.id.navigation_bar_title)).getText().toString());
    }

    @Test
    public void menuKeyShowsToolbarWhoseButtonsRefreshAndOpenSettings() {
        ConversationListActivity list = open(ConversationListActivity.class);
        // onKeyUp is called directly with a menu key event, which must slide the bottom toolbar
        // into view.
        list.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, list.bottomSlideUpLayout.getVisibility());
        server.deliver(BOB, "mailto", ANN, "new one");
        // The toolbar's right button refreshes: the message delivered just before shows up as a
        // conversation, and no activity is started.
        tap(list.toolbar.getRightButton());
        await(() -> list.adapter.getItem(0) instanceof Conversation);
        assertNull(shadowOf(list).getNextStartedActivity()); // Refresh opens nothing
        tap(list.toolbar.findViewById(R.id.navigation_bar_left_image_button)); // the Settings button shown
        assertEquals(SettingsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void composeSendsToTypedRecipient() {
        ComposeActivity compose = open(ComposeActivity.class);
        View send = compose.navigationBar.getRightButton();
        // Send stays disabled until there is at least one recipient.
        assertFalse(send.isEnabled());
        assertEquals(1, typeRecipient(compose, "bob@example.com").getRecipients().size());
        type(compose, "hi bob");
        // Sending to a user of the service finishes the compose screen at once, and the text is
        // already the conversation's latest title before the server has it.
        assertTrue(compose.isFinishing());
        assertEquals("hi bob", bob().getLatestTitle());
        await(() -> inbox(BOB).size() == 1);
        assertEquals("hi bob", inbox(BOB).get(0).get("text"));
    }

    @Test
    public void recipientParsingTakesEmailOrPhoneAndRejectsOtherText() {
        ComposeActivity compose = open(ComposeActivity.class);
        // A mixed-case address is kept lower-cased, as the assertion on the first recipient shows.
        RecipientBar bar = typeRecipient(compose, "Bob@Example.com");
        typeRecipient(compose, "(415) 555-0100");
        // Two digits are neither an address nor a phone number, so they stay in the field with an
        // error instead of becoming a recipient.
        typeRecipient(compose, "12");
        List recipients = bar.getRecipients();
        assertEquals(2, recipients.size());
        assertEquals("bob@example.com", ((Participant) recipients.get(0)).getValue());
        assertTrue(((Participant) recipients.get(1)).isPhone());
        // The bracketed ten-digit number comes back in international form with a +1 prefix.
        assertEquals("+14155550100", ((Participant) recipients.get(1)).getValue());
        assertEquals("12", bar.recipientInput.getText().toString());
        assertNotNull(bar.recipientInput.getError());
        // Two backspaces on the empty field leave one of the two recipients, 2 down to 1.
        bar.recipientInput.setText("");
        bar.recipientInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        bar.recipientInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        // recipients is the list fetched before the backspaces, and it shows the removal, so
        // getRecipients hands out the bar's live list.
        assertEquals(1, recipients.size());
        // two different addresses stay two recipients, even where their texts hash alike
        typeRecipient(compose, "an@example.com");
        typeRecipient(compose, "c0@example.com");
        assertEquals(3, recipients.size());
    }

    /**
     * Sends key down and up through the activity, then advances the looper 20 ms so key handling
     * posted with a short delay has run.
     */
    private static void key(Activity a, int code) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    @Test
    public void recipientCommittedByLeavingTheFieldIsRemovedWithBackspace() {
        ComposeActivity compose = open(ComposeActivity.class);
        RecipientBar bar = compose.recipientBar;
        bar.recipientInput.requestFocus();
        // Text left in the field when focus moves to the message input is committed as a recipient
        // without Enter.
        bar.recipientInput.setText("bob@example.com");
        View message = compose.findViewById(R.id.text_bar__edit_text);
        message.requestFocus();
        assertEquals(1, bar.getRecipients().size());
        assertFalse(bar.recipientInput.isFocused());
        bar.recipientInput.requestFocus(); // back into the field
        key(compose, KeyEvent.KEYCODE_DEL);
        key(compose, KeyEvent.KEYCODE_DEL);
        assertTrue(bar.getRecipients().isEmpty());
        // Removing the last recipient keeps focus in the recipient field rather than moving it to
        // the message input.
        assertSame(bar.recipientInput, compose.getWindow().getDecorView().findFocus());
    }

    @Test
    public void singleMatchingContactIsSuggestedAndTaken() {
        TestDalnoroApplication.contacts.add(new String[] {"1", "Bob Ray", null, BOB});
        // reload makes the app's storage read the address book row just added, before the compose
        // screen opens.
        app.getStorage().reload();
        ComposeActivity compose = open(ComposeActivity.class);
        // Two letters matching the contact's name bring up a suggestion; idling lets the filter
        // publish its row.
        compose.recipientBar.recipientInput.setText("Bo");
        shadowOf(Looper.getMainLooper()).idle();
        View first = compose.suggestionList.getChildAt(0);
        // The row must be shown and laid out with a height, not merely present in the adapter.
        assertTrue(first.isShown() && first.getHeight() > 0);
        // Clicking position 0 takes the suggestion, and the contact's address becomes the first
        // recipient.
        compose.suggestionList.performItemClick(first, 0, 0);
        assertEquals(BOB, ((Participant) compose.recipientBar.getRecipients().get(0)).getValue());
    }

    @Test
    public void smsWarningOnlyForPhoneRecipientsNotOnTheService() {
        ComposeActivity compose = open(ComposeActivity.class);
        // A bare ten-digit number that the server knows no account for.
        Participant phone = (Participant) typeRecipient(compose, "4155550100").getRecipients().get(0);
        // The lookup cache throws NotLookedUpException until the server's answer arrives, so the
        // wait keeps polling until it reports the number as not a user.
        await(() -> {
            try {
                return !account.getUserLookupCache().isUser(phone);
            } catch (NotLookedUpException e) {
                return false;
            }
        });
        type(compose, "hello phone");
        // Sending to such a number shows a warning dialog and keeps the screen open until the
        // dialog's right button is tapped.
        MessageDialog warning = (MessageDialog) ShadowDialog.getLatestDialog();
        assertFalse(compose.isFinishing());
        tap(warning.findViewById(R.id.dialog_button_right));
        assertTrue(compose.warnedSendToPhone);
        assertTrue(compose.isFinishing());

        // A recipient who is a user gets no warning, so this second screen finishes as soon as
        // Send is tapped.
        ComposeActivity toUser = open(ComposeActivity.class);
        typeRecipient(toUser, BOB);
        type(toUser, "hello user");
        assertTrue(toUser.isFinishing());
    }

    @Test
    public void openedConversationSendsReply() {
        server.deliver(BOB, "mailto", ANN, "hi ann");
        sync();
        ConversationActivity c = conversation();
        // The title shows Bob's conversation subject and the list holds the one synced message.
        assertEquals(bob().getSubject(), ((TextView) c.findViewById(R.id.navigation_bar_title)).getText().toString());
        assertEquals(1, c.adapter.getCount());
        type(c, "hi bob");
        // The input is cleared as soon as Send is tapped, before the server has the message.
        assertEquals("", ((EditText) c.findViewById(R.id.text_bar__edit_text)).getText().toString());
        await(() -> inbox(BOB).size() == 1);
        // Once the server has taken it, the adapter's second row must be the sent message as an
        // Outgoing item.
        await(() -> c.adapter.getItem(1) instanceof Outgoing);
    }

    @Test
    public void leavingConversationKeepsTheDraftAndMarksRead() {
        server.deliver(BOB, "mailto", ANN, "read me");
        sync();
        ConversationActivity.sharedConversation = bob();
        org.robolectric.android.controller.ActivityController<ConversationActivity> c =
                Robolectric.buildActivity(ConversationActivity.class).setup();
        ((EditText) c.get().findViewById(R.id.text_bar__edit_text)).setText("half written");
        // Leaving the screen fully, through pause, stop and destroy, must keep the draft text and
        // send the read mark.
        c.pause().stop().destroy();
        // Both sides are checked: the server's read flag on Ann's message and an empty
        // should-mark-read list in the store.
        await(() -> Boolean.TRUE.equals(inbox(ANN).get(0).get("read")) && store().loadShouldMarkRead().isEmpty());
        // A new screen for the same conversation restores the half-written text in its input.
        assertEquals("half written", ((EditText) conversation().findViewById(R.id.text_bar__edit_text)).getText().toString());
    }

    @Test
    public void firstComposeShowsBothTipsOnlyOnce() throws Exception {
        ComposeActivity first = open(ComposeActivity.class);
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        // The first compose shows two tips one after the other: dismissing the e-mail tip brings
        // up the mobile number tip.
        assertEquals(app.getString(R.string.use_any_email_address), ((TextView) tip.findViewById(R.id.dialog_title)).getText().toString());
        tip.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        tip = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.use_any_mobile_number), ((TextView) tip.findViewById(R.id.dialog_title)).getText().toString());
        tip.dismiss();
        assertFalse(first.isFinishing());
        // Counts the dialogs shown so far; a second compose must add none, so the tips are shown
        // only on the first visit.
        int shown = ShadowDialog.getShownDialogs().size();
        open(ComposeActivity.class);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    /** Taps the row of the shown action sheet that reads the text. */
    private static void choose(Activity a, int text) {
        // Compares each row's text with the string resource and taps every row that matches.
        ViewGroup body = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_body);
        for (int i = 0; i < body.getChildCount(); i++)
            if (a.getString(text).contentEquals(((TextView) body.getChildAt(i)).getText())) tap(body.getChildAt(i));
    }

    /**
     * Writes a 40x30 RGB image as JPEG into the given file, so the app has a real picture to
     * decode.
     */
    private static File jpeg(File file) throws java.io.IOException {
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /** The phone's media store: it scans the camera's file and answers the picker's row with it. */
    public static final class Media extends ContentProvider {
        /**
         * Path handed over by the last call(); query answers with it, and the test reassigns it to
         * choose which file a picked URI resolves to.
         */
        String file;

        /**
         * Keeps the path the app passes and answers with a fixed content URI under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String path, Bundle extras) {
            file = path;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
            return out;
        }

        /**
         * Answers any URI with one row holding file in whatever projection was asked, so the
         * camera's URI and every picked URI resolve to that path.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor row = new MatrixCursor(p);
            row.addRow(new Object[] {file});
            return row;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoFromCameraOrPickerIsPreviewedRemovedAndSent() throws Exception {
        // Registers Media as the provider for the media store authority for this test.
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        server.deliver(BOB, "mailto", ANN, "send a photo");
        sync();
        ConversationActivity.sharedConversation = bob();
        org.robolectric.android.controller.ActivityController<ConversationActivity> screen =
                Robolectric.buildActivity(ConversationActivity.class).setup();
        ConversationActivity c = screen.get();
        View attach = c.findViewById(R.id.text_bar__attachment_button), send = c.navigationBar.getRightButton();
        c.findViewById(R.id.text_bar__edit_text).requestFocus(); // Send shows while the input has focus
        tap(attach);
        choose(c, R.string.take_photo);
        // By now the app has handed the camera's output path to the provider, so the picture is
        // written where the screen will look for it.
        Intent camera = shadowOf(c).getNextStartedActivityForResult().intent;
        jpeg(new File(media.file));
        // The result is delivered between pause and resume, as when the screen comes back from
        // another activity.
        screen.pause();
        shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
        screen.resume();
        // An attached photo alone enables Send, with no text typed.
        assertTrue(send.isEnabled());
        tap(attach);
        choose(c, R.string.preview_photo);
        PreviewActivity shown = Robolectric.buildActivity(PreviewActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        // Tapping the preview's content view closes the preview screen.
        tap(((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(shown.isFinishing());
        tap(attach);
        choose(c, R.string.remove_attachment);
        // Removing the attachment with no text typed disables Send again.
        assertFalse(send.isEnabled());
        // The picker's answer will now resolve to a fresh temporary JPEG.
        media.file = jpeg(File.createTempFile("picked", ".jpg")).getPath();

        tap(attach);
        choose(c, R.string.choose_existing_photo);
        Intent picker = shadowOf(c).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        // The picker is asked for with ACTION_PICK on the external images URI.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        screen.pause();
        shadowOf(c).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        screen.resume();
        tap(send);
        await(() -> inbox(BOB).size() == 1);
        assertNotNull(inbox(BOB).get(0).get("attachment"));

        media.file = File.createTempFile("empty", ".jpg").getPath(); // a picked file with no picture in it
        tap(attach);
        choose(c, R.string.choose_existing_photo);
        screen.pause();
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/9")));
        screen.resume();
        // Held before the send so its state can be read after the screen replaces it.
        Draft draft = c.getDraftMessage();
        tap(send);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(draft.isDeleted()); // shown as failed, with resend and delete
    }

    @Test
    public void failedMessagesOfferDeleteOrResendEachForItsOwnMessage() throws Exception {
        server.deliver(BOB, "mailto", ANN, "hi");
        sync();
        ConversationActivity c = conversation();
        server.stop();
        type(c, "first");
        type(c, "second");
        // With the server down both sends fail; adapter rows 1 and 2 are the two drafts after
        // Bob's message at row 0.
        await(() -> ((Draft) c.adapter.getItem(1)).isDeleted() && ((Draft) c.adapter.getItem(2)).isDeleted());
        // List position 2 opens an action sheet whose payload is the first failed draft.
        c.listView.performItemClick(null, 2, 0);
        ActionSheet sheet = (ActionSheet) ShadowDialog.getLatestDialog();
        assertEquals("first", ((Draft) sheet.getPayload()).getTitle());
        c.onSelected(sheet, "delete");
        // After that draft is deleted the same position holds the second failed draft.
        c.listView.performItemClick(null, 2, 0);
        sheet = (ActionSheet) ShadowDialog.getLatestDialog();
        assertEquals("second", ((Draft) sheet.getPayload()).getTitle());
        // The server is back before the resend, so only the second message reaches Bob and the
        // deleted one never does.
        server.start(8765);
        c.onSelected(sheet, "resend");
        await(() -> inbox(BOB).size() == 1);
        assertEquals("second", inbox(BOB).get(0).get("text"));
    }

    @Test
    public void longPressCopiesForwardsAndDeletesLastMessageClosingTheScreen() {
        server.deliver(BOB, "mailto", ANN, "hi ann");
        sync();
        ConversationActivity c = conversation();
        // selectedItem is the static the context menu actions work on; here it is the only
        // message.
        ConversationActivity.selectedItem = (ContactInfo) c.adapter.getItem(0);
        c.onContextItemSelected(menu(c, R.string.copy_message_text));
        assertEquals("hi ann", ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        c.onContextItemSelected(menu(c, R.string.forward_message));
        // Forwarding fills ComposeActivity.pendingMessage with the messaged_me text built from the
        // sender's subject and the message, then starts the compose screen.
        assertEquals(c.getString(R.string.messaged_me, bob().getSubject(), "hi ann"), ComposeActivity.pendingMessage.getTitle());
        assertEquals(ComposeActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        c.onContextItemSelected(menu(c, R.string.delete_message));
        confirm();
        // Deleting the only message closes the screen and removes the conversation locally at
        // once, and later from Ann's inbox on the server.
        assertTrue(c.isFinishing());
        assertTrue(account.getSyncClient().getGroups().isEmpty());
        await(() -> inbox(ANN).isEmpty());
    }

    @Test
    public void listScreenClosedAfterRotationIsLetGo() {
        open(ConversationListActivity.class); // the first visit shows the welcome
        org.robolectric.android.controller.ActivityController<ConversationListActivity> c =
                Robolectric.buildActivity(ConversationListActivity.class).setup();
        // A weak reference lets the test see whether the activity recreate replaced can be
        // collected.
        java.lang.ref.WeakReference<ConversationListActivity> rotated = new java.lang.ref.WeakReference<>(c.get());
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // gc is asked for up to 20 times, stopping as soon as the old activity is gone; the assert
        // fails if anything still holds it.
        for (int i = 0; i < 20 && rotated.get() != null; i++) System.gc();
        assertNull(rotated.get());
    }

    @Test
    public void deleteConversationFromTheList() {
        server.deliver(BOB, "mailto", ANN, "hi ann");
        sync();
        ConversationListActivity list = open(ConversationListActivity.class, new Intent()
                .putExtra("me.dalnoro.ui.conversation_list_activity.loading_from_sign_in", true));
        ConversationListActivity.selectedConversation = bob();
        // Works on the static selectedConversation set above, and needs the confirm dialog before
        // anything is deleted.
        list.onContextItemSelected(menu(list, R.string.delete_conversation));
        confirm();
        // After the delete the first row is no longer a conversation.
        assertFalse(list.adapter.getItem(0) instanceof Conversation);
        await(() -> inbox(ANN).isEmpty());
    }

    @Test
    public void tappingArchivedRangeLoadsOlderConversations() {
        server.createVerifiedAccount("cat@example.com", PW, "Cat", "Fox");
        server.deliver("cat@example.com", "mailto", ANN, "old news");
        server.deliver(BOB, "mailto", ANN, "new news");
        // With page 1 the sync takes only the newer conversation, so list row 1 becomes a
        // FixedRange standing for the older one.
        server.page = 1;
        sync();
        ConversationListActivity list = open(ConversationListActivity.class);
        await(() -> list.adapter.getItem(1) instanceof FixedRange);
        // Tapping the range row fetches the older conversation, making two groups and turning row
        // 1 into a Conversation.
        list.listView.performItemClick(null, 1, 1);
        await(() -> account.getSyncClient().getGroups().size() == 2);
        assertTrue(list.adapter.getItem(1) instanceof Conversation);
    }

    @Test
    public void headerContactButtonOpensContactScreen() {
        server.deliver(BOB, "mailto", ANN, "hi ann");
        sync();
        ConversationActivity c = conversation();
        tap(c.findViewById(R.id.conversation_header_contact_button));
        Intent next = shadowOf(c).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
        // The intent the header button started is used as is to build the contact screen.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, next).setup().get();
        assertEquals("Bob Ray", ((TextView) contact.findViewById(R.id.contact_name)).getText().toString());
    }

    @Test
    public void newMessageVibratesInVibrateMode() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        server.deliver(BOB, "mailto", ANN, "buzz");
        sync();
        // The vibrator must have run for 200 ms for the new message.
        assertEquals(200, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Delivers the given number of messages, syncs, then rotates the ad manager until it holds an
     * ad, so the screen opened next has one to place.
     */
    private ConversationActivity conversationWithAd(int messages) {
        for (int i = 0; i < messages; i++) server.deliver(BOB, "mailto", ANN, "m" + i);
        sync();
        await(() -> {
            account.getAdManager().rotate();
            return account.getAdManager().getCurrentAd() != null;
        });
        return conversation();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void adRowAppearsOnlyPastThreeMessages() throws Exception {
        ConversationActivity c = conversationWithAd(3);
        // With three messages no ad row is shown.
        assertEquals(3, c.adapter.getCount());
        server.deliver(BOB, "mailto", ANN, "m3");
        sync();
        // A fourth message brings five rows: four messages and the ad, which sits at index 2.
        assertEquals(5, c.adapter.getCount());
        AdInfo ad = (AdInfo) c.adapter.getItem(2);
        View row = c.adapter.getView(2, null, c.listView);
        assertEquals(ad.text, ((TextView) row.findViewById(R.id.ad_text)).getText().toString());
        // Clicking the ad row starts an activity whose data is the ad's URL.
        c.listView.performItemClick(row, 3, 2);
        assertEquals(ad.url, shadowOf(c).getNextStartedActivity().getDataString());
        // An ad picture that cannot be decoded leaves the plain ad frame.
        ((AdView) row).onDownloaded(new java.net.URL(ad.imageUrl), "not a picture".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        // After bytes that cannot be decoded, the ad image view still holds a drawable.
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.ad_image)).getDrawable());
    }

    @Test
    public void adRowMovesUpWhenDeletedMessagesLeaveItPastTheEnd() {
        ConversationActivity c = conversationWithAd(7);
        // With seven messages the ad sits at index 5.
        assertTrue(c.adapter.getItem(5) instanceof AdInfo);
        for (int i = 0; i < 3; i++) {
            ConversationActivity.selectedItem = (ContactInfo) c.adapter.getItem(0);
            c.onContextItemSelected(menu(c, R.string.delete_message));
            confirm();
        }
        // Deleting the first row three times leaves four messages, and the ad moves up to index 2,
        // the same place as in the four-message case.
        assertEquals(5, c.adapter.getCount());
        assertTrue(c.adapter.getItem(2) instanceof AdInfo);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void receivedPhotoThumbnailLoadsOpensPreviewAndForwards() throws Exception {
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // Delivers a message from Bob to Ann with the JPEG bytes attached.
        server.deliverPhoto(BOB, ANN, "look", jpeg.toByteArray());
        sync();
        ConversationActivity c = conversation();
        // The list's second child is read as the photo message's row.
        MessageView row = (MessageView) c.listView.getChildAt(1);
        await(() -> row.thumbnailLoaded);
        // Once the thumbnail has loaded, the attachment's bytes are in the local store.
        assertNotNull(store().loadAttachmentData(row.attachment, null));
        tap(row.findViewById(R.id.attachment_view));
        assertEquals(PreviewActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
        // The preview gets the decoded picture through the static PreviewActivity.bitmap, at the
        // image's 40 px width.
        assertEquals(40, PreviewActivity.bitmap.getWidth());

        server.createVerifiedAccount("cat@example.com", PW, "Cat", "Fox");
        ConversationActivity.selectedItem = (ContactInfo) c.adapter.getItem(0);
        c.onContextItemSelected(menu(c, R.string.forward_message));
        // The forward intent opens the compose screen carrying the photo; a new user is added so
        // it has a recipient.
        ComposeActivity compose = open(ComposeActivity.class, shadowOf(c).getNextStartedActivity());
        typeRecipient(compose, "cat@example.com");
        tap(compose.navigationBar.getRightButton());
        await(() -> inbox("cat@example.com").size() == 1);
        // The forwarded message reaches the new user with its attachment.
        assertNotNull(inbox("cat@example.com").get(0).get("attachment"));
    }

    @Test
    public void loadEarlierShowsStoredMessagesTrimmedFromMemory() {
        for (int i = 0; i < 6; i++) server.deliver(BOB, "mailto", ANN, "m" + i);
        sync();
        ConversationActivity.sharedConversation = bob();
        // Pausing the screen and saving the account keeps all six messages in storage.
        Robolectric.buildActivity(ConversationActivity.class).setup().pause();
        app.saveAccount();
        ConversationActivity c = conversation();
        // A newly opened screen starts at m2, so the two oldest of the six are held only in the
        // store.
        assertEquals("m2", ((ContactInfo) c.adapter.getItem(0)).getTitle());
        c.listView.setSelection(0); // scrolled up to the header
        tap(c.findViewById(R.id.conversation_header_load_button));
        // The header's load button brings the stored m0 back as the first row.
        assertEquals("m0", ((ContactInfo) c.adapter.getItem(0)).getTitle());
    }

    @Test
    public void headerCallButtonDialsTheContactsPhone() {
        // Bob's row has a phone number written with spaces, so the header can offer a call.
        TestDalnoroApplication.contacts.add(new String[] {"1", "Bob Ray", "+1 555 123 4567", BOB});
        app.getStorage().reload();
        server.deliver(BOB, "mailto", ANN, "call me");
        sync();
        ConversationActivity c = conversation();
        tap(c.findViewById(R.id.conversation_header_call_button));
        // The first row of the call sheet dials that number.
        tap(((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.action_sheet_body)).getChildAt(0));
        Intent dial = shadowOf(c).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the number with its spaces removed.
        assertEquals("tel:+15551234567", dial.getDataString());
    }

    /**
     * Returns the first child of the given row of the contact table.
     */
    private static View cell(Activity a, int row) {
        return ((ViewGroup) ((ViewGroup) a.findViewById(R.id.contact_table_view)).getChildAt(row)).getChildAt(0);
    }

    @Test
    public void contactScreenComposesFromARowAndSavesTheContact() {
        server.deliver(BOB, "mailto", ANN, "hi ann");
        sync();
        ConversationActivity c = conversation();
        tap(c.findViewById(R.id.conversation_header_contact_button));
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
        // Row 2 starts a compose addressed to Bob.
        tap(cell(contact, 2));
        assertEquals(BOB, shadowOf(contact).getNextStartedActivity().getStringExtra(ComposeActivity.TO_HANDLE_INTENT_EXTRA));
        // Row 6 adds Bob to an existing contact through ACTION_INSERT_OR_EDIT with his address as
        // the email extra.
        tap(cell(contact, 6));
        Intent existing = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, existing.getAction());
        assertEquals(BOB, existing.getStringExtra("email"));
        // Row 5 saves a new contact straight into the address book, written entry 1 holding the
        // name and entry 2 the address, then closes the screen.
        tap(cell(contact, 5));
        assertEquals("Bob Ray", TestDalnoroApplication.written.get(1).getAsString("data1"));
        assertEquals(BOB, TestDalnoroApplication.written.get(2).getAsString("data1"));
        assertTrue(contact.isFinishing());
    }

    @Test
    public void newMessagePlaysClickInNormalRingerMode() {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // A one-element array lets the listener lambda record the player it sees created.
        android.media.MediaPlayer[] played = {null};
        ShadowMediaPlayer.setCreateListener((player, shadow) -> played[0] = player);
        server.deliver(BOB, "mailto", ANN, "ding");
        sync();
        // The player created for the new message must be playing.
        assertTrue(played[0].isPlaying());
    }
}
