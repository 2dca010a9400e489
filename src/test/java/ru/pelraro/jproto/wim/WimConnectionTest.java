/*
 * Drives WimConnection against a local MessengerServer holding three accounts (100, 200, 300). It
 * covers session start and end, signing, push settings, account replacement, the Robusto token and
 * client calls, long-poll events, messages and history, buddy lists, search, group chats, snaps,
 * VoIP signalling and reply parsing. A fresh server is started before and stopped after each test.
 * Helpers build a connection from a token and key, start a session with them, and obtain a Robusto
 * auth token and client id, which most Robusto requests take after a request id string. Several
 * tests open two connections so that one account's action can be observed from the other.
 */
package ru.pelraro.jproto.wim;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import loopback.MessengerServer;
import ru.pelraro.instantmessanger.DefaultHosts;
import ru.pelraro.jproto.wim.dto.AbuseContext;
import ru.pelraro.jproto.wim.dto.AbuseReason;
import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.jproto.wim.dto.request.*;
import ru.pelraro.jproto.wim.dto.response.*;
import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;
import ru.pelraro.jproto.wim.http.ResponseParser;

import static org.junit.Assert.*;

public class WimConnectionTest {

    /**
     * A new server per test, so accounts, buddies and history never carry over between tests.
     */
    private MessengerServer server;

