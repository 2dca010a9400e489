/*
 * Copies a call's duration and id when it is built, so later changes to the call do not reach it.
 * A null call gives zero for both, and VoipCall ids start at 1, so a zero id means no call.
 */
package ru.pelraro.voip;

/**
 * How the last call ended, kept after the call itself is released.
 */
public class FinishState {
    private final long duration;
    private final long callId;
    private final VoipData.HangupReason hangupReason;

    public FinishState(VoipCall call, VoipData.HangupReason hangupReason) {
        this.duration = call != null ? call.getDuration() : 0;
        this.callId = call != null ? call.getId() : 0;
        this.hangupReason = hangupReason;
    }

    public long getDuration() {
        return duration;
    }

    public long getCallId() {
        return callId;
    }

    public VoipData.HangupReason getHangupReason() {
        return hangupReason;
    }
}
