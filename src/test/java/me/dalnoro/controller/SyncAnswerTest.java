package me.dalnoro.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import me.dalnoro.contact.ContactDetail;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.Incoming;
import me.dalnoro.contact.Outgoing;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parsing the sync and send answers, and merging a sync into the account. */
@RunWith(RobolectricTestRunner.class)
public class SyncAnswerTest {
    /**
     * The sender carries a tel identity, not mailto.
     */
    static final String FROM_BOB = "\"from\":{\"firstName\":\"Bob\",\"middleName\":\"\",\"lastName\":\"Ray\","
            + "\"identity\":[{\"protocol\":\"tel\",\"handle\":\"+15551234567\"}]}";
    /**
     * The tests read its "distinctiveness", d-1, back as the subject.
     */
    static final String OUT = "{\"id\":\"00000000-0000-0000-0000-000000000002\",\"text\":\"yo\",\"created\":\"2011-05-03T12:00:00.000Z\","
            + "\"distinctiveness\":\"d-1\",\"to\":[{\"protocol\":\"tel\",\"handle\":\"+15551234567\",\"name\":\"Bob Ray\"}],"
            + "\"from\":{\"firstName\":\"Ann\",\"middleName\":\"\",\"lastName\":\"Lee\",\"identity\":[{\"protocol\":\"mailto\",\"handle\":\"ann@example.com\"}]}}";

    /**
     * n goes in as a single digit in both the id and the day, so it must be 0 to 9. For example,
     * in(2, false) gives an id ending 0102, text "hi 2" and day 02.
     */
    static String in(int n, boolean read) {
        return "{\"id\":\"00000000-0000-0000-0000-00000000010" + n + "\",\"text\":\"hi " + n + "\",\"created\":\"2011-05-0" + n
                + "T12:00:00.000Z\",\"read\":" + read + ",\"to\":[{\"protocol\":\"mailto\",\"handle\":\"ann@example.com\"}]," + FROM_BOB
                + ",\"attachment\":[{\"id\":\"a1\",\"type\":\"image/jpeg\",\"url\":\"http://127.0.0.1:1/a1\"}]}";
    }

    /**
     * Both arguments are spliced raw: comma-separated JSON objects, or an empty string for an
     * empty array.
     */
    static String sync(String inbox, String ads) {
        return "{\"account\":{\"id\":\"42\",\"firstName\":\"Ann\",\"lastName\":\"Lee\",\"created\":\"2011-05-01T00:00:00.000Z\","
                + "\"identity\":[{\"protocol\":\"mailto\",\"handle\":\"ann@example.com\",\"verified\":true,\"primary\":false,\"id\":7}]},"
                + "\"settings\":{\"hideApnsIdentities\":true,\"hideApnsPreviews\":false},"
                + "\"inbox\":{\"since\":\"2011-05-01T00:00:00.000Z\",\"till\":\"2011-05-04T00:00:00.000Z\",\"message\":[" + inbox + "]},"
                + "\"outbox\":{\"message\":[" + OUT + "]},\"adServers\":[" + ads + "]}";
    }

    static final String NULL_AD = "{\"type\":\"null\",\"proportion\":1}";