    @Before
    public void setUp() throws IOException {
        // The static default session key must equal the key the server starts with. Resetting it
        // here also undoes the "bad" key that robustoTokenAndClients sets, before the next test
        // runs.
        WimRequest.defaultSessionKey = "devkey";
        server = MessengerServer.start("devkey", 0);
        // Arguments are uin, token, key, phone and name; online() relies on the "tok" + uin and
        // "key" + uin naming used here.
        server.addAccount("100", "tok100", "key100", "+7100", "Ann");
        server.addAccount("200", "tok200", "key200", "+7200", "Bob");
        server.addAccount("300", "tok300", "key300", "+7300", "Cid");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Only the session token and key are set; the aimsid and fetch URL are filled in later by a
     * successful start-session request.
     */
    private static WimConnection connection(String token, String key) {
        WimNetwork network = new WimNetwork(new WimProtocol());
        network.sessionInfo.token = token;
        network.sessionInfo.sessionKey = key;
        return new WimConnection(network, DefaultHosts.getHttpClient());
    }

    /**
     * The last argument is the current time in seconds; the device, version and push arguments are
     * the same in every test.
     */
    private static StartSessionRequest startSession(String token) {
        return new StartSessionRequest(token, "dev1", 1, "pns", Arrays.asList("im", "typing", "presence", "webrtcMsg"),
                Collections.<String>emptyList(), new Capabilities(), System.currentTimeMillis() / 1000);
    }

    private static WimConnection online(String uin) throws IOException {
        WimConnection c = connection("tok" + uin, "key" + uin);
        // Fails the calling test at once if the session does not start, so later asserts never run
        // on a disconnected connection.
        assertTrue(c.execute(startSession("tok" + uin)).isSuccess());
        return c;
    }

    /** Robusto requests extend the raw WimRequest, so their replies come typed as WimResponse. */
    private static <R> R call(WimConnection c, WimRequest<?> request, Class<R> type) throws IOException {
        // The raw cast lets execute accept the request. type.cast then turns a reply of the wrong
        // class into a ClassCastException here rather than at a later field access.
        return type.cast(c.execute((WimRequest) request));
    }

    /** Robusto auth token and client id of the connection's account. */
    private static Object[] robusto(WimConnection c) throws IOException {
        // The token request uses the token the connection was built with; the auth token it
        // returns is what the add-client request takes.
        RobustoGenTokenResponse token = (RobustoGenTokenResponse) c.execute(
                new RobustoGenTokenRequest(c.session.sessionInfo.token, System.currentTimeMillis() / 1000));
        RobustoAddClientResponse client = call(c, new RobustoAddClientRequest("1", token.authToken, "test", 1, "1.0"), RobustoAddClientResponse.class);
        assertTrue(client.isSuccess());
        // Callers cast element 0 to String and element 1 to Long, so this order must stay.
        return new Object[]{token.authToken, client.clientId};
    }

    @Test
    public void startSessionIsSignedAndAWrongKeyIsRefused() throws IOException {
        WimConnection c = connection("tok100", "key100");
        StartSessionResponse ok = c.execute(startSession("tok100"));
        assertTrue(ok.isSuccess());
        assertTrue(c.isConnected());
        // On success the connection records the reply's aimsid in its session.
        assertEquals(ok.aimsid, c.session.aimsid);

        WimConnection wrong = connection("tok100", "other");
        // Same token, different key: the server rejects the signature with 401 and the connection
        // stays disconnected.
        StartSessionResponse refused = wrong.execute(startSession("tok100"));
        assertEquals(401, refused.getStatusCode());
        assertFalse(wrong.isConnected());
    }

    @Test
    public void phoneLoginCreatesTheAccountAndItsSession() throws IOException {
        String[] sms = server.issueSmsCode("+7999");
        WimConnection c = connection(null, null);
        // The first attempt passes "000" where the retry passes sms[1]. Only that argument
        // differs, and only the retry succeeds.
        StartSessionWithTokenResponse bad = c.execute(new StartSessionWithTokenRequest("+7999", sms[0], "000",
                "dev1", 1, "pns", Collections.singletonList("im"), Collections.<String>emptyList(), new Capabilities()));
        assertFalse(bad.isSuccess());
        StartSessionWithTokenResponse r = c.execute(new StartSessionWithTokenRequest("+7999", sms[0], sms[1],
                "dev1", 1, "pns", Collections.singletonList("im"), Collections.<String>emptyList(), new Capabilities()));
        assertTrue(r.isSuccess());
        assertTrue(c.isConnected());
        // The server finds the account by the token the connection now holds, showing the login
        // created an account under that phone.
        assertEquals("+7999", server.byToken(c.session.sessionInfo.token).phone);
        // The new credentials sign the next session.
        assertTrue(c.execute(startSession(c.session.sessionInfo.token)).isSuccess());
    }

    @Test
    public void pingKeepsTheSessionUntilItEnds() throws IOException {
        WimConnection c = connection("tok100", "key100");
        final int[] started = {0};
        // Counts session starts; the ping below must not fire the listener again, so the count
        // stays at 1.
        c.sessionStartedListeners.add(() -> started[0]++);
        c.execute(startSession("tok100"));
        String aimsid = c.session.aimsid;
        StartSessionResponse ping = c.execute(new PingSessionRequest());
        assertTrue(ping.isSuccess());
        assertEquals(aimsid, ping.aimsid);
        assertEquals(1, started[0]);
        assertTrue(c.execute(new EndSessionRequest()).isSuccess());
        assertFalse(c.isConnected());
        // The ended session's aimsid is put back by hand, so the 401 shows the server itself
        // dropped the session and not only the client.
        c.session.aimsid = aimsid;
        assertEquals(401, c.execute(new PingSessionRequest()).getStatusCode());
    }

    @Test
    public void pushSettingsAreStored() throws IOException {
        WimConnection c = online("100");
        // Only the mode and registration id are passed, yet the server also records a session
        // timeout and the mode name, so the request adds the timeout itself.
        assertTrue(c.execute(new SetSessionParamRequest("pns", SetSessionParamRequest.NotificationMode.androidGCMPushNotification, "reg1")).isSuccess());
        assertEquals("reg1", server.account("100").push.get("androidRegId").getAsString());
        assertEquals("31536000", server.account("100").push.get("sessionTimeout").getAsString());
        assertEquals("androidGCMPushNotification", server.account("100").push.get("notifyMode").getAsString());
    }

    @Test
    public void replaceAccountNeedsBothSignatures() throws IOException {
        WimConnection c = online("100");
        long ts = System.currentTimeMillis() / 1000;
        // The replaced account's key must sign the request as well; with a wrong key it is refused
        // with 401.
        assertEquals(401, c.execute(new ReplaceAccountRequest("tok200", "wrong", ts)).getStatusCode());
        assertTrue(c.execute(new ReplaceAccountRequest("tok200", "key200", ts)).isSuccess());
        // After replacement, account 200 carries the caller's phone, and the caller's old session
        // is no longer accepted.
        assertEquals("+7100", server.account("200").phone);
        assertEquals(401, c.execute(new PingSessionRequest()).getStatusCode());
    }

    @Test
    public void robustoTokenAndClients() throws IOException {
        WimConnection c = online("100");
        Object[] auth = robusto(c);
        // Modifying works with the caller's own client id; with id 1, not issued to this account,
        // it fails with 40101.
        assertTrue(c.execute(new RobustoModClientRequest("2", (String) auth[0], (Long) auth[1], "x", 2, "2.0")).isSuccess());
        assertEquals(40101, c.execute(new RobustoModClientRequest("3", (String) auth[0], 1L, "x", 2, "2.0")).getStatusCode());
        // The token request is signed with the static default key, so a key the server does not
        // share yields ERROR_BAD_AKES. setUp restores the key for the next test.
        WimRequest.defaultSessionKey = "bad";
        RobustoGenTokenResponse refused = (RobustoGenTokenResponse) c.execute(new RobustoGenTokenRequest("tok100", System.currentTimeMillis() / 1000));
        assertEquals(RobustoGenTokenResponse.ERROR_BAD_AKES, refused.getStatusCode());
    }

    @Test
    public void eventsArriveByLongPoll() throws Exception {
        WimConnection ann = online("100");
        WimConnection bob = online("200");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<FetchEventsResponse> got = new AtomicReference<FetchEventsResponse>();
        // The long poll runs asynchronously for up to 5000 ms. Both callbacks release the latch,
        // so a network error ends the wait instead of holding it for ten seconds.
        bob.execute(new FetchEventsRequest(bob.session.fetchBaseURL, 5000), new WimConnection.ResponseCallback<FetchEventsResponse>() {
            @Override
            public void onResponse(FetchEventsResponse response) {
                got.set(response);
                done.countDown();
            }

            @Override
            public void onNetworkError(IOException e) {
                done.countDown();
            }
        });
        // The short sleep gives the poll time to reach the server before the typing event is sent,
        // so the event arrives through the open poll.
        Thread.sleep(200);
        ann.execute(new SetTypingRequest("200", SetTypingRequest.Typing.typing));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("typing", got.get().events.get(0).type);
        assertEquals("typing", got.get().events.get(0).eventData.get("typingStatus").getAsString());
        // Fetching updates the session's fetch URL to the one in the reply. A follow-up poll with
        // a 100 ms timeout then comes back empty, since the typing event was already delivered.
        assertEquals(got.get().fetchBaseURL, bob.session.fetchBaseURL);
        assertTrue(bob.execute(new FetchEventsRequest(bob.session.fetchBaseURL, 100)).events.isEmpty());
    }

    @Test
    public void textAndStickerAreStoredInOrder() throws IOException {
        WimConnection ann = online("100");
        WimConnection bob = online("200");
        MessageResponse first = ann.execute(new TextMessageRequest("200", "hi", 1));
        MessageResponse second = ann.execute(new StickerRequest("200", "ext:1:sticker:2", 2));
        // Each stored message points back to the previous one: the sticker's beforeHistMsgId is
        // the text's histMsgId.
        assertEquals(first.histMsgId, second.beforeHistMsgId);
        FetchEventsResponse events = bob.execute(new FetchEventsRequest(bob.session.fetchBaseURL, 100));
        // Events arrive in send order, the text first and the sticker second.
        assertEquals("hi", events.events.get(0).eventData.get("message").getAsString());
        assertEquals("ext:1:sticker:2", events.events.get(1).eventData.get("stickerId").getAsString());
    }

    @Test
    public void historyFollowsReadMarksAndDeletes() throws IOException {
        WimConnection ann = online("100");
        WimConnection bob = online("200");
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            ids[i] = ann.execute(new TextMessageRequest("200", "m" + i, i)).histMsgId;
        }
        Object[] auth = robusto(bob);
        String t = (String) auth[0];
        long cid = (Long) auth[1];
        // Bob reads his history with peer 100 and no patch version, so every message comes back: 3
        // messages, all unread, last id ids[2].
        GetHistoryResponse h = call(bob, new GetHistoryRequest("1", t, cid, bob.session.aimsid, "100", -1, 20, 0, null), GetHistoryResponse.class);
        assertEquals(3, h.messages.size());
        assertEquals(3, h.unreadCnt);
        assertEquals(ids[2], h.lastMsgId);
        // Marking ids[1] as read leaves only ids[2] unread, so the count drops from 3 to 1.
        assertTrue(bob.execute(new SetDlgStateRequest("2", "100", ids[1], t, cid)).isSuccess());
        assertEquals(1, call(bob, new GetHistoryRequest("3", t, cid, bob.session.aimsid, "100", -1, 20, 0, null), GetHistoryResponse.class).unreadCnt);
        // Only the sender deletes for both.
        assertFalse(bob.execute(new DeleteChatMessageRequest("4", t, cid, "100", ids[0], true)).isSuccess());
        Object[] annAuth = robusto(ann);
        assertTrue(ann.execute(new DeleteChatMessageRequest("5", (String) annAuth[0], (Long) annAuth[1], "200", ids[0], true)).isSuccess());
        // Passing the earlier patchVersion returns the change since then: two messages remain and
        // the patch names the deleted ids[0].
        GetHistoryResponse after = call(bob, new GetHistoryRequest("6", t, cid, bob.session.aimsid, "100", -1, 20, 0, h.patchVersion), GetHistoryResponse.class);
        assertEquals(2, after.messages.size());
        assertEquals(String.valueOf(ids[0]), after.patch.get(0).msgId);
        assertTrue(bob.execute(new HideChatRequest("100", ids[2])).isSuccess());
        assertTrue(bob.execute(new MuteBuddyRequest("100", true)).isSuccess());
    }

