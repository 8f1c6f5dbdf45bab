// Stand-in for the app's server (and its ad service): a small in-memory HTTP server on 127.0.0.1
// that answers every call ApiClient makes, in the formats the app's parsers read.
package me.dalnoro.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import javax.imageio.ImageIO;

/**
 * Runs a small in-memory HTTP server on the loopback address, which `start` must open before
 * `baseUrl` or `stop` work. Each request is routed in `handle` under the instance lock, which the
 * public test helpers share to read or change the same accounts, messages and attachments. Apart
 * from account creation, verification, password reset, attachments and ads, requests need Basic
 * credentials of a verified account. `send` files a message in the sender's outbox and once in the
 * inbox of each verified account that owns a recipient handle. `sync` answers with messages whose
 * strictly increasing `created` times fall in a half-open span, cut to the newest `page` inbox
 * times. Bodies go through a small map-and-list JSON reader and writer, and a runtime exception in
 * a route is answered 400 with its text.
 */
public final class StubServer {
    static final class Identity { long id; String protocol, handle, code; boolean verified, primary; }
    static final class Account {
        String id, email, password, first, last, activationCode, resetCode;
        long created; boolean verified, hideIdentities, hidePreviews;
        final List<Identity> identities = new ArrayList<>();
        final Map<String, String> devices = new LinkedHashMap<>();
        final List<Map<String, Object>> inbox = new ArrayList<>(), outbox = new ArrayList<>();
    }

    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, byte[]> attachments = new HashMap<>();
    private final Random random = new Random();
    private HttpServer http;
    private long nextId = 1, lastTime;
    private int adsServed;
    /** Most inbox messages one sync answer carries; older ones are left for range fetches. */
    public int page = 50;
    /** Test hook: requests to this path are answered 500. */
    public String failPath;

    public synchronized StubServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() { http.stop(0); }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    // ---------------------------------------------------------------- helpers for tests and runs

    public synchronized String createVerifiedAccount(String email, String password, String first, String last) {
        Account a = createAccount(email, password, first, last);
        verify(a);
        return a.id;
    }

    /** Sends a text from the account of fromEmail to one handle, as the app would; returns the message id. */
    public synchronized String deliver(String fromEmail, String protocol, String toHandle, String text) {
        Map<String, Object> draft = obj("text", text, "distinctiveness", UUID.randomUUID().toString(),
                "to", List.of(obj("protocol", protocol, "handle", toHandle, "name", toHandle)));
        return (String) send(find(fromEmail), draft).get("id");
    }

    /** As deliver, with a stored JPEG attached the way the app attaches an upload. */
    public synchronized String deliverPhoto(String fromEmail, String toHandle, String text, byte[] jpeg) {
        String id = putAttachment(jpeg);
        return (String) send(find(fromEmail), obj("text", text, "distinctiveness", UUID.randomUUID().toString(),
                "to", List.of(obj("protocol", "mailto", "handle", toHandle, "name", toHandle)),
                "attachment", List.of(obj("id", id, "type", "image/jpeg", "url", baseUrl() + "/attachments/" + id)))).get("id");
    }

    /** As if the user changed the password on another device. */
    public synchronized void changePassword(String email, String password) { find(email).password = password; }

    public synchronized String activationCode(String email) { return find(email).activationCode; }

    public synchronized String resetCode(String email) { return find(email).resetCode; }

    public synchronized Map<String, String> devices(String email) { return new HashMap<>(find(email).devices); }

    public synchronized String identityCode(String email, String handle) { return identity(find(email), handle).code; }

    /** What following the link in the verification e-mail or text does. */
    public synchronized void confirmIdentity(String email, String handle) { identity(find(email), handle).verified = true; }

    /** The account as its sync answer shows it ("account", "settings", "inbox", "outbox"). */
    public synchronized Map<String, Object> account(String email) {
        return map(sync(find(email), Long.MIN_VALUE, Long.MAX_VALUE).get("borange"));
    }

    public synchronized int adsServed() { return adsServed; }

    /** Stores a file as an upload would; returns its id (served at /attachments/id). */
    public synchronized String putAttachment(byte[] data) {
        String id = UUID.randomUUID().toString();
        attachments.put(id, data);
        return id;
    }

    private Account find(String email) { return accounts.get(norm("mailto", email)); }

