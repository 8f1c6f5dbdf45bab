/*
 * Drives ConversationActivity and ConversationListActivity against the StubServer that
 * ServerTestCase starts. Each test opens a screen, runs one network job and waits with await until
 * the app's model (drafts, gaps, stored messages) or the server's mailboxes show the result.
 * Failure cases stop the server before sending and start it again on the same port before
 * returning. The conversation screen takes its conversation from the static
 * ConversationActivity.sharedConversation, which each test sets before the activity is built.
 */
package me.dalnoro.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import me.dalnoro.contact.Draft;
import me.dalnoro.contact.LocalAttachment;
import me.dalnoro.contact.ContactInfo;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.FixedRange;
import me.dalnoro.controller.DalnoroManager;
import me.dalnoro.controller.ServerTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The conversation screens' network jobs: send, send with photo, older range, and a stale password. */
public class ConversationNetworkTest extends ServerTestCase {
    /**
     * Delivers one message from Bob and syncs, so the sync client holds Bob's conversation and
     * iterator().next() takes it; sharedConversation must be set before buildActivity because the
     * screen is built around it.
     */
    private ConversationActivity openConversationWithBob() {
        server.deliver(BOB, "mailto", ANN, "Hi Ann");
        sync();
        ConversationActivity.sharedConversation = (Conversation) account.getSyncClient().getGroups().iterator().next();
        return Robolectric.buildActivity(ConversationActivity.class).setup().get();
    }

    private List<Map<String, Object>> bobsInbox() {
        return serverBox(BOB, "inbox");
    }

    @Test
    public void sentMessageReplacesItsDraft() {
        ConversationActivity screen = openConversationWithBob();
        Conversation c = ConversationActivity.sharedConversation;
        screen.messageInput.setText("Hi Bob");
        screen.sendMessage();
        // Right after sendMessage the text is still a pending draft; it leaves getDrafts only once
        // the server has taken it and it has become the latest title.
        assertEquals(1, c.getDrafts().size());
        await(() -> c.getDrafts().isEmpty() && "Hi Bob".equals(c.getLatestTitle()));
        assertEquals("Hi Bob", bobsInbox().get(0).get("text"));
    }

    @Test
    public void failedSendMarksTheDraftFailed() {
        ConversationActivity screen = openConversationWithBob();
        Draft draft = ConversationActivity.sharedConversation.getDraft();
        // With the server down the send request cannot connect, which is what puts the draft into
        // its failed state.
        server.stop();
        screen.messageInput.setText("Lost");
        screen.sendMessage();
        // The test takes isDeleted() turning true as the failed mark; the draft must still sit in
        // the conversation's draft list so it can be shown.
        await(draft::isDeleted);
        assertTrue(ConversationActivity.sharedConversation.getDrafts().contains(draft));
        // Started again on the port signIn uses, so the teardown stops a running server as in
        // every other test.
        try { server.start(8765); } catch (Exception e) { throw new RuntimeException(e); }
    }

    @Test
    public void failedPhotoUploadMarksTheDraftFailed() throws Exception {
        ConversationActivity screen = openConversationWithBob();
        Draft draft = ConversationActivity.sharedConversation.getDraft();
        // jpeg() writes a real JPEG file, so the upload step has bytes to send before the server
        // goes down.
        draft.addAttachment(jpeg());
        server.stop();
        screen.sendMessage();
        await(draft::isDeleted);
        server.start(8765);
    }

    /**
     * Writes an 8x8 bitmap as JPEG at quality 80 into the app's cache and wraps its path in a
     * LocalAttachment with the image/jpeg MIME type.
     */
    private LocalAttachment jpeg() throws Exception {
        File file = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        LocalAttachment photo = new LocalAttachment();
        photo.setValue(file.getPath());
        photo.setMimeType("image/jpeg");
        return photo;
    }

    @Test
    public void photoIsUploadedThenSent() throws Exception {
        ConversationActivity screen = openConversationWithBob();
        LocalAttachment photo = jpeg();
        ConversationActivity.sharedConversation.getDraft().addAttachment(photo);
        screen.messageInput.setText("Look");
        screen.sendMessage();
        await(() -> !bobsInbox().isEmpty());
        // The server's recorded attachment is checked by id against the local attachment's name
        // and by a URL under the server's attachments path, which shows the upload ran before the
        // message was sent.
        Map<String, Object> sent = (Map<String, Object>) ((List) bobsInbox().get(0).get("attachment")).get(0);
        assertEquals(photo.getName(), sent.get("id"));
        assertTrue(((String) sent.get("url")).startsWith(server.baseUrl() + "/attachments/"));
    }

    @Test
    public void olderRangeIsFetchedIntoTheStore() {
        // With page set to 1 the sync below takes only part of the two messages, leaving a
        // FixedRange gap that stands for the older one.
        server.page = 1;
        server.deliver(BOB, "mailto", ANN, "Older");
        server.deliver(BOB, "mailto", ANN, "Newer");
        sync();
        ConversationListActivity screen = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        FixedRange gap = (FixedRange) account.getConversation().getGaps().get(0);
        screen.fetchGap(gap);
        // fetchGap must both add the older message and clear the gap; either alone keeps the wait
        // polling until await's limit fails the test.
        await(() -> account.getMessages().size() == 2 && account.getConversation().getGaps().isEmpty());
        // A fresh DalnoroManager with the same credentials reads the account from storage, so a
        // count of 2 shows the fetched message was saved, not just held in memory.
        assertEquals(2, new DalnoroManager(ANN, PW, account.getAccount(), app).getMessages().size());
    }

    @Test
    public void unreadMessagesOfAnOlderRangeAreShown() {
        // Six unread messages synced with page 1 leave the older ones behind a gap; page is then
        // raised to 50 so one fetch brings the rest in.
        for (int i = 1; i <= 6; i++) server.deliver(BOB, "mailto", ANN, "u" + i);
        server.page = 1;
        sync();
        server.page = 50;
        ConversationListActivity screen = Robolectric.buildActivity(ConversationListActivity.class).setup().get();
        screen.fetchGap((FixedRange) account.getConversation().getGaps().get(0));
        await(() -> account.getConversation().getGaps().isEmpty());
        ConversationActivity.sharedConversation = (Conversation) account.getSyncClient().getGroups().iterator().next();
        ConversationActivity c = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        // The oldest message, fetched through the gap, must be the conversation's first row even
        // though it was never seen before.
        assertEquals("u1", ((ContactInfo) c.adapter.getItem(0)).getTitle());
    }

    @Test
    public void stalePasswordSignsOut() {
        // Ann's saved password no longer matches the server's, so the list screen's first request
        // is refused.
        server.changePassword(ANN, "changed-elsewhere");
        // Clearing needsWelcoming keeps the welcome from being the latest dialog that the await
        // below picks up.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("needsWelcoming", false).commit();
        Robolectric.buildActivity(ConversationListActivity.class).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        // Sign-out is seen as the stored password becoming empty, after which the next started
        // activity must be HomeActivity.
        await(() -> "".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("password", null)));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