    @Test
    public void buddyListPresenceAndPrivacy() throws IOException {
        // Seeded before the sessions start, so ann's buddy list already holds group Friends with
        // 200.
        server.addBuddy("100", "Friends", "200");
        WimConnection ann = online("100");
        WimConnection bob = online("200");
        assertTrue(ann.execute(new EditBuddyRequest("200", "Bobby")).isSuccess());
        assertTrue(bob.execute(new SetStateRequest("away", "brb")).isSuccess());
        assertTrue(bob.execute(new SetMoodRequest("1", "tired", "zzz")).isSuccess());
        GetBuddyListResponse list = ann.execute(new GetBuddyListRequest());
        assertEquals("Friends", list.groups.get(0).name);
        assertEquals("Bobby", list.groups.get(0).buddies.get(0).friendly);
        GetPresenceResponse presence = ann.execute(new GetPresenceRequest(new HashSet<String>(Arrays.asList("200", "300"))));
        assertEquals(2, presence.users.size());
        // Presence entries come in no fixed order, so bob's entry is picked by aimId.
        PresenceEvent bobNow = "200".equals(presence.users.get(0).aimId) ? presence.users.get(0) : presence.users.get(1);
        assertEquals("away", bobNow.state);
        assertEquals("zzz", bobNow.statusMsg);
        // "200" with a null second argument puts 200 on ann's ignore list, as the following read
        // shows.
        assertTrue(ann.execute(new SetPermitDenyRequest("200", null)).isSuccess());
        assertEquals(Collections.singletonList("200"), ann.execute(new GetPermitDenyRequest()).ignores);
        assertTrue(ann.execute(new RemoveBuddyRequest("200", (byte) 0)).isSuccess());
        // Removing the only buddy leaves the Friends group in place with no buddies.
        assertTrue(ann.execute(new GetBuddyListRequest()).groups.get(0).buddies.isEmpty());
        assertTrue(ann.execute(new SetTimeZone(10800)).isSuccess());
        assertEquals(10800, server.account("100").timeZoneOffset);
        assertTrue(ann.execute(new GetAccountFlagsRequest()).isSuccess());
        assertNotNull(ann.execute(new GetMrimKeyRequest("a@b.c")).mrimkey);
    }

