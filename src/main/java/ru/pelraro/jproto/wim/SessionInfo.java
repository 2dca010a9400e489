/*
 * A volatile credential pair, written when a token session starts.
 */
package ru.pelraro.jproto.wim;

/**
 * The signed-in account's credentials: token ("a") and the key its requests are signed with.
 */
public class SessionInfo {
    public volatile String token;
    public volatile String sessionKey;
}