    @Test
    public void parsesASyncAnswerBareOrWrapped() throws Exception {
        BorangeSync sync = new BorangeSync();
        sync.parse(sync(in(2, false), "{\"type\":\"creative\",\"proportion\":3,\"url\":\"http://127.0.0.1:1/ad\",\"account\":\"acct\"},"
                + "{\"type\":\"embedded\",\"proportion\":1}," + NULL_AD));

        // The record takes the account's id as its number and the last name as its label.
        assertEquals("42", sync.getRecord().getNumber());
        assertEquals("Lee", sync.getRecord().getLabel());
        assertTrue(sync.getRecord().isStarred());
        assertFalse(sync.getRecord().isHidden());
        assertTrue(((ContactDetail) sync.getRecord().getItems().get(0)).isPrimary());
        // This is the answer's "since" in epoch milliseconds. "till" is three days later:
        // 1304467200000 - 1304208000000 = 259,200,000 ms.
        assertEquals(1304208000000L, sync.since.getMillis());
        assertEquals(1304467200000L, sync.till.getMillis());

        Incoming in = (Incoming) sync.inboxMessages.get(0);
        assertEquals("hi 2", in.getTitle());
        // The message was sent with read false and comes back marked.
        assertTrue(in.isMarked());
        assertFalse(in.isArchived());
        // The attachment's id becomes the image's name.
        assertEquals("a1", in.getImageAttachment().getName());
        Outgoing out = (Outgoing) sync.outboxMessages.get(0);
        assertEquals("d-1", out.getSubject());
        assertTrue(out.isMarked());

        // "embedded" servers are dropped; the creative one keeps its proportion.
        assertEquals(2, sync.adServers.size());
        // Order is kept. The creative server comes first, with proportion 3 as sent.
        assertEquals(3, ((FusionAdServer) sync.adServers.get(0)).getProportion());
        assertTrue(sync.adServers.get(1) instanceof NullAdServer);

        BorangeSync wrapped = new BorangeSync();
        // The same answer nested under "borange" parses to the same record.
        wrapped.parse("{\"borange\":" + sync(in(2, false), NULL_AD) + "}");
        assertEquals("42", wrapped.getRecord().getNumber());
    }

    @Test
    public void parsesASendAnswer() {
        VersionInfo info = new VersionInfo();
        // The send answer's "version" becomes the token, and its outbox messages land in
        // inboxMessages.
        info.parse("{\"borange\":{\"date\":\"2011-05-03T12:00:01.000Z\",\"version\":\"2\",\"outbox\":{\"message\":[" + OUT + "]}}}");
        assertEquals("2", info.token);
        assertEquals("d-1", ((Outgoing) info.inboxMessages.get(0)).getSubject());
    }

    @Test
    public void mergingUnreadMessagesNotifiesOnlyOutsideTheOpenConversation() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        BorangeSync first = new BorangeSync();
        first.parse(sync(in(2, false), NULL_AD));
        DalnoroManager account = new DalnoroManager("ann@example.com", "pw", first.getRecord(), app);
        account.mergeRemote(first);

        assertEquals(1, account.getMessages().size());
        // The last-modified time is the sync's "till".
        assertEquals(1304467200000L, account.getLastModified().getMillis());
        Notification n = shadowOf(nm).getNotification(1);
        assertEquals("Bob Ray: hi 2", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Cleared so that the null check below reflects only the second merge.
        nm.cancel(1);

        Conversation open = (Conversation) account.getSyncClient().getGroups().iterator().next();
        // Marks this conversation as the one on screen.
        account.getSyncClient().setParent(open);
        BorangeSync second = new BorangeSync();
        // Both messages are Bob's, so both go to the open conversation: one unread, one read.
        // Count: 1 + 2 = 3.
        second.parse(sync(in(3, false) + "," + in(1, true), NULL_AD));
        account.mergeRemote(second);
        assertEquals(3, account.getMessages().size());
        assertNull(shadowOf(nm).getNotification(1));
    }

    @Test
    public void afterAResetTheOpenConversationStillGetsNoNotice() throws Exception {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        BorangeSync first = new BorangeSync();
        first.parse(sync(in(2, true), NULL_AD));
        DalnoroManager account = new DalnoroManager("ann@example.com", "pw", first.getRecord(), RuntimeEnvironment.getApplication());
        account.mergeRemote(first);
        account.reset();
        // The open conversation is taken from the groups as they stand after the reset.
        account.getSyncClient().setParent((Conversation) account.getSyncClient().getGroups().iterator().next());
        BorangeSync second = new BorangeSync();
        second.parse(sync(in(3, false), NULL_AD));
        account.mergeRemote(second);
        assertNull(shadowOf(nm).getNotification(1));
    }
}
