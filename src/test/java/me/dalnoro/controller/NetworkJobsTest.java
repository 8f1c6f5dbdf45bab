/*
 * Checks the network jobs end to end against StubServer. Synced messages land in conversations and
 * in the store. Mark-read and delete requests clear their queues once the server confirms them.
 * The user lookup cache learns who is a user. Attachment bytes are downloaded once and then read
 * locally, and sync starts the ad rotation. The last test checks the network notification during a
 * pending request.
 */
package me.dalnoro.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dalnoro.contact.Attachment;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.ContactType;
import me.dalnoro.contact.Conversation;
import me.dalnoro.contact.Incoming;

import org.junit.Test;

public class NetworkJobsTest extends ServerTestCase {

    @Test
    public void syncPutsNewMessagesInConversationsAndTheStore() {
        server.deliver(BOB, "mailto", ANN, "Hi Ann");
        sync();
        Conversation c = (Conversation) account.getSyncClient().getGroups().iterator().next();
        assertEquals("Hi Ann", c.getLatestTitle());
        // A second manager built on the same account reads the message back, so sync also wrote it
        // to the store.
        assertEquals(1, new DalnoroManager(ANN, PW, account.getAccount(), app).getMessages().size());
    }

    @Test
    public void markReadTellsTheServerAndEmptiesTheQueue() {
        server.deliver(BOB, "mailto", ANN, "Read me");
        sync();
        List read = new ArrayList(account.getMessages());
        account.markRead(read);
        NetworkManager.getInstance().markRead(read);
        // The queue empties only after the server confirms the request.
        await(() -> store().loadShouldMarkRead().isEmpty());
        // The same objects passed to markRead report deleted afterwards.
        assertTrue(((Incoming) read.get(0)).isDeleted());
        assertEquals(true, serverBox(ANN, "inbox").get(0).get("read"));
    }

    @Test
    public void deleteRemovesTheMessageOnTheServerAndEmptiesTheQueue() {
        server.deliver(BOB, "mailto", ANN, "Delete me");
        sync();
        List gone = new ArrayList(account.getMessages());
        account.deleteItems(gone);
        // Deletion removes the messages locally right away, before the server answers.
        assertTrue(account.getMessages().isEmpty());
        await(() -> store().loadShouldDelete().isEmpty());
        assertTrue(serverBox(ANN, "inbox").isEmpty());
        // Queued again, as when the answer was lost: the next start sends it and it leaves the queue.
        store().addShouldDelete(gone);
        account.sendQueued();
        await(() -> store().loadShouldDelete().isEmpty());
    }

    @Test
    public void hashCheckCachesWhoUsesDalnoro() throws Exception {
        ContactEntry bob = new ContactEntry(ContactType.MAILTO, BOB, null);
        ContactEntry stranger = new ContactEntry(ContactType.MAILTO, "zed@example.com", null);
        boolean[] updated = {false};
        UserLookupCache cache = account.getUserLookupCache();
        cache.addListener(() -> updated[0] = true);
        cache.prefetch(Arrays.asList(bob, stranger));
        // The listener flips the flag once the lookup answer arrives.
        await(() -> updated[0]);
        assertTrue(cache.isUser(bob));
        assertFalse(cache.isUser(stranger));
    }

    @Test
    public void pictureIsDownloadedOnceAndThenReadFromTheStore() throws Exception {
        byte[] jpeg = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
        Attachment photo = new Attachment();
        // The server stores the bytes and returns the name under which they can be downloaded.
        photo.setName(server.putAttachment(jpeg));
        photo.setUrl(new URL(server.baseUrl() + "/attachments/" + photo.getName()));
        byte[][] loaded = {null};
        // The first load returns null and delivers the bytes later through the callback.
        assertNull(account.getContactStore().loadBytes(photo, (a, data) -> loaded[0] = data));
        await(() -> loaded[0] != null);
        assertArrayEquals(jpeg, loaded[0]);
        server.stop();
        // With the server stopped, the bytes come straight back from the store without a callback.
        assertArrayEquals(jpeg, account.getContactStore().loadBytes(photo, null));
        server.start(8765);
    }

    @Test
    public void syncStartsTheAdRotation() {
        server.deliver(BOB, "mailto", ANN, "Hi");
        sync();
        AdManager ads = account.getAdManager();
        await(() -> ads.getCurrentAd() != null && ads.nextAd != null);
        assertEquals(server.baseUrl() + "/ads/image.png", ads.getCurrentAd().imageUrl);
        assertTrue(ads.getCurrentAd().text.startsWith("Ad "));
        // Two ads fetched, one current and one waiting as next.
        assertEquals(2, server.adsServed());
    }

    @Test
    public void aPendingRequestShowsTheNetworkNotificationUntilItsAnswer() throws Exception {
        // As in a fresh process: requests that earlier tests left unanswered don't count.
        for (String name : new String[] {"activeRequests", "notificationShown"}) {
            // Resets the static counters through reflection, since they live in static fields.
            java.lang.reflect.Field f = NetworkManager.class.getDeclaredField(name);
            f.setAccessible(true);
            // Zero pending requests and no notification shown.
            f.set(null, name.equals("activeRequests") ? (Object) 0 : false);
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Recorder reset = new Recorder();
        NetworkManager.getInstance().forgotPassword(ANN, reset);
        // Notification 666 appears as soon as the request is sent.
        assertNotNull(shadowOf(nm).getNotification(666));
        await(() -> reset.status != null);
        // It is removed again once the answer has arrived.
        assertNull(shadowOf(nm).getNotification(666));
    }
}
