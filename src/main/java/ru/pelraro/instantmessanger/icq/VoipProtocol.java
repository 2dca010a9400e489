/*
 * Turns each outgoing VoIP engine message into a WIM VoIP request and sends it on a single
 * background executor. sendVoipMsg decodes the engine's byte slice as UTF-8 and URI-encodes it
 * into a data= fragment. It picks the request kind from the message type and queues a task that
 * runs the request synchronously on the connection. Only Allocate replies are passed back to the
 * engine, through App.getVoip().
 */
package ru.pelraro.instantmessanger.icq;

import android.net.Uri;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.dto.request.VoIPRequest;
import ru.pelraro.jproto.wim.dto.response.VoIPResponse;
import ru.pelraro.jproto.wim.dto.response.WimResponse;
import ru.pelraro.util.Logger;
import ru.pelraro.util.concurrency.LockingBlockingQueue;
import ru.pelraro.voip2.Types;

/**
 * Carries the VoIP engine's signalling over the profile's WIM connection. The engine's bytes go
 * as the "data" query parameter; the relay allocation answer goes back to the engine.
 */
public class VoipProtocol {
    private final WimConnection connection;
    /** Sends the engine's messages one at a time, in the order the engine gave them. */
    private final ExecutorService signals = LockingBlockingQueue.executor("VOIP", 1);

    public VoipProtocol(WimConnection connection) {
        this.connection = connection;
    }

    @SuppressWarnings("unchecked")
    public void sendVoipMsg(final String profileId, final Types.VoipOutgoingMsg msg, byte[] data, int offset, int len) {
        // Only the bytes from offset to offset+len are used; for example, offset 4 and len 10 take
        // the ten bytes starting at index 4. Uri.encode escapes characters such as & and = so the
        // payload stays a single parameter value.
        String fragment = "data=" + Uri.encode(new String(data, offset, len, StandardCharsets.UTF_8));
        VoIPRequest request;
        switch (msg) {
            case Allocate:
                request = VoIPRequest.newAllocate(fragment);
                break;
            case Invite:
                request = VoIPRequest.newInvite(fragment);
                break;
            case Accept:
                request = VoIPRequest.newAccept(fragment);
                break;
            case Decline:
                request = VoIPRequest.newDecline(fragment);
                break;
            // Any message type other than the four named above is sent as a JSON request.
            default:
                request = VoIPRequest.newJson(fragment);
        }
        final WimConnection.ResponseCallback<WimResponse> callback = new WimConnection.ResponseCallback<WimResponse>() {
            @Override
            public void onResponse(WimResponse response) {
                // Replies to other message kinds, and replies that are not a VoIPResponse, produce
                // no call back into the engine.
                if (msg == Types.VoipOutgoingMsg.Allocate && response instanceof VoIPResponse) {
                    byte[] body = String.valueOf(((VoIPResponse) response).responseBody).getBytes(StandardCharsets.UTF_8);
                    // The whole reply body goes back as UTF-8 bytes starting at index 0, tagged as
                    // an incoming Allocate for the same profile.
                    App.getVoip().readVoipMsg(profileId, Types.VoipIncomingMsg.Allocate, body, 0, true);
                }
            }

            @Override
            public void onNetworkError(IOException e) {
                Logger.log("VoipProtocol: {} not sent: {}", msg, e);
            }
        };
        // The request runs on the executor's thread, not the caller's, so sendVoipMsg returns at
        // once and both callback methods run on that thread.
        signals.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResponse(connection.execute(request));
                } catch (IOException e) {
                    callback.onNetworkError(e);
                }
            }
        });
    }
}