    private static Identity identity(Account a, String handle) {
        for (Identity i : a.identities) if (i.handle.equals(norm(i.protocol, handle))) return i;
        return null;
    }

    // ---------------------------------------------------------------- accounts

    private Account createAccount(String email, String password, String first, String last) {
        Account a = find(email);
        if (a == null) {
            a = new Account();
            a.id = String.valueOf(nextId++);
            a.email = norm("mailto", email);
            a.created = now();
            a.activationCode = code();
            accounts.put(a.email, a);
            addIdentity(a, "mailto", email).primary = true;
        }
        a.password = password;
        a.first = first;
        a.last = last;
        return a;
    }

    private void verify(Account a) {
        a.verified = true;
        identity(a, a.email).verified = true;
    }

    private Identity addIdentity(Account a, String protocol, String handle) {
        Identity i = new Identity();
        i.id = nextId++;
        i.protocol = protocol;
        i.handle = norm(protocol, handle);
        i.code = code();
        a.identities.add(i);
        return i;
    }

    /** The verified account that owns a handle, if any. */
    private Account owner(String protocol, String handle) {
        String h = norm(protocol, handle);
        for (Account a : accounts.values())
            for (Identity i : a.identities)
                if (a.verified && i.verified && i.protocol.equals(protocol) && i.handle.equals(h)) return a;
        return null;
    }

    /** Handles are kept the way the app normalizes them before hashing (lower-case e-mail, +1 phone). */
    static String norm(String protocol, String handle) {
        handle = handle.trim();
        if ("mailto".equals(protocol)) return handle.toLowerCase();
        String digits = handle.replaceAll("[^0-9]", "");
        if (handle.startsWith("+")) return "+" + digits;
        if (digits.length() == 10 && !digits.startsWith("0")) return "+1" + digits;
        return digits.length() >= 11 && digits.length() <= 13 ? "+" + digits : digits;
    }

    private static boolean validHandle(String protocol, String handle) {
        if ("mailto".equals(protocol)) return handle.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        return "tel".equals(protocol) && handle.matches("\\+?[0-9 ()./-]+") && handle.replaceAll("[^0-9]", "").length() >= 7;
    }

    // ---------------------------------------------------------------- messages

    /** Files the message in the sender's outbox and in the inbox of each registered recipient. */
    private Map<String, Object> send(Account from, Map<String, Object> draft) {
        List<Object> senderIds = new ArrayList<>(), to = new ArrayList<>(), inTo = new ArrayList<>();
        for (Identity i : from.identities) if (i.verified) senderIds.add(obj("protocol", i.protocol, "handle", i.handle));
        for (Object o : list(draft.get("to"))) {
            String protocol = str(map(o), "protocol"), handle = norm(protocol, str(map(o), "handle"));
            Object name = map(o).get("name");
            to.add(obj("protocol", protocol, "handle", handle, "name", name == null ? "" : name));
            inTo.add(obj("protocol", protocol, "handle", handle));
        }
        Map<String, Object> out = obj("id", UUID.randomUUID().toString(), "text", str(draft, "text"), "created", now(),
                "distinctiveness", str(draft, "distinctiveness"), "to", to,
                "from", obj("firstName", from.first, "middleName", "", "lastName", from.last, "identity", senderIds));
        if (draft.get("attachment") != null && !list(draft.get("attachment")).isEmpty()) out.put("attachment", draft.get("attachment"));
        from.outbox.add(out);
        List<Account> delivered = new ArrayList<>();
        for (Object o : inTo) {
            Account target = owner(str(map(o), "protocol"), str(map(o), "handle"));
            if (target == null || delivered.contains(target)) continue;
            delivered.add(target);
            Map<String, Object> in = new LinkedHashMap<>(out);
            in.remove("distinctiveness");
            in.put("to", inTo);
            in.put("read", false);
            target.inbox.add(in);
        }
        return out;
    }

