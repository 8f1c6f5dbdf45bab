/*
 * Drives NetworkManager against a local StubServer to check failure paths. It covers HTTP error
 * codes for activation, sign-in and identity add, and credentials withheld from a second server. A
 * stopped server counts as a network failure. A queued mark-read that failed is sent again on the
 * next upload. Each request reports to a Recorder, and the test polls with await until its status,
 * failure flag or queue state changes.
 */
package me.dalnoro.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.dalnoro.contact.ContactType;
import me.dalnoro.http.HttpRequestTask;
import me.dalnoro.stubserver.StubServer;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.junit.Test;

public class NetworkErrorsTest extends ServerTestCase {

    @Test
    public void wrongActivationCodeIs403AndTheRightOneVerifies() {
        Recorder created = new Recorder(), wrong = new Recorder(), right = new Recorder(), signIn = new Recorder();
        // The account is created first; only its finishing matters here, not its status.
        NetworkManager.getInstance().createAccount("cy@example.com", "pw1", "Cy", "Fox", created);
        await(() -> created.status != null);
        NetworkManager.getInstance().verifyAccount("cy@example.com", "not-it", wrong);
        await(() -> wrong.status != null);
        assertEquals(403, (int) wrong.status);
        // The stub server hands out the real activation code for this email.
        NetworkManager.getInstance().verifyAccount("cy@example.com", server.activationCode("cy@example.com"), right);
        await(() -> right.status != null);
        assertEquals(200, (int) right.status);
        NetworkManager.getInstance().signIn("cy@example.com", "pw1", signIn);
        await(() -> signIn.status != null);
        // A successful sign-in body carries the account's first name as JSON.
        assertTrue(signIn.body.contains("\"firstName\":\"Cy\""));
    }

    @Test
    public void wrongPasswordEndsIn401() {
        Recorder signIn = new Recorder();
        NetworkManager.getInstance().signIn(ANN, "guess", signIn);
        await(() -> signIn.status != null);
        assertEquals(401, (int) signIn.status);
    }

    @Test
    public void anotherServerThatAsksGetsNoCredentials() throws Exception {
        // A second server on port 8766 holds the same account and password, so a 401 can only mean
        // the task sent no credentials.
        StubServer other = new StubServer();
        other.start(8766);
        other.createVerifiedAccount(ANN, PW, "Ann", "Lee");
        // The task broadcasts its result under the given action name, here "other".
        new HttpRequestTask(app, "other", new UsernamePasswordCredentials(ANN, PW)).execute(new HttpGet("http://127.0.0.1:8766/account"));
        await(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "other".equals(i.getAction())));
        // Stopped before reading the broadcast, once the answer has arrived.
        other.stop();
        Intent answer = shadowOf(app).getBroadcastIntents().stream().filter(i -> "other".equals(i.getAction())).findFirst().get();
        assertEquals(401, answer.getIntExtra("httpResponseStatus", 0));
    }

    @Test
    public void badHandleIs400AndAGoodOneIsAdded() {
        Recorder bad = new Recorder(), good = new Recorder();
        // "12" is too short to be a phone number, so the server answers 400.
        NetworkManager.getInstance().addIdentity(ContactType.TEL, "12", bad);
        await(() -> bad.status != null);
        assertEquals(400, (int) bad.status);
        NetworkManager.getInstance().addIdentity(ContactType.TEL, "(416) 555-0100", good);
        await(() -> good.status != null);
        List<Map<String, Object>> ids = (List<Map<String, Object>>) ((Map<String, Object>) server.account(ANN).get("account")).get("identity");
        // Index 1 follows the account's existing identity; the number is stored normalized and
        // unverified.
        assertEquals("+14165550100", ids.get(1).get("handle"));
        assertEquals(false, ids.get(1).get("verified"));
    }

    @Test
    public void stoppedServerIsANetworkFailure() throws Exception {
        server.stop();
        Recorder reset = new Recorder();
        NetworkManager.getInstance().forgotPassword(ANN, reset);
        // With the server down, the request ends in a failure rather than a status.
        await(() -> reset.failed);
        // Restarted on 8765, the port the other tests use.
        server.start(8765);
    }

    @Test
    public void failedMarkReadIsRepeatedByTheNextUpload() throws Exception {
        server.deliver(BOB, "mailto", ANN, "Read me later");
        sync();
        List read = new ArrayList(account.getMessages());
        account.markRead(read);
        server.stop();
        // Sent while the server is down, so the request fails and the message stays queued.
        NetworkManager.getInstance().markRead(read);
        int[] ticks = {0};
        // A fixed wait: the condition turns true only after await has polled more than 50 times.
        await(() -> ++ticks[0] > 50);
        assertEquals(1, store().loadShouldMarkRead().size());
        server.start(8765);
        account.sendQueued();
        // The restarted server accepts the queued request, which empties the queue and marks the
        // inbox copy read.
        await(() -> store().loadShouldMarkRead().isEmpty());
        assertEquals(true, serverBox(ANN, "inbox").get(0).get("read"));
    }
}
