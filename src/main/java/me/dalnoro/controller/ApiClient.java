package me.dalnoro.controller;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import me.dalnoro.R;
import me.dalnoro.contact.Draft;
import me.dalnoro.contact.ContactEntry;
import me.dalnoro.contact.FixedRange;
import me.dalnoro.contact.Incoming;
import me.dalnoro.http.HttpRequestTask;
import me.dalnoro.lookup.DateUtils;
import org.joda.time.DateTime;

/**
 * Builds one HTTP request per server call and runs it in an HttpRequestTask, whose broadcast goes
 * to the receiver with the given id. The server's base URL is the string resource api_base_url.
 */
final class ApiClient {

    public static void createAccount(Context context, String receiverId, String email, String password, String firstName, String lastName) {
        send(context, receiverId, null, post(context, "/account", json("email", email, "password", password, "firstName", firstName, "lastName", lastName)));
    }

    public static void fetchAccount(Context context, String receiverId, String email, String password) {
        send(context, receiverId, new UsernamePasswordCredentials(email, password), new HttpGet(url(context, "/account")));
    }

    public static void verifyIdentity(Context context, String receiverId, String email, String code) {
        send(context, receiverId, null, post(context, "/account/verify", json("email", email, "code", code)));
    }

    public static void forgotPassword(Context context, String receiverId, String identifier) {
        send(context, receiverId, null, post(context, "/password/reset", json("identifier", identifier)));
    }

    public static void registerDevice(Context context, String receiverId, DalnoroManager account, String registrationId, String deviceId) {
        send(context, receiverId, account, post(context, "/devices", json("registrationId", registrationId, "deviceId", deviceId)));
    }

    public static void findIdentities(Context context, String receiverId, DalnoroManager account, String name) {
        send(context, receiverId, account, new HttpGet(url(context, "/identities?q=" + encode(name))));
    }

    public static void addIdentity(Context context, String receiverId, DalnoroManager account, Enum type, String handle) {
        send(context, receiverId, account, post(context, "/identities", json("protocol", ContactEntry.formatType(type), "handle", handle)));
    }

    /**
     * The ad url comes from the sync answer and is absolute; no credentials are sent.
     */
    public static void fetchAd(Context context, String receiverId, String adUrl, String adAccount, String deviceHash) {
        send(context, receiverId, null, new HttpGet(adUrl + "?account=" + encode(adAccount) + "&hash=" + encode(deviceHash)));
    }

    public static void fetchAccountUpdates(Context context, String receiverId, DalnoroManager account) {
        DateTime since = account.getLastModified();
        send(context, receiverId, account, new HttpGet(url(context, "/account/updates" + (since == null ? "" : "?since=" + encode(DateUtils.formatDate(since))))));
    }

    public static void fetchAccountRange(Context context, String receiverId, DalnoroManager account, FixedRange range) {
        send(context, receiverId, account, new HttpGet(url(context, "/account/range?since=" + encode(DateUtils.formatDate(range.getStart()))
                + "&till=" + encode(DateUtils.formatDate(range.getEnd())))));
    }

    public static void sendMessage(Context context, String receiverId, DalnoroManager account, Draft message) {
        send(context, receiverId, account, post(context, "/messages", MessageJson.toJson(message)));
    }

    public static void uploadAttachment(Context context, String receiverId, DalnoroManager account, byte[] data, String mimeType) {
        HttpPost request = new HttpPost(url(context, "/attachments"));
        ByteArrayEntity entity = new ByteArrayEntity(data);
        entity.setContentType(mimeType);
        request.setEntity(entity);
        send(context, receiverId, account, request);
    }

    public static void updateName(Context context, String receiverId, DalnoroManager account, String firstName, String lastName) {
        send(context, receiverId, account, body(new HttpPut(url(context, "/account/name")), json("firstName", firstName, "lastName", lastName)));
    }

    public static void setHideApnsPreviews(Context context, String receiverId, DalnoroManager account, boolean hide) {
        send(context, receiverId, account, body(new HttpPut(url(context, "/account/settings")), "{\"hideApnsPreviews\":" + hide + "}"));
    }

    public static void setHideApnsIdentities(Context context, String receiverId, DalnoroManager account, boolean hide) {
        send(context, receiverId, account, body(new HttpPut(url(context, "/account/settings")), "{\"hideApnsIdentities\":" + hide + "}"));
    }

    public static void sendVerification(Context context, String receiverId, DalnoroManager account, long identityId) {
        send(context, receiverId, account, post(context, "/identities/" + identityId + "/verification", "{}"));
    }

    public static void deleteIdentity(Context context, String receiverId, DalnoroManager account, long identityId) {
        send(context, receiverId, account, new HttpDelete(url(context, "/identities/" + identityId)));
    }

    public static void makePrimaryIdentity(Context context, String receiverId, DalnoroManager account, long identityId) {
        send(context, receiverId, account, body(new HttpPut(url(context, "/identities/" + identityId + "/primary")), "{}"));
    }

    public static void makeNotPrimaryIdentity(Context context, String receiverId, DalnoroManager account, long identityId) {
        send(context, receiverId, account, new HttpDelete(url(context, "/identities/" + identityId + "/primary")));
    }

    public static void markRead(Context context, String receiverId, DalnoroManager account, List messages) {
        JSONArray ids = new JSONArray();
        for (Object message : messages) {
            ids.put(((Incoming) message).getUuid().toString());
        }
        send(context, receiverId, account, post(context, "/messages/read", "{\"id\":" + ids + "}"));
    }

    public static void removeMessages(Context context, String receiverId, DalnoroManager account, List messageIds) {
        send(context, receiverId, account, post(context, "/messages/delete", "{\"id\":" + new JSONArray(messageIds) + "}"));
    }

    public static void checkHashes(Context context, String receiverId, DalnoroManager account, List hashes) {
        send(context, receiverId, account, post(context, "/hashes", "{\"hash\":" + new JSONArray(hashes) + "}"));
    }

    public static void fetchPromoText(Context context, String receiverId, DalnoroManager account) {
        send(context, receiverId, account, new HttpGet(url(context, "/promo")));
    }

    private static void send(Context context, String receiverId, Object credentials, HttpUriRequest request) {
        if (credentials instanceof DalnoroManager) {
            DalnoroManager account = (DalnoroManager) credentials;
            credentials = new UsernamePasswordCredentials(account.getUserId(), account.getPassword());
        }
        new HttpRequestTask(context, receiverId, (UsernamePasswordCredentials) credentials).execute(request);
    }

    private static String url(Context context, String path) {
        return context.getString(R.string.api_base_url) + path;
    }

    private static HttpPost post(Context context, String path, String json) {
        return body(new HttpPost(url(context, path)), json);
    }

    private static <T extends HttpEntityEnclosingRequestBase> T body(T request, String json) {
        StringEntity entity = new StringEntity(json, "UTF-8");
        entity.setContentType("application/json");
        request.setEntity(entity);
        return request;
    }

    private static String json(String... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                json.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return json.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