    /** The sync answer with the messages created from since up to (not including) till; of more, only the newest page. */
    private Map<String, Object> sync(Account a, long since, long till) {
        String date = iso(Math.min(till, now()));
        List<Long> times = new ArrayList<>();
        for (Map<String, Object> m : a.inbox) if ((Long) m.get("created") >= since && (Long) m.get("created") < till) times.add((Long) m.get("created"));
        times.sort(null);
        if (times.size() > page) since = times.get(times.size() - page);
        List<Object> ids = new ArrayList<>();
        for (Identity i : a.identities)
            ids.add(obj("protocol", i.protocol, "handle", i.handle, "verified", i.verified, "primary", i.primary, "id", i.id));
        return obj("borange", obj("date", date, "version", "1",
                "account", obj("id", a.id, "firstName", a.first, "lastName", a.last, "created", iso(a.created), "identity", ids),
                "settings", obj("hideApnsIdentities", a.hideIdentities, "hideApnsPreviews", a.hidePreviews),
                "inbox", obj("since", iso(since == Long.MIN_VALUE ? a.created : since), "till", date, "message", within(a.inbox, since, till)),
                "outbox", obj("message", within(a.outbox, since, till)),
                "adServers", List.of(obj("type", "creative", "proportion", 100, "url", baseUrl() + "/ads/banner", "account", a.id))));
    }

    private static List<Object> within(List<Map<String, Object>> box, long since, long till) {
        List<Object> result = new ArrayList<>();
        for (Map<String, Object> m : box) {
            long created = (Long) m.get("created");
            if (created >= since && created < till) result.add(withIsoDate(m));
        }
        return result;
    }

    private static Map<String, Object> withIsoDate(Map<String, Object> m) {
        Map<String, Object> copy = new LinkedHashMap<>(m);
        copy.put("created", iso((Long) m.get("created")));
        return copy;
    }