    @Test
    public void addressBookUploadFindsAccounts() throws IOException {
        WimConnection ann = online("100");
        // A descriptor may have a null name. Only the number that belongs to an account (+7200) is
        // reported as matched, while the unknown +7555 is still kept in ann's address book.
        UpdatePhoneContactsResponse r = ann.execute(new UpdatePhoneContactsRequest(Arrays.asList(
                new PhoneContactDescriptor("Bob", Collections.singletonList(new Phone("+7200", "mobile"))),
                new PhoneContactDescriptor(null, Collections.singletonList(new Phone("+7555", "home"))))));
        assertEquals(Collections.singletonList("200"), r.matched);
        assertTrue(server.account("100").addressBook.contains("+7555"));
    }

    @Test
    public void profileAndPeopleSearch() throws IOException {
        WimConnection ann = online("100");
        WimConnection bob = online("200");
        Profile mine = new Profile();
        // The space and ampersand check that the name survives request encoding and reply decoding
        // unchanged.
        mine.firstName = "Bo b&";
        mine.lastName = "Lee";
        assertTrue(bob.execute(new SetSummaryRequest(mine)).isSuccess());
        // The query "lee" finds "Lee", so the match ignores case; the other accounts have no such
        // last name, which leaves one match.
        SearchBuddyResponse found = ann.execute(new SearchBuddyRequest(new SearchQuery().put("lastName", "lee"), 0, "en"));
        assertEquals(1, found.numMatches);
        assertEquals("Bo b&", ((Profile) found.getProfiles().iterator().next()).firstName);
        Object[] auth = robusto(ann);
        ContactSearchCriteria criteria = new ContactSearchCriteria();
        criteria.keyword = "lee";
        assertEquals("200", call(ann, new SearchContactsRequest("1", (String) auth[0], (Long) auth[1], criteria), SearchContactsResponse.class).data.get(0).aimId);
        // Uploading bob's number is what makes 200 appear among the suggestions; excluding it with
        // its stamp empties the next list.
        ann.execute(new UpdatePhoneContactsRequest(Collections.singletonList(
                new PhoneContactDescriptor("Bob", Collections.singletonList(new Phone("+7200", "mobile"))))));
        GetPymkResponse pymk = call(ann, new GetPymkRequest(null, null, null, "1"), GetPymkResponse.class);
        assertEquals("200", pymk.pymk[0].sn);
        assertTrue(ann.execute(new ExcludePymkRequest("200", pymk.pymk[0].stamp, "2")).isSuccess());
        assertEquals(0, call(ann, new GetPymkRequest(null, null, null, "3"), GetPymkResponse.class).pymk.length);
        assertTrue(ann.execute(new ReportAbuseRequest("4", (String) auth[0], (Long) auth[1], "200", AbuseContext.profile, AbuseReason.spam)).isSuccess());
    }

