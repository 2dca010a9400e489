/*
 * Categories that StatEvent.send writes at the start of its log line.
 */
package ru.pelraro.statistics;

/** Categories of StatEvent reports. */
public enum StatCategory {
    Pics_Action,
    Ptt_Action,
    Chat_Messages,
    Livechats_Chat_Message_send
}