    private static void mark(List<Map<String, Object>> box, List<Object> ids, boolean delete) {
        for (Object id : ids)
            for (Map<String, Object> m : new ArrayList<>(box))
                if (m.get("id").equals(id)) {
                    if (delete) box.remove(m); else m.put("read", true);
                }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange x) throws IOException {
        byte[] body = x.getRequestBody().readAllBytes();
        int status = 200;
        Object answer = "";
        String type = "application/octet-stream";
        synchronized (this) {
            try {
                String path = x.getRequestURI().getPath(), method = x.getRequestMethod(), route = method + " " + path;
                Map<String, String> q = query(x.getRequestURI().getRawQuery());
                String[] seg = path.split("/");
                boolean open = route.equals("POST /account") || route.equals("POST /account/verify")
                        || route.equals("POST /password/reset") || path.startsWith("/attachments/") || path.startsWith("/ads/");
                Account a = open ? null : authenticate(x);
                if (path.equals(failPath)) status = 500;
                else if (!open && a == null) {
                    x.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"dalnoro\"");
                    status = 401;
                } else if (route.equals("POST /account")) {
                    Map<String, Object> j = json(body);
                    Account old = find(str(j, "email"));
                    if (old != null && old.verified) status = 409;
                    else createAccount(str(j, "email"), str(j, "password"), str(j, "firstName"), str(j, "lastName"));
                } else if (route.equals("POST /account/verify")) {
                    Map<String, Object> j = json(body);
                    Account v = find(str(j, "email"));
                    if (v != null && v.activationCode.equals(str(j, "code").trim())) verify(v); else status = 403;
                } else if (route.equals("POST /password/reset")) {
                    Account r = find(str(json(body), "identifier"));
                    if (r == null) status = 404; else r.resetCode = code();
                } else if (route.equals("GET /account")) {
                    answer = sync(a, Long.MIN_VALUE, Long.MAX_VALUE);
                } else if (route.equals("GET /account/updates")) {
                    answer = sync(a, q.containsKey("since") ? parse(q.get("since")) : Long.MIN_VALUE, Long.MAX_VALUE);
                } else if (route.equals("GET /account/range")) {
                    long since = parse(q.get("since")), till = parse(q.get("till"));
                    if (since > till) status = 400; else answer = sync(a, since, till);
                } else if (route.equals("POST /devices")) {
                    Map<String, Object> j = json(body);
                    a.devices.put(str(j, "deviceId"), str(j, "registrationId"));
                } else if (route.equals("GET /identities")) {
                    List<Object> found = new ArrayList<>();
                    String name = q.getOrDefault("q", "").toLowerCase();
                    for (Account o : accounts.values())
                        if (o.verified && !name.isEmpty() && (o.first + " " + o.last).toLowerCase().contains(name))
                            found.add(map(map(sync(o, 0, 0).get("borange")).get("account")));
                    answer = obj("account", found);
                } else if (route.equals("POST /identities")) {
                    Map<String, Object> j = json(body);
                    String protocol = str(j, "protocol"), handle = str(j, "handle");
                    if (!validHandle(protocol, handle) || identity(a, handle) != null || owner(protocol, handle) != null) status = 400;
                    else addIdentity(a, protocol, handle);
                } else if (seg.length >= 3 && seg[1].equals("identities")) {
                    Identity i = null;
                    for (Identity c : a.identities) if (String.valueOf(c.id).equals(seg[2])) i = c;
                    String rest = seg.length > 3 ? seg[3] : "";
                    if (i == null) status = 404;
                    else if (rest.equals("verification") && method.equals("POST")) {
                        if (i.verified) status = 400; else i.code = code();
                    } else if (rest.isEmpty() && method.equals("DELETE")) {
                        if (i.handle.equals(a.email)) status = 400; else a.identities.remove(i);
                    } else if (rest.equals("primary") && (method.equals("PUT") || method.equals("DELETE"))) {
                        if (!i.verified) status = 400;
                        else {
                            if (method.equals("PUT")) for (Identity c : a.identities) c.primary = false;
                            i.primary = method.equals("PUT");
                        }
                    } else status = 404;
                } else if (route.equals("PUT /account/name")) {
                    Map<String, Object> j = json(body);
                    a.first = str(j, "firstName");
                    a.last = str(j, "lastName");
                } else if (route.equals("PUT /account/settings")) {
                    Map<String, Object> j = json(body);
                    if (j.containsKey("hideApnsPreviews")) a.hidePreviews = (Boolean) j.get("hideApnsPreviews");
                    if (j.containsKey("hideApnsIdentities")) a.hideIdentities = (Boolean) j.get("hideApnsIdentities");
                } else if (route.equals("POST /messages")) {
                    Map<String, Object> draft = json(body);
                    if (list(draft.get("to")).isEmpty()) status = 400;
                    else answer = obj("borange", obj("date", iso(now()), "version", "1",
                            "outbox", obj("message", List.of(withIsoDate(send(a, draft))))));
                } else if (route.equals("POST /attachments")) {
                    String mime = x.getRequestHeaders().getFirst("Content-Type"), id = putAttachment(body);
                    answer = obj("attachment", obj("id", id, "type", mime, "url", baseUrl() + "/attachments/" + id));
                } else if (method.equals("GET") && path.startsWith("/attachments/")) {
                    byte[] s = attachments.get(path.substring("/attachments/".length()));
                    // Served as octet-stream: the app reads the body with URL.getContent(), which on a
                    // JVM turns image types into image producers instead of the stream a phone gives.
                    if (s == null) status = 404; else answer = s;
                } else if (route.equals("POST /messages/read")) {
                    // A mark already applied, or on a message deleted since, is a success too.
                    mark(a.inbox, list(json(body).get("id")), false);
                } else if (route.equals("POST /messages/delete")) {
                    List<Object> ids = list(json(body).get("id"));
                    mark(a.inbox, ids, true);
                    mark(a.outbox, ids, true);
                } else if (route.equals("POST /hashes")) {
                    List<Object> asked = list(json(body).get("hash"));
                    StringBuilder known = new StringBuilder();
                    for (Account o : accounts.values())
                        for (Identity i : o.identities)
                            if (o.verified && i.verified && asked.contains(sha1(i.handle))) known.append(sha1(i.handle)).append('\n');
                    answer = known.toString();
                } else if (route.equals("GET /promo")) {
                    answer = a.first + " invites you to Dalnoro: write to " + a.email + " for free. Get it at " + baseUrl() + "/invite/" + a.id;
                } else if (route.equals("GET /ads/banner")) {
                    adsServed++;
                    type = "text/xml";
                    answer = "<?xml version=\"1.0\"?><banner><banner_link>" + baseUrl() + "/ads/click/" + adsServed
                            + "</banner_link><banner_text>Ad " + adsServed + " for account " + q.get("account")
                            + "</banner_text><image_address>" + baseUrl() + "/ads/image.png</image_address></banner>";
                } else if (route.equals("GET /ads/image.png")) {
                    BufferedImage image = new BufferedImage(32, 8, BufferedImage.TYPE_INT_RGB);
                    for (int px = 0; px < 32; px++) for (int py = 0; py < 8; py++) image.setRGB(px, py, 0x3366cc);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(image, "png", png);
                    answer = png.toByteArray();
                } else status = 404;
            } catch (RuntimeException e) {
                status = 400;
                answer = String.valueOf(e);
            }
        }
        if (answer instanceof Map) { answer = write(answer); type = "application/json"; }
        else if (answer instanceof String && type.endsWith("stream")) type = "text/plain";
        byte[] out = answer instanceof byte[] ? (byte[]) answer : answer.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }

    private Account authenticate(HttpExchange x) {
        String h = x.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Basic ")) return null;
        String[] up = new String(Base64.getDecoder().decode(h.substring(6).trim()), StandardCharsets.UTF_8).split(":", 2);
        Account a = up.length == 2 ? find(up[0]) : null;
        return a != null && a.verified && a.password.equals(up[1]) ? a : null;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null)
            for (String p : raw.split("&")) {
                String[] kv = p.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return q;
    }

    private static long parse(String iso) { return Instant.parse(iso).toEpochMilli(); }

    private static String iso(long millis) { return ISO.format(Instant.ofEpochMilli(millis)); }

    /** Strictly increasing times, so each message falls in exactly one sync span. */
    private long now() { return lastTime = Math.max(lastTime + 1, System.currentTimeMillis()); }

    private String code() { return String.format("%06d", random.nextInt(1000000)); }

    static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.ISO_8859_1)))
                hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- JSON (objects are Maps, arrays Lists)

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object o) { return (Map<String, Object>) o; }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) { return o == null ? List.of() : (List<Object>) o; }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof String)) throw new IllegalArgumentException("missing " + key);
        return (String) v;
    }

    static String write(Object o) {
        if (o == null) return "null";
        if (o instanceof Map) {
            StringBuilder b = new StringBuilder("{");
            for (Map.Entry<String, Object> e : map(o).entrySet())
                b.append(b.length() > 1 ? "," : "").append(write(e.getKey())).append(':').append(write(e.getValue()));
            return b.append('}').toString();
        }
        if (o instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object e : list(o)) b.append(b.length() > 1 ? "," : "").append(write(e));
            return b.append(']').toString();
        }
        if (!(o instanceof String)) return String.valueOf(o);
        StringBuilder b = new StringBuilder("\"");
        for (char c : ((String) o).toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static Map<String, Object> json(byte[] body) {
        int[] at = {0};
        return map(read(new String(body, StandardCharsets.UTF_8), at));
    }

    private static Object read(String s, int[] at) {
        while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
        char c = s.charAt(at[0]);
        if (c == '{' || c == '[') {
            boolean isMap = c == '{';
            Map<String, Object> m = new LinkedHashMap<>();
            List<Object> l = new ArrayList<>();
            at[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(at[0]))) at[0]++;
                if (s.charAt(at[0]) == (isMap ? '}' : ']')) { at[0]++; return isMap ? m : l; }
                if (s.charAt(at[0]) == ',') { at[0]++; continue; }
                if (isMap) {
                    String key = (String) read(s, at);
                    while (s.charAt(at[0]) != ':') at[0]++;
                    at[0]++;
                    m.put(key, read(s, at));
                } else l.add(read(s, at));
            }
        }
        if (c == '"') {
            StringBuilder b = new StringBuilder();
            for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
                char d = s.charAt(at[0]);
                if (d != '\\') { b.append(d); continue; }
                d = s.charAt(++at[0]);
                if (d == 'u') { b.append((char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16)); at[0] += 4; }
                else b.append(d == 'n' ? '\n' : d == 't' ? '\t' : d == 'r' ? '\r' : d == 'b' ? '\b' : d == 'f' ? '\f' : d);
            }
            at[0]++;
            return b.toString();
        }
        int start = at[0];
        while (at[0] < s.length() && ",}] \n\r\t".indexOf(s.charAt(at[0])) < 0) at[0]++;
        String word = s.substring(start, at[0]);
        if (word.equals("true") || word.equals("false")) return Boolean.valueOf(word);
        if (word.equals("null")) return null;
        return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : Double.valueOf(word);
    }
}