    @Test
    public void groupChatMembershipAndModeration() throws IOException {
        WimConnection ann = online("100");
        WimConnection cid = online("300");
        ChatMethodResponse made = ann.execute(new InviteChatMembersRequest("5@chat.agent", "Club", "200", "r1"));
        assertEquals(ChatMethodResult.RECEIVED, made.result);
        Object[] a = robusto(ann);
        String t = (String) a[0];
        long id = (Long) a[1];
        GetChatInfoResponse info = call(ann, new GetChatInfoRequest("1", t, id, null, "5@chat.agent", 10), GetChatInfoResponse.class);
        assertEquals(2, info.membersCount);
        assertEquals("admin", info.getYouRole());
        // The about text "about cats" set here is what the later search for "cats" finds, as the
        // chat's name is "Club".
        assertTrue(ann.execute(new ModChatAlphaRequest("2", t, id, "5@chat.agent", new ModChatAlphaRequest.ModChatData(
                "Club", "about cats", null, null, null, null, true, null, true, null, null, null, null))).isSuccess());
        Object[] c = robusto(cid);
        // The join uses the chat stamp from the info reply. It leaves 300 pending until ann
        // approves it below.
        assertTrue(cid.execute(new PublicChatJoinRequest("3", (String) c[0], (Long) c[1], info.stamp, null, null)).isSuccess());
        assertEquals("300", call(ann, new GetChatPendingRequest("4", t, id, "5@chat.agent"), ChatPendingResponse.class).list.get(0).sn);
        assertTrue(ann.execute(new ResolveChatPendingRequest("5", t, id, "5@chat.agent",
                Collections.singletonList(new ResolveChatPendingRequest.ResolvedPendingMember("300", true)))).isSuccess());
        // Making 300 a moderator is why the admin list then holds two members.
        assertTrue(ann.execute(new ModChatMemberAlpha("6", t, id, info.stamp, "300", "moder")).isSuccess());
        assertEquals(2, call(ann, new GetChatAdminRequest("7", t, id, "5@chat.agent"), GetChatInfoResponse.class).members.size());
        assertEquals(1, call(ann, new FindChatRequest("8", t, id, params("cats")), FindChatResponse.class).chats.size());
        assertEquals(1, call(ann, new GetChatHomeRequest("9", t, id, null, null, 5, null), GetChatHomeResponse.class).chats.length);
        assertTrue(ann.execute(new BlockChatMembersRequest("10", t, id, "5@chat.agent", new String[]{"300"})).isSuccess());
        assertEquals("300", call(ann, new GetChatBlockedRequest("11", t, id, "5@chat.agent"), ChatBlockedResponse.class).list.get(0).sn);
        assertTrue(ann.execute(new UnblockChatMembersRequest("12", t, id, "5@chat.agent", new String[]{"300"})).isSuccess());
        assertTrue(call(ann, new GetChatBlockedRequest("13", t, id, "5@chat.agent"), ChatBlockedResponse.class).list.isEmpty());
        assertEquals(ChatMethodResult.RECEIVED, ann.execute(new RemoveChatMembers("5@chat.agent", "200", "r2")).result);
        // The moderator's request to remove the admin 100 fails, while the admin's removal of 200
        // was received.
        assertEquals(ChatMethodResult.FAILED, cid.execute(new RemoveChatMembers("5@chat.agent", "100", "r3")).result);
    }

