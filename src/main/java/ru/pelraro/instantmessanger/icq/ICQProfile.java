/*
 * Holds one account's state: its ids, presence, flag bits, network switches and an in-memory map
 * of contacts keyed by contact id. Server calls go through the profile's own WimConnection.
 * deleteContact, setStatus and loadChatMembers report through callbacks; member loading runs on a
 * network thread and finishes on the UI thread. Session starts on the connection are passed on to
 * connectionListeners. Static helpers build messages, splitting long text into MAX_MESSAGE_LENGTH
 * pieces first.
 */
package ru.pelraro.instantmessanger.icq;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ru.pelraro.components.AppComponents;
import ru.pelraro.instantmessanger.callbacks.RequestCallback;
import ru.pelraro.jproto.wim.dto.request.RemoveBuddyRequest;
import ru.pelraro.jproto.wim.dto.request.SetStateRequest;
import ru.pelraro.jproto.wim.dto.response.RemoveBuddyResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.DefaultHosts;
import ru.pelraro.instantmessanger.IMMessage;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.contacts.ChatParticipant;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.WimNetwork;

/**
 * An ICQ account signed in on this device, with the contacts known for it.
 */
public class ICQProfile {
    /** Told (sender: the profile, args: the contact) when a contact was ignored or unignored. */
    public static final ru.pelraro.event.listener.ProxyListenerSet<ru.pelraro.toolkit.callback.Callback> ignoreListEvent =
            new ru.pelraro.event.listener.ProxyListenerSet<>(ru.pelraro.toolkit.callback.Callback.class);

    /** Longest text sent in one message; longer text is split. */
    public static final int MAX_MESSAGE_LENGTH = 4096;

    /**
     * Also stored as profileData.profileId, so getAimId, getOwnId and getProfileId agree unless
     * profileId is reassigned later.
     */
    public final String aimId;
    /** The account's ids; profileInfo, account and info are the same object. */
    public final ProfileData profileData;
    /**
     * A write through any alias, for example info.phone, is seen through all four fields.
     */
    public final ProfileData profileInfo;
    public final ProfileData account;
    public final ProfileData info;
    public String name;
    public String host = "u.icq.net";
    /**
     * A bit set of ProfileFlag values, read and written only through hasFlag and setFlag here.
     */
    public int flags;
    /**
     * Mirrors status != Offline, and only setStatus updates it.
     */
    public boolean online;
    private IcqStatus status = IcqStatus.Offline;
    /**
     * Returned by both getNetworkState and getUiConfig, so both see and change the same switches.
     */
    private final NetworkState networkState = new NetworkState();
    /**
     * A concurrent map, because contacts are looked up and added from network and UI threads. A
     * second contact with the same id replaces the first.
     */
    private final Map<String, ICQContact> contacts = new ConcurrentHashMap<String, ICQContact>();
    /** This account's session with the WIM API. */
    public final WimConnection connection = new WimConnection(new WimNetwork(App.createWimProtocol()), DefaultHosts.getHttpClient());
    /**
     * Built on the same connection, so it works with this account's session.
     */
    public final IcqStatusMapper statusMapper = new IcqStatusMapper(connection);
    /**
     * Stays null until getVoipProtocol first creates it.
     */
    private VoipProtocol voipProtocol;
    /** Told when this profile's session starts. */
    public final List<ConnectionListener> connectionListeners = new java.util.concurrent.CopyOnWriteArrayList<ConnectionListener>();

