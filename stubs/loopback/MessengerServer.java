// Stand-in for the messenger's servers (WIM API, Robusto API, suggestions, SMS login): a
// loopback HTTP server that keeps accounts, sessions and their event queues, buddy lists,
// presence, dialogs, chats, snaps, clients and address books, and computes each reply from the
// request. The app reaches it through DefaultHosts ("messenger.server" system property).
package loopback;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class MessengerServer {

    /** Largest long-poll wait the server grants, in ms. */
    static final long MAX_POLL_MS = 30000;
    static final int MAX_CLIENTS = 5;

    final String devKey;
    final HttpServer http;
    /**
     * Everything lives in these in-memory maps and is lost when the process stops, unlike the real
     * servers, which keep accounts and message history.
     */
    final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    final Map<String, Account> authTokens = new HashMap<String, Account>();
    final Map<Long, Client> clients = new HashMap<Long, Client>();
    final Map<String, String[]> smsSessions = new HashMap<String, String[]>();
    final Map<String, Dialog> dialogs = new HashMap<String, Dialog>();
    final Map<String, Chat> chats = new LinkedHashMap<String, Chat>();
    final List<JsonObject> abuseReports = new ArrayList<JsonObject>();
    /** The sticker store: packs, purchases and sticker images. */
    public final StoreService store = new StoreService();
    /** The face-masks catalogue and its archives. */
    public final MasksService masks = new MasksService();
    private final SecureRandom random = new SecureRandom();
    private long counter = 1000;

    private MessengerServer(String devKey, int port) throws IOException {
        this.devKey = devKey;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::handle);
    }

    /** Starts on a free port (0) or the given one and points the app's HTTP client at it. */
    public static MessengerServer start(String devKey, int port) throws IOException {
        MessengerServer server = new MessengerServer(devKey, port);
        server.http.start();
        System.setProperty("messenger.server", "127.0.0.1:" + server.http.getAddress().getPort());
        return server;
    }

    public void stop() {
        System.clearProperty("messenger.server");
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Usage: MessengerServer DEVKEY [PORT] [uin:token:sessionKey:phone ...] */
    public static void main(String[] args) throws IOException {
        MessengerServer server = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0);
        for (int i = 2; i < args.length; i++) {
            String[] a = args[i].split(":");
            server.addAccount(a[0], a[1], a[2], a.length > 3 ? a[3] : null, a[0]);
        }
        server.store.addPack(1, "Cats", 4);
        server.store.addPack(2, "Dogs", 4);
        System.out.println("messenger.server=127.0.0.1:" + server.getPort());
    }

    // ------------------------------------------------------------------ state

    public static final class Account {
        public String uin, token, sessionKey, phone, friendly, stamp;
        public String state = "offline", statusMsg, mood, moodTitle;
        public int flags;
        public long timeZoneOffset;
        public final JsonObject profile = new JsonObject();
        final Map<String, List<String>> groups = new LinkedHashMap<String, List<String>>();
        final Map<String, String> buddyNames = new HashMap<String, String>();
        final Set<String> ignores = new LinkedHashSet<String>();
        final Set<String> muted = new HashSet<String>();
        final Map<String, Long> hidden = new HashMap<String, Long>();
        public final Set<String> addressBook = new LinkedHashSet<String>();
        final Set<String> pymkExcluded = new HashSet<String>();
        final Set<String> snapIgnore = new LinkedHashSet<String>();
        final Map<String, Long> snapsViewedTill = new HashMap<String, Long>();
        final List<Snap> snaps = new ArrayList<Snap>();
        public JsonObject push;

        Set<String> buddies() {
            Set<String> all = new LinkedHashSet<String>();
            for (List<String> group : groups.values()) {
                all.addAll(group);
            }
            return all;
        }
    }

    static final class Session {
        final String aimsid;
        final Account account;
        final List<String> subscribed;
        final List<JsonObject> events = new ArrayList<JsonObject>();
        long seq;

        Session(String aimsid, Account account, List<String> subscribed) {
            this.aimsid = aimsid;
            this.account = account;
            this.subscribed = subscribed;
        }
    }

    static final class Client {
        final long id;
        final Account account;
        JsonObject ua;

        Client(long id, Account account) {
            this.id = id;
            this.account = account;
        }
    }

    static final class Message {
        long id, time;
        String from, text, sticker;
        final Set<String> hiddenFor = new HashSet<String>();
    }

    static final class Dialog {
        final List<Message> messages = new ArrayList<Message>();
        final Map<String, Long> lastRead = new HashMap<String, Long>();
        final List<long[]> patches = new ArrayList<long[]>();
        long patchVersion = 1;
    }

    static final class Chat {
        String sn, stamp, name, about, rules, location, defaultRole = "member", owner;
        boolean isPublic, live, controlled, joinModeration, voiceChat, ageRestriction;
        long createTime, infoVersion = 1, membersVersion = 1;
        final Map<String, String> members = new LinkedHashMap<String, String>();
        final Set<String> pending = new LinkedHashSet<String>();
        final Set<String> blocked = new LinkedHashSet<String>();
    }

    static final class Snap {
        long id, time;
        String url;
        final Set<String> viewers = new LinkedHashSet<String>();
    }

    public synchronized void addAccount(String uin, String token, String sessionKey, String phone, String friendly) {
        Account account = new Account();
        account.uin = uin;
        account.token = token;
        account.sessionKey = sessionKey;
        account.phone = phone;
        account.friendly = friendly;
        account.stamp = newId();
        account.profile.addProperty("friendlyName", friendly);
        accounts.put(uin, account);
    }

    /** Puts buddy into uin's buddy list group. */
    public synchronized void addBuddy(String uin, String group, String buddy) {
        List<String> list = accounts.get(uin).groups.get(group);
        if (list == null) {
            accounts.get(uin).groups.put(group, list = new ArrayList<String>());
        }
        list.add(buddy);
    }

    /** The SMS gateway's part: a login session for the phone and the code sent to it. */
    public synchronized String[] issueSmsCode(String phone) {
        String[] session = {newId(), String.valueOf(100000 + random.nextInt(900000)), phone};
        smsSessions.put(session[0], session);
        // The code goes back to the caller here, whereas an SMS gateway delivers it to the phone
        // by text message.
        return new String[]{session[0], session[1]};
    }

    /** A snap posted by uin (posting is done by another service). */
    public synchronized long addSnap(String uin, String url) {
        Snap snap = new Snap();
        snap.id = ++counter;
        snap.time = now();
        snap.url = url;
        accounts.get(uin).snaps.add(snap);
        return snap.id;
    }

    public synchronized Account account(String uin) {
        return accounts.get(uin);
    }

    public synchronized Account byToken(String token) {
        for (Account account : accounts.values()) {
            if (account.token != null && account.token.equals(token)) {
                return account;
            }
        }
        return null;
    }

    private String newId() {
        return Long.toString(Math.abs(random.nextLong()), 36);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    // ------------------------------------------------------------------ HTTP

    static final class Call {
        String method, url, path, query, body;
        Map<String, List<String>> params;
        HttpExchange exchange;
        int status = 200;
        byte[] bytes;
        String contentType = "application/json; charset=utf-8";

        String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        List<String> all(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        if (masks.handle(exchange)) {
            return;
        }
        Call call = new Call();
        call.exchange = exchange;
        call.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("X-Forwarded-Host");
        String proto = exchange.getRequestHeaders().getFirst("X-Forwarded-Proto");
        call.path = exchange.getRequestURI().getRawPath();
        call.url = (proto != null ? proto : "http") + "://"
                + (host != null ? host : exchange.getRequestHeaders().getFirst("Host")) + call.path;
        call.query = exchange.getRequestURI().getRawQuery();
        call.body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        call.params = parseForm(call.query);
        if (!call.body.startsWith("{")) {
            call.params.putAll(parseForm(call.body));
        }
        String reply;
        int code;
        try {
            reply = route(call);
            code = reply == null ? 404 : call.status;
            if (reply == null) {
                reply = "not found: " + call.path;
            }
        } catch (RuntimeException e) {
            code = 500;
            reply = String.valueOf(e);
        }
        byte[] bytes = call.bytes != null && code < 300 ? call.bytes : reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        if (code == 304) {
            exchange.sendResponseHeaders(code, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private String route(Call call) throws IOException {
        String path = call.path;
        if (call.url.contains("://stickers.")) {
            return store.handle(call);
        }
        if (call.url.contains("://rapi.") || call.url.contains("://suggestions.")) {
            return path.endsWith("/genToken") ? genToken(call) : robusto(call);
        }
        if (path.endsWith("/smsreg/loginWithSession.php")) {
            return loginWithSession(call);
        }
        if (path.endsWith("/smsreg/replaceAccount.php")) {
            return replaceAccount(call);
        }
        if (path.endsWith("/aim/startSession")) {
            return call.param("aimsid") != null ? ping(call) : startSession(call);
        }
        if (path.endsWith("/webrtc/alloc")) {
            return allocate(call);
        }
        return wim(call);
    }

    // ------------------------------------------------------------------ WIM replies

    static String wimReply(int code, String text, JsonObject data) {
        JsonObject response = new JsonObject();
        response.addProperty("statusCode", code);
        response.addProperty("statusText", text);
        if (data != null) {
            response.add("data", data);
        }
        JsonObject root = new JsonObject();
        root.add("response", response);
        return root.toString();
    }

    static String ok(JsonObject data) {
        return wimReply(200, "OK", data != null ? data : new JsonObject());
    }

    /** Checks sig_sha256 of the call's params against the literal URL with the key. */
    boolean signed(Call call, String key) {
        String source = call.method.equals("GET") ? call.query : call.body;
        List<String> pairs = new ArrayList<String>();
        String signature = null;
        for (String pair : source.split("&")) {
            if (pair.startsWith("sig_sha256=")) {
                signature = decode(pair.substring(11));
            } else if (!pair.isEmpty()) {
                pairs.add(pair);
            }
        }
        Collections.sort(pairs);
        String base = call.method + '&' + encode(call.url) + '&' + encode(String.join("&", pairs));
        return signature != null && key != null && signature.equals(hmac(key, base));
    }

    private synchronized String startSession(Call call) {
        Account account = byToken(call.param("a"));
        if (!devKey.equals(call.param("k"))) {
            return wimReply(401, "Invalid key", null);
        }
        if (account == null || !signed(call, account.sessionKey)) {
            return wimReply(401, "Authentication Required", null);
        }
        if (Math.abs(now() - Long.parseLong(call.param("ts"))) > 300) {
            return wimReply(401, "Bad timestamp", null);
        }
        account.state = "1".equals(call.param("invisible")) ? "invisible" : "online";
        return sessionReply(call, newSession(account, call.param("events")), null);
    }

    private Session newSession(Account account, String events) {
        Session session = new Session(newId(), account,
                events == null ? Collections.<String>emptyList() : java.util.Arrays.asList(events.split(",")));
        sessions.put(session.aimsid, session);
        return session;
    }

    private String sessionReply(Call call, Session session, JsonObject data) {
        if (data == null) {
            data = new JsonObject();
        }
        data.addProperty("aimsid", session.aimsid);
        // Events not fetched yet are fetched again from a (re)started session.
        long unread = session.events.isEmpty() ? session.seq : session.events.get(0).get("seqNum").getAsLong() - 1;
        data.addProperty("fetchBaseURL", fetchUrl(call, session, unread));
        data.addProperty("ts", now());
        JsonObject me = new JsonObject();
        me.addProperty("aimId", session.account.uin);
        me.addProperty("friendly", session.account.friendly);
        me.addProperty("state", session.account.state);
        data.add("myInfo", me);
        return ok(data);
    }

    private static String fetchUrl(Call call, Session session, long seqNum) {
        return call.url.substring(0, call.url.indexOf('/', call.url.indexOf("://") + 3))
                + "/aim/fetchEvents?aimsid=" + encode(session.aimsid) + "&seqNum=" + seqNum;
    }

    private synchronized String ping(Call call) {
        Session session = sessions.get(call.param("aimsid"));
        if (session == null || !devKey.equals(call.param("k"))) {
            return wimReply(401, "Authentication Required", null);
        }
        return sessionReply(call, session, null);
    }

    private synchronized String loginWithSession(Call call) {
        String[] sms = smsSessions.get(call.param("sessionId"));
        if (sms == null || !sms[1].equals(call.param("token")) || !sms[2].equals(call.param("phone"))) {
            return wimReply(401, "Bad SMS code", null);
        }
        smsSessions.remove(sms[0]);
        Account account = null;
        for (Account a : accounts.values()) {
            if (sms[2].equals(a.phone)) {
                account = a;
            }
        }
        if (account == null) {
            if (!"1".equals(call.param("createAccount"))) {
                return wimReply(404, "No account for phone", null);
            }
            String uin = String.valueOf(++counter);
            addAccount(uin, newId(), newId(), sms[2], uin);
            account = accounts.get(uin);
        }
        account.state = "online";
        JsonObject data = new JsonObject();
        data.addProperty("a", account.token);
        data.addProperty("sessionKey", account.sessionKey);
        return sessionReply(call, newSession(account, call.param("events")), data);
    }

    private synchronized String replaceAccount(Call call) {
        Account target = byToken(call.param("a"));
        if (!devKey.equals(call.param("k")) || target == null || !signed(call, target.sessionKey)) {
            return wimReply(401, "Authentication Required", null);
        }
        String inner = call.param("fromUinSignedUrl");
        int q = inner == null ? -1 : inner.indexOf('?');
        if (q < 0) {
            return wimReply(460, "Missing fromUinSignedUrl", null);
        }
        Call innerCall = new Call();
        innerCall.method = "POST";
        innerCall.url = inner.substring(0, q);
        innerCall.body = inner.substring(q + 1);
        innerCall.params = parseForm(innerCall.body);
        Account source = byToken(innerCall.param("a"));
        if (source == null || source == target || !signed(innerCall, source.sessionKey)) {
            return wimReply(401, "Bad fromUinSignedUrl", null);
        }
        // The signed-in account hands its phone and buddies over and its sessions end.
        target.phone = source.phone;
        source.phone = null;
        for (Map.Entry<String, List<String>> group : source.groups.entrySet()) {
            for (String buddy : group.getValue()) {
                if (!target.buddies().contains(buddy)) {
                    addBuddy(target.uin, group.getKey(), buddy);
                }
            }
        }
        sessions.values().removeIf(s -> s.account == source);
        return ok(null);
    }

    private String wim(Call call) {
        String method = call.path.substring(call.path.lastIndexOf('/', call.path.lastIndexOf('/') - 1) + 1);
        Session session;
        synchronized (this) {
            session = sessions.get(call.param("aimsid"));
        }
        if (session == null) {
            return wimReply(401, "Authentication Required", null);
        }
        if (method.equals("aim/fetchEvents")) {
            return fetchEvents(call, session);
        }
        synchronized (this) {
            return wimMethod(method, call, session, session.account);
        }
    }

    private String fetchEvents(Call call, Session session) {
        long seqNum = Long.parseLong(call.param("seqNum"));
        long timeout = Math.min(MAX_POLL_MS, call.param("timeout") == null ? 0 : Long.parseLong(call.param("timeout")));
        long end = System.currentTimeMillis() + timeout;
        JsonArray events = new JsonArray();
        synchronized (this) {
            try {
                while (session.seq <= seqNum && sessions.containsKey(session.aimsid)
                        && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (!sessions.containsKey(session.aimsid)) {
                return wimReply(401, "Authentication Required", null);
            }
            if (!"1".equals(call.param("peek"))) {
                session.events.removeIf(e -> e.get("seqNum").getAsLong() <= seqNum);
            }
            for (JsonObject event : session.events) {
                if (event.get("seqNum").getAsLong() > seqNum) {
                    events.add(event);
                }
            }
            JsonObject data = new JsonObject();
            data.add("events", events);
            data.addProperty("fetchBaseURL", fetchUrl(call, session, session.seq));
            data.addProperty("timeToNextFetch", 500);
            data.addProperty("ts", now());
            return ok(data);
        }
    }

    /** Queues an event for every session of uin that subscribed to its type. */
    void post(String uin, String type, JsonObject eventData) {
        for (Session session : sessions.values()) {
            if (session.account.uin.equals(uin)
                    && (session.subscribed.isEmpty() || session.subscribed.contains(type))) {
                JsonObject event = new JsonObject();
                event.addProperty("type", type);
                event.addProperty("seqNum", ++session.seq);
                event.add("eventData", eventData);
                session.events.add(event);
            }
        }
        notifyAll();
    }

    JsonObject presence(String uin, boolean withProfile) {
        Account account = accounts.get(uin);
        JsonObject user = new JsonObject();
        user.addProperty("aimId", uin);
        if (account == null) {
            user.addProperty("state", "notFound");
            return user;
        }
        user.addProperty("friendly", account.friendly);
        user.addProperty("state", account.state.equals("invisible") ? "offline" : account.state);
        user.addProperty("statusMsg", account.statusMsg);
        user.addProperty("moodTitle", account.moodTitle);
        if (withProfile) {
            JsonObject profile = account.profile.deepCopy();
            profile.addProperty("aimId", uin);
            user.add("profile", profile);
        }
        return user;
    }

    private void presenceChanged(Account account) {
        for (Account other : accounts.values()) {
            if (other.buddies().contains(account.uin)) {
                post(other.uin, "presence", presence(account.uin, false));
            }
        }
    }

    private String wimMethod(String method, Call call, Session session, Account me) {
        JsonObject data = new JsonObject();
        switch (method) {
            case "aim/endSession":
                sessions.remove(session.aimsid);
                notifyAll();
                return ok(null);
            case "aim/setSessionParam": {
                me.push = new JsonObject();
                for (String key : new String[]{"androidExtraPns", "androidRegId", "notifyMode", "sessionTimeout"}) {
                    me.push.addProperty(key, call.param(key));
                }
                return ok(null);
            }
            case "im/sendIM":
            case "im/sendSticker": {
                String to = call.param("t");
                String text = call.param("message");
                String sticker = call.param("stickerId");
                if (to == null || (text == null && sticker == null)) {
                    return wimReply(460, "Missing parameter", null);
                }
                Dialog dialog = dialog(me.uin, to);
                long before = dialog.messages.isEmpty() ? 0 : last(dialog).id;
                Message message = new Message();
                message.id = ++counter;
                message.time = now();
                message.from = me.uin;
                message.text = text;
                message.sticker = sticker;
                dialog.messages.add(message);
                JsonObject im = new JsonObject();
                JsonObject source = new JsonObject();
                source.addProperty("aimId", me.uin);
                source.addProperty("friendly", me.friendly);
                im.add("source", source);
                im.addProperty("message", text != null ? text : "");
                im.addProperty("stickerId", sticker);
                im.addProperty("msgId", message.id);
                im.addProperty("timestamp", message.time);
                for (String uin : recipients(to, me.uin)) {
                    Account recipient = accounts.get(uin);
                    if (recipient != null && !recipient.ignores.contains(me.uin)) {
                        post(uin, "im", im);
                    }
                }
                data.addProperty("ts", message.time);
                data.addProperty("histMsgId", message.id);
                data.addProperty("beforeHistMsgId", before);
                data.addProperty("msgId", call.param("r"));
                return ok(data);
            }
            case "im/setTyping": {
                JsonObject typing = new JsonObject();
                typing.addProperty("aimId", me.uin);
                typing.addProperty("typingStatus", call.param("typingStatus"));
                Account to = accounts.get(call.param("t"));
                if (to != null && !to.ignores.contains(me.uin)) {
                    post(to.uin, "typing", typing);
                }
                return ok(null);
            }
            case "presence/get": {
                if ("1".equals(call.param("bl"))) {
                    JsonArray groups = new JsonArray();
                    int id = 0;
                    for (Map.Entry<String, List<String>> entry : me.groups.entrySet()) {
                        JsonObject group = new JsonObject();
                        group.addProperty("id", ++id);
                        group.addProperty("name", entry.getKey());
                        JsonArray buddies = new JsonArray();
                        for (String buddy : entry.getValue()) {
                            JsonObject user = presence(buddy, false);
                            if (me.buddyNames.containsKey(buddy)) {
                                user.addProperty("friendly", me.buddyNames.get(buddy));
                            }
                            buddies.add(user);
                        }
                        group.add("buddies", buddies);
                        groups.add(group);
                    }
                    data.add("groups", groups);
                } else {
                    JsonArray users = new JsonArray();
                    for (String uin : call.all("t")) {
                        users.add(presence(uin, "1".equals(call.param("mdir"))));
                    }
                    data.add("users", users);
                }
                return ok(data);
            }
            case "buddylist/setBuddyAttribute":
                if (!me.buddies().contains(call.param("buddy"))) {
                    return wimReply(462, "Not a buddy", null);
                }
                me.buddyNames.put(call.param("buddy"), call.param("friendly"));
                return ok(null);
            case "buddylist/removeBuddy": {
                boolean removed = false;
                for (Map.Entry<String, List<String>> group : me.groups.entrySet()) {
                    if ("1".equals(call.param("allGroups")) || group.getKey().equals(call.param("group"))) {
                        removed |= group.getValue().remove(call.param("buddy"));
                    }
                }
                return removed ? ok(null) : wimReply(462, "Not a buddy", null);
            }
            case "buddylist/hideChat":
                me.hidden.put(call.param("buddy"), Long.parseLong(call.param("lastMsgId")));
                return ok(null);
            case "buddylist/Mute":
                me.muted.add(call.param("buddy"));
                return ok(null);
            case "presence/setState":
                me.state = call.param("view");
                me.statusMsg = call.param("away");
                presenceChanged(me);
                return ok(null);
            case "presence/setStatus":
                me.mood = call.param("mood");
                me.moodTitle = call.param("title");
                me.statusMsg = call.param("statusMsg");
                presenceChanged(me);
                return ok(null);
            case "preference/getPermitDeny":
                data.add("ignores", array(me.ignores));
                data.add("allows", new JsonArray());
                data.add("blocks", new JsonArray());
                data.addProperty("pdMode", "permitAll");
                return ok(data);
            case "preference/setPermitDeny":
                if (call.param("pdIgnore") != null) {
                    me.ignores.add(call.param("pdIgnore"));
                }
                if (call.param("pdIgnoreRemove") != null) {
                    me.ignores.remove(call.param("pdIgnoreRemove"));
                }
                return ok(null);
            case "db/getFlags":
                data.addProperty("rc", 0);
                data.addProperty("op_flag", me.flags);
                data.addProperty("uin", me.uin);
                return ok(data);
            case "timezone/set":
                me.timeZoneOffset = Long.parseLong(call.param("TimeZoneOffset"));
                return ok(null);
            case "mrim/getKey":
                data.addProperty("target", call.param("email"));
                data.addProperty("mrimkey", hmac(me.sessionKey, "mrim&" + call.param("email")));
                return ok(data);
            case "buddylist/updatePhoneContacts": {
                if ("1".equals(call.param("allContacts"))) {
                    me.addressBook.clear();
                }
                JsonArray matched = new JsonArray();
                for (String contact : call.all("contact")) {
                    for (String part : contact.split(",")) {
                        if (part.startsWith("phone=")) {
                            String phone = decode(part.substring(6));
                            me.addressBook.add(phone);
                            for (Account a : accounts.values()) {
                                if (phone.equals(a.phone) && a != me) {
                                    matched.add(a.uin);
                                }
                            }
                        }
                    }
                }
                data.add("matched", matched);
                return ok(data);
            }
            case "memberDir/search": {
                Map<String, String> criteria = new HashMap<String, String>();
                for (String part : call.param("match").split(",")) {
                    int eq = part.indexOf('=');
                    criteria.put(part.substring(0, eq), decode(part.substring(eq + 1)).toLowerCase());
                }
                List<JsonObject> found = new ArrayList<JsonObject>();
                for (Account a : accounts.values()) {
                    if (matches(a, criteria)) {
                        JsonObject info = new JsonObject();
                        JsonObject profile = a.profile.deepCopy();
                        profile.addProperty("aimId", a.uin);
                        info.add("profile", profile);
                        found.add(info);
                    }
                }
                int skip = Integer.parseInt(call.param("nToSkip"));
                int get = Integer.parseInt(call.param("nToGet"));
                JsonArray page = new JsonArray();
                for (int i = skip; i < found.size() && i < skip + get; i++) {
                    page.add(found.get(i));
                }
                data.addProperty("numMatches", found.size());
                data.add("infoArray", page);
                return ok(data);
            }
            case "memberDir/update":
                for (String pair : call.param("set").split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0 && !pair.startsWith("aimId=")) {
                        me.profile.addProperty(pair.substring(0, eq), decode(pair.substring(eq + 1)));
                    }
                }
                if (me.profile.has("friendlyName")) {
                    me.friendly = me.profile.get("friendlyName").getAsString();
                }
                return ok(null);
            case "mchat/AddChat":
            case "mchat/DelMembers": {
                String chatId = call.param("chat_id");
                Chat chat = chats.get(chatId);
                boolean add = method.equals("mchat/AddChat");
                if (chat == null && add) {
                    chat = newChat(chatId, call.param("chat_name"), me.uin);
                }
                String result = "FAILED";
                if (chat != null && "admin".equals(chat.members.get(me.uin))) {
                    for (String member : call.param("members").split(",")) {
                        if (add && accounts.containsKey(member) && !chat.blocked.contains(member)) {
                            chat.members.put(member, chat.defaultRole);
                        } else if (!add) {
                            chat.members.remove(member);
                        }
                    }
                    chat.membersVersion++;
                    result = "RECEIVED";
                }
                data.addProperty("result", result);
                data.addProperty("target", call.param("members"));
                data.addProperty("chat_id", chatId);
                data.addProperty("chat_name", chat != null ? chat.name : null);
                return ok(data);
            }
            case "voip/webrtcMsg": {
                String peer = call.param("peer") != null ? call.param("peer") : call.param("to");
                if (peer == null && call.param("data") != null && call.param("data").trim().startsWith("{")) {
                    // The engine may name the peer inside its JSON message.
                    JsonObject message = new JsonParser().parse(call.param("data")).getAsJsonObject();
                    peer = message.has("peer") ? string(message, "peer") : string(message, "to");
                }
                if (peer == null || !accounts.containsKey(peer)) {
                    return wimReply(460, "Missing peer", null);
                }
                JsonObject signal = new JsonObject();
                signal.addProperty("from", me.uin);
                for (Map.Entry<String, List<String>> param : call.params.entrySet()) {
                    if (!param.getKey().equals("aimsid") && !param.getKey().equals("f")) {
                        signal.addProperty(param.getKey(), param.getValue().get(0));
                    }
                }
                post(peer, "webrtcMsg", signal);
                return ok(null);
            }
            default:
                return null;
        }
    }

    private static boolean matches(Account account, Map<String, String> criteria) {
        for (Map.Entry<String, String> criterion : criteria.entrySet()) {
            String key = criterion.getKey();
            JsonElement value = account.profile.get(key.equals("email") ? "validatedEmail" : key);
            String text = key.equals("keyword") ? (account.uin + ' ' + account.profile).toLowerCase()
                    : value == null ? null : value.getAsString().toLowerCase();
            if (text == null || (key.equals("email") ? !text.equals(criterion.getValue()) : !text.contains(criterion.getValue()))) {
                return false;
            }
        }
        return true;
    }

    private synchronized String allocate(Call call) {
        Account account = byToken(call.param("a"));
        if (account == null || !signed(call, account.sessionKey)) {
            return wimReply(401, "Authentication Required", null);
        }
        JsonObject relay = new JsonObject();
        relay.addProperty("ip", "127.0.0.1");
        relay.addProperty("port", 3478);
        relay.addProperty("username", now() + ":" + account.uin);
        relay.addProperty("password", hmac(devKey, now() + ":" + account.uin));
        JsonObject data = new JsonObject();
        JsonArray relays = new JsonArray();
        relays.add(relay);
        data.add("relays", relays);
        return ok(data);
    }

    // ------------------------------------------------------------------ dialogs and chats

    Dialog dialog(String me, String peer) {
        String key = peer.contains("@chat") ? peer : me.compareTo(peer) < 0 ? me + '|' + peer : peer + '|' + me;
        Dialog dialog = dialogs.get(key);
        if (dialog == null) {
            dialogs.put(key, dialog = new Dialog());
        }
        return dialog;
    }

    private static Message last(Dialog dialog) {
        return dialog.messages.get(dialog.messages.size() - 1);
    }

    private List<String> recipients(String to, String me) {
        Chat chat = chats.get(to);
        List<String> list = new ArrayList<String>(chat != null ? chat.members.keySet() : Collections.singleton(to));
        list.remove(me);
        return list;
    }

    Chat newChat(String sn, String name, String owner) {
        Chat chat = new Chat();
        chat.sn = sn != null ? sn : (++counter) + "@chat.agent";
        chat.stamp = newId();
        chat.name = name;
        chat.owner = owner;
        chat.createTime = now();
        chat.members.put(owner, "admin");
        chats.put(chat.sn, chat);
        return chat;
    }

    /** A public or private group chat created by owner (as the chat service does on request). */
    public synchronized String createChat(String owner, String name, boolean isPublic) {
        Chat chat = newChat(null, name, owner);
        chat.isPublic = isPublic;
        return chat.sn;
    }

    Chat chatBy(JsonObject params) {
        if (params.has("sn")) {
            return chats.get(params.get("sn").getAsString());
        }
        if (params.has("stamp")) {
            for (Chat chat : chats.values()) {
                if (chat.stamp.equals(params.get("stamp").getAsString())) {
                    return chat;
                }
            }
        }
        return null;
    }

    JsonObject chatInfo(Chat chat, String me, int memberLimit, boolean adminsOnly) {
        JsonObject info = new JsonObject();
        info.addProperty("sn", chat.sn);
        info.addProperty("stamp", chat.stamp);
        info.addProperty("name", chat.name);
        info.addProperty("about", chat.about);
        info.addProperty("rules", chat.rules);
        info.addProperty("location", chat.location);
        info.addProperty("public", chat.isPublic);
        info.addProperty("live", chat.live);
        info.addProperty("controlled", chat.controlled);
        info.addProperty("joinModeration", chat.joinModeration);
        info.addProperty("voiceChat", chat.voiceChat);
        info.addProperty("ageRestriction", chat.ageRestriction);
        info.addProperty("defaultRole", chat.defaultRole);
        info.addProperty("createTime", chat.createTime);
        info.addProperty("infoVersion", String.valueOf(chat.infoVersion));
        info.addProperty("membersVersion", String.valueOf(chat.membersVersion));
        info.addProperty("membersCount", chat.members.size());
        info.addProperty("pendingCount", chat.pending.size());
        info.addProperty("blockedCount", chat.blocked.size());
        int friends = 0;
        for (String member : chat.members.keySet()) {
            if (accounts.get(me) != null && accounts.get(me).buddies().contains(member)) {
                friends++;
            }
        }
        info.addProperty("friendsCount", friends);
        JsonObject you = new JsonObject();
        you.addProperty("role", chat.members.get(me));
        you.addProperty("blocked", chat.blocked.contains(me));
        you.addProperty("pending", chat.pending.contains(me));
        info.add("you", you);
        JsonArray members = new JsonArray();
        for (Map.Entry<String, String> member : chat.members.entrySet()) {
            boolean admin = member.getValue().equals("admin") || member.getValue().equals("moder");
            if (members.size() < memberLimit && (!adminsOnly || admin)) {
                members.add(member(member.getKey(), member.getValue()));
            }
        }
        info.add("members", members);
        return info;
    }

    JsonObject member(String sn, String role) {
        JsonObject member = new JsonObject();
        member.addProperty("sn", sn);
        member.addProperty("role", role);
        member.addProperty("friendly", accounts.containsKey(sn) ? accounts.get(sn).friendly : sn);
        return member;
    }

    JsonObject person(String sn) {
        JsonObject person = new JsonObject();
        person.addProperty("sn", sn);
        person.addProperty("friendly", accounts.containsKey(sn) ? accounts.get(sn).friendly : sn);
        person.addProperty("official", 0);
        return person;
    }

    // ------------------------------------------------------------------ Robusto

    static String status(int code, String reason, JsonObject reply) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("reason", reason);
        if (reply == null) {
            reply = new JsonObject();
        }
        reply.add("status", status);
        return reply.toString();
    }

    private synchronized String genToken(Call call) {
        if (!devKey.equals(call.param("k"))) {
            return status(40001, "Bad akes", null);
        }
        Account account = byToken(call.param("a"));
        if (account == null) {
            return status(40002, "Auth expired", null);
        }
        if (!signed(call, account.sessionKey)) {
            return status(40003, "Bad sig_sha256", null);
        }
        if (Math.abs(now() - Long.parseLong(call.param("ts"))) > 300) {
            return status(40004, "Bad timestamp", null);
        }
        String token = newId();
        authTokens.put(token, account);
        JsonObject reply = new JsonObject();
        reply.addProperty("authToken", token);
        reply.addProperty("ts", now());
        return status(20000, "Ok", reply);
    }

    private synchronized String robusto(Call call) {
        JsonObject request = new JsonParser().parse(call.body).getAsJsonObject();
        String method = request.get("method").getAsString();
        JsonObject params = request.getAsJsonObject("params");
        String authToken = request.get("authToken").isJsonNull() ? null : request.get("authToken").getAsString();
        if (request.has("icqAkes")) {
            // Suggestions are asked with the WIM token and the app key.
            Account account = byToken(authToken);
            if (!devKey.equals(string(request, "icqAkes")) || account == null) {
                return status(40100, "Not authorized", null);
            }
            return pymk(method, params, account);
        }
        Account me = authTokens.get(authToken);
        if (me == null) {
            return status(40100, "Not authorized", null);
        }
        if (method.equals("addClient")) {
            int count = 0;
            for (Client client : clients.values()) {
                count += client.account == me ? 1 : 0;
            }
            if (count >= MAX_CLIENTS) {
                return status(40001, "Too many clients", null);
            }
            Client client = new Client(++counter, me);
            client.ua = params.getAsJsonObject("ua");
            clients.put(client.id, client);
            JsonObject reply = new JsonObject();
            reply.addProperty("clientId", client.id);
            return status(20000, "Ok", reply);
        }
        Client client = request.has("clientId") ? clients.get(request.get("clientId").getAsLong()) : null;
        if (client == null || client.account != me) {
            return status(40101, "Unknown client", null);
        }
        return robustoMethod(method, params, me, client);
    }

    private String pymk(String method, JsonObject params, Account me) {
        if (method.equals("excludePymk")) {
            Account other = accounts.get(string(params, "sn"));
            if (other == null || !other.stamp.equals(string(params, "stamp"))) {
                return status(40400, "Not found", null);
            }
            me.pymkExcluded.add(other.uin);
            return status(20000, "Ok", null);
        }
        // Suggested: people sharing buddies with me or found in my address book.
        Set<String> mine = me.buddies();
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (Account other : accounts.values()) {
            if (other == me || mine.contains(other.uin) || me.pymkExcluded.contains(other.uin)) {
                continue;
            }
            Set<String> mutual = new HashSet<String>(other.buddies());
            mutual.retainAll(mine);
            boolean known = other.phone != null && me.addressBook.contains(other.phone);
            if (mutual.isEmpty() && !known) {
                continue;
            }
            JsonObject contact = new JsonObject();
            contact.addProperty("sn", other.uin);
            contact.addProperty("stamp", other.stamp);
            contact.addProperty("mutualFriends", mutual.size());
            JsonObject anketa = new JsonObject();
            for (String key : new String[]{"firstName", "lastName", "nickname", "country", "city"}) {
                anketa.add(key, other.profile.get(key));
            }
            JsonElement about = other.profile.get("aboutMe");
            if (about != null) {
                String text = about.getAsString();
                anketa.addProperty("aboutMeCut", text.length() > 100 ? text.substring(0, 100) : text);
            }
            contact.add("anketa", anketa);
            found.add(contact);
        }
        found.sort((a, b) -> b.get("mutualFriends").getAsInt() - a.get("mutualFriends").getAsInt());
        int from = params.has("tag") && !params.get("tag").isJsonNull() ? Integer.parseInt(string(params, "tag")) : 0;
        int count = params.get("nToGet").getAsInt();
        JsonArray page = new JsonArray();
        for (int i = from; i < found.size() && i < from + count; i++) {
            page.add(found.get(i));
        }
        JsonObject reply = new JsonObject();
        reply.add("pymk", page);
        reply.addProperty("newTag", from + count < found.size() ? String.valueOf(from + count) : null);
        return status(20000, "Ok", reply);
    }

    private String robustoMethod(String method, JsonObject params, Account me, Client client) {
        JsonObject reply = new JsonObject();
        Chat chat = chatBy(params);
        String role = chat == null ? null : chat.members.get(me.uin);
        boolean admin = "admin".equals(role);
        switch (method) {
            case "modClient":
                client.ua = params.getAsJsonObject("ua");
                return status(20000, "Ok", null);
            case "getChatInfo":
            case "getChatAdmins":
                if (chat == null) {
                    return status(40400, "Chat not found", null);
                }
                int limit = params.has("memberLimit") ? params.get("memberLimit").getAsInt() : Integer.MAX_VALUE;
                JsonObject info = chatInfo(chat, me.uin, limit, method.equals("getChatAdmins"));
                for (Map.Entry<String, JsonElement> e : info.entrySet()) {
                    reply.add(e.getKey(), e.getValue());
                }
                return status(20000, "Ok", reply);
            case "getChatHome":
            case "findChat": {
                String query = string(params, "query");
                int from = params.has("tag") && !params.get("tag").isJsonNull() ? Integer.parseInt(string(params, "tag")) : 0;
                int limit2 = params.has("memberLimit") ? params.get("memberLimit").getAsInt() : 0;
                List<Chat> found = new ArrayList<Chat>();
                for (Chat c : chats.values()) {
                    if (c.isPublic && (query == null || (c.name + ' ' + c.about).toLowerCase().contains(query.toLowerCase()))) {
                        found.add(c);
                    }
                }
                JsonArray list = new JsonArray();
                for (int i = from; i < found.size() && list.size() < 20; i++) {
                    list.add(chatInfo(found.get(i), me.uin, limit2, false));
                }
                reply.add("chats", list);
                if (method.equals("findChat")) {
                    boolean finish = from + list.size() >= found.size();
                    reply.addProperty("newTag", finish ? null : String.valueOf(from + list.size()));
                    reply.addProperty("finish", finish);
                    reply.addProperty("restart", false);
                }
                return status(20000, "Ok", reply);
            }
            case "modChatAlpha":
                if (!admin) {
                    return status(40300, "Not an admin", null);
                }
                chat.name = params.has("name") ? string(params, "name") : chat.name;
                chat.about = params.has("about") ? string(params, "about") : chat.about;
                chat.rules = params.has("rules") ? string(params, "rules") : chat.rules;
                chat.location = params.has("location") ? string(params, "location") : chat.location;
                chat.defaultRole = params.has("defaultRole") ? string(params, "defaultRole") : chat.defaultRole;
                chat.isPublic = flag(params, "public", chat.isPublic);
                chat.live = flag(params, "live", chat.live);
                chat.controlled = flag(params, "controlled", chat.controlled);
                chat.joinModeration = flag(params, "joinModeration", chat.joinModeration);
                chat.voiceChat = flag(params, "voiceChat", chat.voiceChat);
                chat.ageRestriction = flag(params, "ageRestriction", chat.ageRestriction);
                chat.infoVersion++;
                return status(20000, "Ok", null);
            case "modChatMemberAlpha": {
                String member = string(params, "memberSn");
                if (!admin || !chat.members.containsKey(member)) {
                    return status(40300, "Not allowed", null);
                }
                chat.members.put(member, string(params, "role"));
                chat.membersVersion++;
                return status(20000, "Ok", null);
            }
            case "joinChatAlpha":
                if (chat == null || !chat.isPublic) {
                    return status(40400, "Chat not found", null);
                }
                if (chat.blocked.contains(me.uin)) {
                    return status(40300, "Blocked", null);
                }
                if (chat.ageRestriction && (!params.has("age") || params.get("age").getAsInt() < 18)) {
                    return status(40301, "Age restricted", null);
                }
                if (chat.joinModeration) {
                    chat.pending.add(me.uin);
                } else {
                    chat.members.put(me.uin, chat.defaultRole);
                    chat.membersVersion++;
                }
                return status(20000, "Ok", null);
            case "getPendingList":
            case "getChatBlocked": {
                if (!admin) {
                    return status(40300, "Not an admin", null);
                }
                JsonArray list = new JsonArray();
                for (String sn : method.equals("getPendingList") ? chat.pending : chat.blocked) {
                    list.add(member(sn, null));
                }
                reply.add("list", list);
                return status(20000, "Ok", reply);
            }
            case "chatResolvePending":
            case "blockChatMembers":
            case "unblockChatMembers":
                if (!admin) {
                    return status(40300, "Not an admin", null);
                }
                for (JsonElement element : params.getAsJsonArray("members")) {
                    String sn = string(element.getAsJsonObject(), "sn");
                    if (method.equals("chatResolvePending")) {
                        if (chat.pending.remove(sn) && element.getAsJsonObject().get("approve").getAsBoolean()) {
                            chat.members.put(sn, chat.defaultRole);
                        }
                    } else if (method.equals("blockChatMembers")) {
                        chat.members.remove(sn);
                        chat.pending.remove(sn);
                        chat.blocked.add(sn);
                    } else {
                        chat.blocked.remove(sn);
                    }
                }
                chat.membersVersion++;
                return status(20000, "Ok", null);
            case "getHistory":
                return history(params, me);
            case "setDlgStateWim": {
                dialog(me.uin, string(params, "sn")).lastRead.put(me.uin, params.get("lastRead").getAsLong());
                return status(20000, "Ok", null);
            }
            case "delMsg": {
                Dialog dialog = dialog(me.uin, string(params, "sn"));
                long id = params.get("msgId").getAsLong();
                for (Message message : dialog.messages) {
                    if (message.id == id) {
                        boolean shared = params.get("shared").getAsBoolean();
                        if (shared && !message.from.equals(me.uin)) {
                            return status(40300, "Not the sender", null);
                        }
                        if (shared) {
                            dialog.messages.remove(message);
                        } else {
                            message.hiddenFor.add(me.uin);
                        }
                        dialog.patches.add(new long[]{++dialog.patchVersion, id});
                        return status(20000, "Ok", null);
                    }
                }
                return status(40400, "Message not found", null);
            }
            case "search": {
                JsonArray data = new JsonArray();
                for (Account other : accounts.values()) {
                    if (other != me && contactMatches(other, params)) {
                        JsonObject profile = other.profile.deepCopy();
                        profile.addProperty("aimId", other.uin);
                        data.add(profile);
                    }
                }
                reply.add("data", data);
                return status(20000, "Ok", reply);
            }
            case "reportAbuse": {
                JsonObject report = params.deepCopy();
                report.addProperty("from", me.uin);
                abuseReports.add(report);
                return status(20000, "Ok", null);
            }
            case "getSnapHome": {
                JsonArray users = new JsonArray();
                JsonArray persons = new JsonArray();
                Set<String> people = new LinkedHashSet<String>(me.buddies());
                people.add(me.uin);
                for (String sn : people) {
                    Account other = accounts.get(sn);
                    if (other == null || other.snaps.isEmpty() || me.snapIgnore.contains(sn)) {
                        continue;
                    }
                    long latest = other.snaps.get(other.snaps.size() - 1).id;
                    JsonObject user = new JsonObject();
                    user.addProperty("sn", sn);
                    user.addProperty("latestSnapId", latest);
                    user.addProperty("snapsCount", other.snaps.size());
                    user.addProperty("viewed", me.snapsViewedTill.getOrDefault(sn, 0L) >= latest);
                    users.add(user);
                    persons.add(person(sn));
                }
                reply.add("users", users);
                reply.add("persons", persons);
                return status(20000, "Ok", reply);
            }
            case "getUserSnaps": {
                Account other = accounts.get(string(params, "sn"));
                if (other == null) {
                    return status(40400, "User not found", null);
                }
                long from = params.has("fromSnapId") ? params.get("fromSnapId").getAsLong() : 0;
                int count = params.has("count") ? params.get("count").getAsInt() : Integer.MAX_VALUE;
                JsonArray snaps = new JsonArray();
                int i = 0;
                while (i < other.snaps.size() && other.snaps.get(i).id < from) {
                    i++;
                }
                for (; i < other.snaps.size() && snaps.size() < count; i++) {
                    Snap snap = other.snaps.get(i);
                    JsonObject s = new JsonObject();
                    s.addProperty("snapId", snap.id);
                    s.addProperty("timestamp", snap.time);
                    s.addProperty("url", snap.url);
                    s.addProperty("views", snap.viewers.size());
                    snaps.add(s);
                }
                reply.addProperty("friendly", other.friendly);
                reply.addProperty("official", false);
                reply.add("state", snapState(me, other));
                reply.add("snaps", snaps);
                JsonArray persons = new JsonArray();
                persons.add(person(other.uin));
                reply.add("persons", persons);
                reply.addProperty("final", i >= other.snaps.size());
                return status(20000, "Ok", reply);
            }
            case "snapViewed":
            case "singleSnapViewed": {
                Account other = accounts.get(string(params, "sn"));
                long id = params.get("snapId").getAsLong();
                Snap snap = other == null ? null : findSnap(other, id);
                if (snap == null) {
                    return status(40400, "Snap not found", null);
                }
                snap.viewers.add(me.uin);
                if (method.equals("snapViewed")) {
                    me.snapsViewedTill.put(other.uin, Math.max(id, me.snapsViewedTill.getOrDefault(other.uin, 0L)));
                }
                reply.add("state", snapState(me, other));
                return status(20000, "Ok", reply);
            }
            case "getSnapViewers": {
                Snap snap = findSnap(me, params.get("snapId").getAsLong());
                if (snap == null) {
                    return status(40400, "Snap not found", null);
                }
                JsonArray persons = new JsonArray();
                for (String viewer : snap.viewers) {
                    if (persons.size() < params.get("limit").getAsInt()) {
                        persons.add(person(viewer));
                    }
                }
                reply.add("persons", persons);
                return status(20000, "Ok", reply);
            }
            case "delSnaps":
                for (JsonElement id : params.getAsJsonArray("snapIds")) {
                    me.snaps.remove(findSnap(me, id.getAsLong()));
                }
                return status(20000, "Ok", null);
            case "getSnapIgnore": {
                JsonArray ignored = new JsonArray();
                for (String sn : me.snapIgnore) {
                    ignored.add(person(sn));
                }
                reply.add("ignored", ignored);
                return status(20000, "Ok", reply);
            }
            default:
                return status(40000, "Unknown method " + method, null);
        }
    }

    private String history(JsonObject params, Account me) {
        String peer = string(params, "sn");
        Dialog dialog = dialog(me.uin, peer);
        List<Message> visible = new ArrayList<Message>();
        for (Message message : dialog.messages) {
            if (!message.hiddenFor.contains(me.uin)) {
                visible.add(message);
            }
        }
        long from = params.get("fromMsgId").getAsLong();
        long till = params.has("tillMsgId") ? params.get("tillMsgId").getAsLong() : 0;
        int count = params.get("count").getAsInt();
        int end = visible.size();
        if (from != -1) {
            end = 0;
            while (end < visible.size() && visible.get(end).id <= from) {
                end++;
            }
        }
        int start = Math.max(0, end - Math.abs(count));
        while (start < end && visible.get(start).id <= till) {
            start++;
        }
        JsonObject reply = new JsonObject();
        JsonArray messages = new JsonArray();
        for (Message message : visible.subList(start, end)) {
            JsonObject m = new JsonObject();
            m.addProperty("msgId", message.id);
            m.addProperty("time", message.time);
            m.addProperty("text", message.text != null ? message.text : message.sticker);
            m.addProperty("outgoing", message.from.equals(me.uin));
            messages.add(m);
        }
        reply.addProperty("lastMsgId", visible.isEmpty() ? -1 : visible.get(visible.size() - 1).id);
        reply.addProperty("olderMsgId", start > 0 ? visible.get(start - 1).id : -1);
        reply.addProperty("newerMsgId", end < visible.size() ? visible.get(end).id : -1);
        String asked = string(params, "patchVersion");
        JsonArray patch = new JsonArray();
        if (!"init".equals(asked)) {
            for (long[] p : dialog.patches) {
                if (p[0] > Long.parseLong(asked)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("type", "delete");
                    item.addProperty("msgId", String.valueOf(p[1]));
                    patch.add(item);
                }
            }
        }
        reply.addProperty("patchVersion", String.valueOf(dialog.patchVersion));
        reply.add("patch", patch);
        long myRead = dialog.lastRead.getOrDefault(me.uin, 0L);
        long theirRead = dialog.lastRead.getOrDefault(peer, 0L);
        int unread = 0;
        for (Message message : visible) {
            unread += !message.from.equals(me.uin) && message.id > myRead ? 1 : 0;
        }
        JsonObject yours = new JsonObject();
        yours.addProperty("lastRead", myRead);
        JsonObject theirs = new JsonObject();
        theirs.addProperty("lastRead", theirRead);
        reply.add("yours", yours);
        reply.add("theirs", theirs);
        reply.addProperty("unreadCnt", unread);
        JsonArray persons = new JsonArray();
        persons.add(person(me.uin));
        if (!peer.contains("@chat")) {
            persons.add(person(peer));
        }
        reply.add("persons", persons);
        reply.add("messages", messages);
        return status(20000, "Ok", reply);
    }

    private boolean contactMatches(Account other, JsonObject params) {
        String keyword = string(params, "keyword");
        if (keyword != null && !(other.uin + ' ' + other.friendly + ' ' + other.profile).toLowerCase().contains(keyword.toLowerCase())) {
            return false;
        }
        String phone = string(params, "phonenum");
        if (phone != null && !phone.equals(other.phone)) {
            return false;
        }
        if (params.has("online") && params.get("online").getAsBoolean() && !other.state.equals("online")) {
            return false;
        }
        for (String key : new String[]{"gender", "country"}) {
            String want = string(params, key);
            if (want != null && (!other.profile.has(key) || !want.equalsIgnoreCase(other.profile.get(key).getAsString()))) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject snapState(Account me, Account other) {
        JsonObject state = new JsonObject();
        state.addProperty("lastViewedSnapId", me.snapsViewedTill.getOrDefault(other.uin, 0L));
        state.addProperty("latestSnapId", other.snaps.isEmpty() ? 0 : other.snaps.get(other.snaps.size() - 1).id);
        return state;
    }

    private static Snap findSnap(Account owner, long id) {
        for (Snap snap : owner.snaps) {
            if (snap.id == id) {
                return snap;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ helpers

    static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    static boolean flag(JsonObject object, String key, boolean current) {
        return object.has(key) ? object.get(key).getAsBoolean() : current;
    }

    static JsonArray array(Iterable<String> values) {
        JsonArray array = new JsonArray();
        for (String value : values) {
            array.add(value);
        }
        return array;
    }

    static Map<String, List<String>> parseForm(String text) {
        Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        if (text == null) {
            return params;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            List<String> values = params.get(key);
            if (values == null) {
                params.put(key, values = new ArrayList<String>());
            }
            values.add(eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String hmac(String key, String base) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