    private static FindChatRequest.FindChatRequestParams params(String query) {
        FindChatRequest.FindChatRequestParams p = new FindChatRequest.FindChatRequestParams();
        p.query = query;
        return p;
    }

    @Test
    public void snapsAreListedViewedAndDeleted() throws IOException {
        // The buddy link and two snaps by 200 are seeded before the sessions start.
        server.addBuddy("100", "Friends", "200");
        long s1 = server.addSnap("200", "u1");
        long s2 = server.addSnap("200", "u2");
        WimConnection ann = online("100");
        WimConnection bob = online("200");
        Object[] a = robusto(ann);
        String t = (String) a[0];
        long id = (Long) a[1];
        GetSnapHomeResponse home = call(ann, new GetSnapHomeRequest("1", t, id), GetSnapHomeResponse.class);
        assertEquals("200", home.users.get(0).sn);
        assertEquals(2, call(ann, new GetUserSnapsRequest("2", t, id, "200"), GetUserSnapsResponse.class).snaps.size());
        assertEquals(s1, call(ann, new SnapViewedRequest("3", t, id, "200", s1), SnapHistoryStateResponse.class).state.lastViewedSnapId);
        // Viewing s2 singly leaves the last-viewed marker at s1, yet bob then sees 100 among the
        // viewers of s2.
        assertEquals(s1, call(ann, new SingleSnapViewedRequest("4", t, id, "200", s2), SnapHistoryStateResponse.class).state.lastViewedSnapId);
        Object[] b = robusto(bob);
        assertEquals("100", call(bob, new GetSnapViewersRequest("5", (String) b[0], (Long) b[1], s2, 10), GetSnapViewersResponse.class).persons.get(0).sn);
        assertTrue(bob.execute(new DeleteSnapsRequest("6", (String) b[0], (Long) b[1], Collections.singletonList(s1))).isSuccess());
        // After bob deletes s1, only one of his snaps remains.
        assertEquals(1, call(ann, new GetUserSnapsRequest("7", t, id, "200"), GetUserSnapsResponse.class).snaps.size());
        assertTrue(call(ann, new GetSnapIgnoreRequest("8", t, id), GetSnapIgnoreResponse.class).ignored.isEmpty());
    }

