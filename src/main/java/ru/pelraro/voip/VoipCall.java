/*
 * Static factories make calls: startOutgoing dials a contact, and onInvite decides whether an
 * invite becomes a new incoming call, returning whichever call is current. Outer code then marks
 * the call answered and connected and starts the duration timer. Peers join through
 * onConferenceJoin and leave through hangup; when the last one leaves, the finish state is
 * recorded and the call is ended through App.getVoip(). release freezes the duration and stops
 * VoipService.
 */
package ru.pelraro.voip;

import android.media.AudioManager;
import android.os.SystemClock;

import com.cyrevia.mobile.controller.history.MessageHistory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.MessageType;
import ru.pelraro.instantmessanger.R;
import ru.pelraro.instantmessanger.contacts.IMContact;
import ru.pelraro.instantmessanger.icq.ICQProfile;
import ru.pelraro.statistics.params.InitSource;
import ru.pelraro.util.Logger;
import ru.pelraro.voip2.Types;
import ru.pelraro.voip2.Voip2;

/**
 * One call: its peers, whether it was answered and connected, and how long it has been connected.
 * The first peer is the contact the call was started with or came from.
 */
public class VoipCall {
    /**
     * Shared by all calls, so ids are unique in the process and begin at 1.
     */
    private static final AtomicLong ids = new AtomicLong();

    private final long id = ids.incrementAndGet();
    private final IMContact contact;
    /**
     * Peers are matched by contact id, ignoring case; hangup can empty the list, first entry
     * included.
     */
    private final List<IMContact> peers = new ArrayList<>();
    private final boolean incoming;
    private boolean answered;
    private boolean connected;
    /**
     * Both times come from elapsedRealtime, which ignores wall-clock changes; 0 means not yet set.
     */
    private long connectedAtMs;
    private long endedAtMs;

    private VoipCall(IMContact contact, boolean incoming) {
        this.contact = contact;
        this.incoming = incoming;
        peers.add(contact);
    }

    private static Voip2 engine() {
        return App.getVoip().getVoipInterface();
    }

    /** Calls the contact; a call to anyone but the mask pseudo-contact opens the call screen. */
    public static VoipCall startOutgoing(IMContact contact, boolean video, InitSource initSource) {
        VoipCall call = new VoipCall(contact, false);
        App.getVoip().enableVideoOut(video);
        engine().CallStart(contact.getProfileId(), contact.getContactId(), video);
        if (!call.isMaskCall()) {
            VoipUi.openCall();
        }
        return call;
    }

    /**
     * An invite from an unknown contact, or from someone else while a call runs, is declined and
     * the current call stays.
     */
    public static VoipCall onInvite(String profileId, String peerId, VoipCall current, boolean video) {
        // Both declines go to the engine with the peer id; the flag is false for an unknown caller
        // and true when another call is running.
        IMContact caller = App.getVoip().getContact(profileId, peerId);
        if (caller == null) {
            engine().CallDecline(peerId, false);
            return current;
        }
        if (current != null) {
            // An invite from someone already in the current call is neither declined nor turned
            // into a new call.
            if (!current.hasPeer(caller)) {
                engine().CallDecline(peerId, true);
            }
            return current;
        }
        VoipCall call = new VoipCall(caller, true);
        VoipUi.showIncomingCall(caller, video);
        return call;
    }

    public static void putMissedToHistory(IMContact contact) {
        String text = App.getInstance().getString(R.string.voip_missed_call);
        MessageHistory.getInstance(App.getInstance()).store(ICQProfile.createMessage(contact, MessageType.SERVICE, text));
    }

    public boolean isMaskCall() {
        return "@maskarad".equalsIgnoreCase(contact.getContactId());
    }

    public boolean wasConnected() {
        return connected;
    }

    public void setWasConnected() {
        connected = true;
    }

    public void setAnswered() {
        answered = true;
    }

    /**
     * Outgoing calls never wait; an incoming one waits until accept or setAnswered.
     */
    public boolean waitingForAnswer() {
        return incoming && !answered;
    }

    public void startDurationTimer() {
        connectedAtMs = SystemClock.elapsedRealtime();
    }

    /** Connected time in milliseconds, frozen when the call is released. */
    public long getDuration() {
        // Example: connected at 10 000 ms and released at 70 000 ms gives 60 000. Before release,
        // the current time is used as the end.
        if (connectedAtMs == 0) {
            return 0;
        }
        return (endedAtMs != 0 ? endedAtMs : SystemClock.elapsedRealtime()) - connectedAtMs;
    }

    public void onConferenceJoin(String profileId, String peerId) {
        IMContact peer = App.getVoip().getContact(profileId, peerId);
        // Unknown peers and peers already present by contact id are ignored, so repeated joins add
        // no duplicates.
        if (peer != null && !hasPeer(peer)) {
            peers.add(peer);
        }
    }

    /** The peer left; when none is left, the call ends with the reason the event gives. */
    public void hangup(String profileId, String peerId, Types.SessionEvent event) {
        // Walking backwards keeps indices valid while removing, and every entry with that id goes,
        // the first one included.
        for (int i = peers.size() - 1; i >= 0; i--) {
            if (peers.get(i).getContactId().equalsIgnoreCase(peerId)) {
                peers.remove(i);
            }
        }
        if (!peers.isEmpty()) {
            return;
        }
        // Only a remote decline event picks a remote reason: RemoteHangup if the call had
        // connected, else RemoteDecline. Any other event counts as a local hangup.
        VoipData.HangupReason reason = VoipData.HangupReason.LocalHangup;
        if (event == Types.SessionEvent.SE_CLOSED_BY_REMOTE_DECLINE) {
            reason = connected ? VoipData.HangupReason.RemoteHangup : VoipData.HangupReason.RemoteDecline;
        }
        Logger.log("VoipCall.hangup id:{}, reason:{}", id, reason);
        Voip voip = App.getVoip();
        voip.setFinishState(reason);
        voip.endCall();
    }

    public void accept(boolean withVideo) {
        answered = true;
        App.getVoip().enableVideoOut(withVideo);
        engine().CallAccept(contact.getContactId(), withVideo);
    }

    public void release() {
        // Only the first release sets the end time, so later releases leave the duration
        // unchanged.
        if (endedAtMs == 0) {
            endedAtMs = SystemClock.elapsedRealtime();
        }
        VoipService.stop();
    }

    public List<IMContact> getPeers() {
        return peers;
    }

    public boolean hasPeer(IMContact peer) {
        for (IMContact p : peers) {
            if (p.getContactId().equalsIgnoreCase(peer.getContactId())) {
                return true;
            }
        }
        return false;
    }

    public long getId() {
        return id;
    }

    public IMContact getContact() {
        return contact;
    }

    /** Returns true when the microphone is muted afterwards. */
    public boolean toggleMicrophone() {
        // The new state is the opposite of the engine's current mute state, and it is also
        // recorded in the streams, where hasUserDisabledMic reads it.
        boolean mute = !engine().GetDeviceMute(Types.DeviceType.AudioRecording);
        engine().SetDeviceMute(Types.DeviceType.AudioRecording, mute);
        App.getVoip().getStreams().setUserDisabledMic(mute);
        return mute;
    }

    /** Returns true when the loudspeaker is on afterwards. */
    public boolean toggleSpeaker() {
        AudioManager audioManager = App.getSoundManager().audioManager;
        audioManager.setSpeakerphoneOn(!audioManager.isSpeakerphoneOn());
        // Reads the state back from AudioManager, so the result is what the system applied.
        return audioManager.isSpeakerphoneOn();
    }
}