    public ICQProfile(String aimId, String login) {
        this.aimId = aimId;
        this.profileData = new ProfileData(aimId, login);
        this.profileInfo = profileData;
        this.account = profileData;
        this.info = profileData;
        // Registered once per profile; every session start calls every current listener with this
        // profile.
        connection.sessionStartedListeners.add(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : connectionListeners) {
                    listener.onSessionStarted(ICQProfile.this);
                }
            }
        });
    }

    public static ProfileBuilder newBuilder(String aimId) {
        return new ProfileBuilder(aimId);
    }

    public static long toLocalTime(long serverTime) {
        return App.getInstance().toLocalTime(serverTime);
    }

    /** Splits text into pieces of at most MAX_MESSAGE_LENGTH chars, never inside a surrogate pair. */
    public static List<String> splitText(String text) {
        final List<String> parts = new ArrayList<String>();
        int start = 0;
        // Loops while more than MAX_MESSAGE_LENGTH chars remain. For example, 10000 chars become
        // pieces of 4096, 4096 and 1808.
        while (text.length() - start > MAX_MESSAGE_LENGTH) {
            int end = start + MAX_MESSAGE_LENGTH;
            // When the last char of a piece would be a high surrogate, end moves back one so the
            // pair stays whole; that piece then holds 4095 chars, and the next one starts with the
            // pair.
            if (Character.isHighSurrogate(text.charAt(end - 1))) {
                end--;
            }
            parts.add(text.substring(start, end));
            start = end;
        }
        // The remainder is always added, so empty text gives one empty piece and text of exactly
        // 4096 chars gives one piece.
        parts.add(text.substring(start));
        return parts;
    }

    public static IMMessage createMessage(IMContact contact, MessageType type, String content) {
        // Stamped with the app's server time, not the device clock.
        return new IMMessage(contact, type, false, content, App.getInstance().getServerTime());
    }

    public static IMMessage createOutgoingMessage(IMContact contact, MessageType type, String content) {
        // Identical to createMessage.
        return createMessage(contact, type, content);
    }

    public static List<IMMessage> createTextMessages(IMContact contact, String text) {
        final List<IMMessage> messages = new ArrayList<IMMessage>();
        for (String part : splitText(text)) {
            // Empty pieces are dropped, so empty text yields an empty list and sends nothing.
            if (!part.isEmpty()) {
                messages.add(createMessage(contact, MessageType.TEXT, part));
            }
        }
        return messages;
    }

    public static List<IMMessage> createOutgoingTextMessages(IMContact contact, String text) {
        // Identical to createTextMessages.
        return createTextMessages(contact, text);
    }

    /** Asks the server to remove the contact from the profile's list. */
    public static void deleteContact(IMContact contact, final RequestCallback callback) {
        // Runs on the contact's own profile connection. callback must be non-null: onSuccess on
        // success, onRejected when the server refuses, onError on a network failure.
        contact.getProfile().connection.execute(new RemoveBuddyRequest(contact.getContactId(), (byte) 0),
                new WimConnection.ResponseCallback<RemoveBuddyResponse>() {
                    @Override
                    public void onResponse(RemoveBuddyResponse response) {
                        if (response.isSuccess()) {
                            callback.onSuccess();
                        } else {
                            callback.onRejected();
                        }
                    }

                    @Override
                    public void onNetworkError(IOException e) {
                        callback.onError();
                    }
                });
    }

    /**
     * Loads the members of the conference from the chat service (a Robusto session on this
     * profile's connection) into its ChatParticipant. The listener hears on the UI thread:
     * onContactsUpdated with the reply, or onFinished when the members could not be loaded.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadChatMembers(final String chatId, final ru.pelraro.instantmessanger.requests.ContactEventListener listener) {
        // Runs on a network thread because the three connection.execute calls below block until
        // each reply arrives.
        ru.pelraro.util.concurrency.ThreadPool.getInstance().getNetworkThreads().execute(new Runnable() {
            @Override
            public void run() {
                ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse info = null;
                try {
                    // The requests must run in this order, since each one uses the previous reply:
                    // the token's authToken goes into the client request, and the client's
                    // clientId into the chat info request.
                    ru.pelraro.jproto.wim.dto.response.RobustoGenTokenResponse token = (ru.pelraro.jproto.wim.dto.response.RobustoGenTokenResponse)
                            connection.execute(new ru.pelraro.jproto.wim.dto.request.RobustoGenTokenRequest(connection.session.sessionInfo.token, System.currentTimeMillis() / 1000));
                    ru.pelraro.jproto.wim.dto.response.RobustoAddClientResponse client = (ru.pelraro.jproto.wim.dto.response.RobustoAddClientResponse) connection.execute(
                            (ru.pelraro.jproto.wim.dto.request.WimRequest) new ru.pelraro.jproto.wim.dto.request.RobustoAddClientRequest("1", token.authToken, "android", 1, App.getInstance().version));
                    info = (ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse) connection.execute(
                            (ru.pelraro.jproto.wim.dto.request.WimRequest) new ru.pelraro.jproto.wim.dto.request.GetChatInfoRequest("2", token.authToken, client.clientId, null, chatId, null));
                } catch (IOException | RuntimeException e) {
                    // Any failure in the chain is logged and leaves info null, which the UI step
                    // treats as a failure.
                    ru.pelraro.util.DebugUtils.logException(e);
                }
                final ru.pelraro.jproto.wim.dto.response.GetChatInfoResponse reply = info;
                // Contact lookup, member creation and listener calls all happen back on the UI
                // thread.
                ru.pelraro.data.access.DatabaseGuard.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        ICQContact chat = findContact(chatId);
                        // One failure path for all cases: no reply, an unsuccessful reply, or a
                        // chat id that is not a known ChatParticipant in this profile.
                        if (reply == null || !reply.isSuccess() || !(chat instanceof ChatParticipant)) {
                            listener.onFinished();
                            return;
                        }
                        List<ru.pelraro.instantmessanger.contacts.ChatMember> members = new ArrayList<>();
                        for (ru.pelraro.jproto.wim.dto.ChatMemberResponse member : reply.members) {
                            // Makes sure each member exists as a contact. New ones take the
                            // friendly name; known ones keep their current name, since setName
                            // runs only on creation.
                            getIcqContact(member.sn, member.friendly, true);
                            ru.pelraro.instantmessanger.contacts.ChatMember chatMember = new ru.pelraro.instantmessanger.contacts.ChatMember(member.sn);
                            chatMember.role = ru.pelraro.instantmessanger.roles.ChatRole.valueOf(member.role);
                            members.add(chatMember);
                        }
                        ((ChatParticipant) chat).setMembers(members);
                        listener.onContactsUpdated(reply);
                    }
                });
            }
        });
    }

    /** Sends the contact an authorization request (a service message); onSent runs once it is stored. */
    public void requestAuthorization(IMContact contact, Runnable onSent) {
        // An empty text body; the service type alone marks the message as an authorization
        // request.
        IMMessage request = createMessage(contact, MessageType.SERVICE, "");
        request.setServiceType(IMMessage.SERVICE_AUTH_REQUEST);
        // Delivery and storage are left to the shared message sender, which calls onSent.
        AppComponents.messageSender.send(request, onSent);
    }

    /** Sets the own presence; it is sent when a session is open. Online enables pending actions. */
    public void setStatus(IcqStatus status) {
        this.status = status;
        // Any status other than Offline counts as online.
        online = status != IcqStatus.Offline;
        // Pending actions are switched on or off together with online.
        getUiConfig().enablePendingActions = online;
        // With no open connection the status is only stored. When a request is sent, its reply and
        // network errors are ignored.
        if (connection.isConnected()) {
            connection.execute(new SetStateRequest(status.value, null), new WimConnection.ResponseCallback<WimResponse>() {
                @Override
                public void onResponse(WimResponse response) {
                }

                @Override
                public void onNetworkError(IOException e) {
                }
            });
        }
    }

    public IcqStatus getStatus() {
        return status;
    }

    /** VoIP signalling over this profile's connection. */
    public synchronized VoipProtocol getVoipProtocol() {
        // Synchronized, so concurrent first calls share one instance.
        if (voipProtocol == null) {
            voipProtocol = new VoipProtocol(connection);
        }
        return voipProtocol;
    }

    public String getProfileId() {
        return profileData.profileId;
    }

    public String getAimId() {
        return aimId;
    }

    public String getOwnId() {
        return aimId;
    }

    public String getAccountName() {
        return profileData.login;
    }

    public String getName() {
        // Falls back to aimId while no name has been set.
        return name == null ? aimId : name;
    }

    public String getHost() {
        return host;
    }

    public boolean isOnline() {
        return online;
    }

    public NetworkState getNetworkState() {
        return networkState;
    }

    public NetworkState getUiConfig() {
        // The same object as getNetworkState returns.
        return networkState;
    }

    public boolean hasFlag(ProfileFlag flag) {
        // For example, flags 0b0101 has the bit 0b0100 set and the bit 0b0010 clear.
        return (flags & flag.bit()) != 0;
    }

    public void setFlag(ProfileFlag flag, boolean set) {
        // Setting 0b0010 on 0b0101 gives 0b0111; clearing 0b0100 from that gives 0b0011. Other
        // bits are kept.
        flags = set ? flags | flag.bit() : flags & ~flag.bit();
    }

    public boolean isSyncEnabled() {
        return hasFlag(ProfileFlag.SYNC_ENABLED);
    }

    public void markFacebookContactsImported() {
        setFlag(ProfileFlag.FB_CONTACTS_IMPORTED, true);
    }

    public void addContact(ICQContact contact) {
        // Keyed by contact id, so adding a contact whose id is already known replaces the old
        // object.
        contacts.put(contact.getContactId(), contact);
    }

    public Collection<ICQContact> getContacts() {
        return contacts.values();
    }

    public ICQContact findContact(String contactId) {
        // A null id returns null here, since a lookup of null in a ConcurrentHashMap throws.
        return contactId == null ? null : contacts.get(contactId);
    }

    public ICQContact findContact(String contactId, String name, boolean create) {
        return getIcqContact(contactId, name, create);
    }

    /**
     * The known contact, or with create a new temporary one (a ChatParticipant for a conference
     * id) that is added to the profile.
     */
    public ICQContact getIcqContact(String contactId, String name, boolean create) {
        ICQContact contact = findContact(contactId);
        // Nothing is created for a null id, even when create is set.
        if (contact == null && create && contactId != null) {
            // Ids ending in "@chat.agent" become ChatParticipant, which is the type
            // loadChatMembers needs in order to store members.
            contact = contactId.endsWith("@chat.agent") ? new ChatParticipant(this, contactId) : new ICQContact(this, contactId);
            contact.setName(name);
            addContact(contact);
        }
        return contact;
    }

    public String getFullName(String contactId) {
        ICQContact contact = findContact(contactId);
        // An unknown id is returned as it is, so the full name is never null for a non-null id.
        return contact == null ? contactId : contact.getName();
    }

    /** The first word of the full name. */
    public String getShortName(String contactId) {
        String name = getFullName(contactId);
        if (name == null) {
            return null;
        }
        name = name.trim();
        // After trimming, "first last" gives "first", and a name with no space comes back whole.
        int space = name.indexOf(' ');
        return space > 0 ? name.substring(0, space) : name;
    }

    @Override
    public String toString() {
        return "ICQProfile{" + aimId + "}";
    }

    public static final class ProfileData {
        public String profileId;
        public String login;
        public String phone;
        public String nickname;

        ProfileData(String profileId, String login) {
            this.profileId = profileId;
            this.login = login;
        }
    }

    public interface ConnectionListener {
        void onSessionStarted(ICQProfile profile);
    }

    public static final class NetworkState {
        /**
         * Volatile, so a switch changed on one thread is seen by readers on others.
         */
        public volatile boolean isNetworkAvailable = true;
        public volatile boolean enableNetworkActions = true;
        /**
         * False until setStatus sets a status other than Offline.
         */
        public volatile boolean enablePendingActions;
    }

    public static final class ProfileBuilder {
        private final String aimId;
        public String password;
        public String login;

        ProfileBuilder(String aimId) {
            this.aimId = aimId;
        }

        public ICQProfile build() {
            // A missing login defaults to aimId; password is not passed to the profile.
            return new ICQProfile(aimId, login == null ? aimId : login);
        }
    }
}