    @Test
    public void voipSignallingReachesThePeer() throws IOException {
        WimConnection ann = online("100");
        WimConnection bob = online("200");
        VoIPResponse relay = (VoIPResponse) ann.execute(VoIPRequest.newAllocate("type=voip"));
        // The reply body is the assert message, so a failure shows what the server sent.
        assertTrue(relay.responseBody, relay.responseBody.contains("\"relays\""));
        ann.execute(VoIPRequest.newInvite("peer=200&subtype=" + WebRtcSubtype.Invite + "&data=sdp"));
        FetchEventsResponse events = bob.execute(new FetchEventsRequest(bob.session.fetchBaseURL, 100));
        assertEquals("webrtcMsg", events.events.get(0).type);
        // The subtype travels as its string value and is mapped back to the enum with fromValue.
        assertEquals(WebRtcSubtype.Invite, WebRtcSubtype.fromValue(events.events.get(0).eventData.get("subtype").getAsString()));
        ann.session.sessionInfo.sessionKey = "wrong";
        // With a wrong session key the allocate request does not throw; the refusal, 401, appears
        // in the response body.
        assertTrue(((VoIPResponse) ann.execute(VoIPRequest.newAllocate("type=voip"))).responseBody.contains("401"));
    }

    @Test
    public void repliesAreReadIntoTheResponseModels() {
        // The parser picks the response class from the request, so no network is needed. Code
        // 20000 counts as success, and the "you" object feeds the role and pending getters.
        GetChatInfoResponse info = (GetChatInfoResponse) new ResponseParser().parse(new StringReader(
                "{\"status\":{\"code\":20000,\"reason\":\"Ok\"},\"public\":true,\"you\":{\"role\":\"moder\",\"pending\":true}}"),
                new GetChatInfoRequest("1", "t", 1, null, "5@chat", 1));
        assertTrue(info.isSuccess());
        assertTrue(info.isPublic);
        assertEquals("moder", info.getYouRole());
        assertTrue(info.isYouPending());
        ClientLoginResponse login = new ResponseParser().parse(new StringReader(
                "{\"response\":{\"statusCode\":200,\"data\":{\"token\":{\"a\":\"tk\"},\"userData\":{\"attributes\":{\"displayName\":\"A\"}}}}}"),
                new WimRequest<ClientLoginResponse>() {
                    @Override
                    public String getUrl(WimNetwork network) {
                        return null;
                    }
                });
        // The token is read from response.data.token.a.
        assertEquals("tk", login.token);
        Profile p = new Profile();
        p.firstName = "Ann";
        p.lastName = "Lee";
        // birthDate is in seconds: 86400 becomes 86400000 ms in the Date.
        p.birthDate = 86400L;
        // The display name joins first and last name with a space.
        assertEquals("Ann Lee", p.getDisplayName());
        assertEquals(86400000L, p.getBirthDateAsDate().getTime());
    }
}
