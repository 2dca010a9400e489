package ru.pelraro.statistics;

/** Categories of StatEvent reports. */
public enum StatCategory {
    Pics_Action,
    Ptt_Action,
    Chat_Messages,
    Livechats_Chat_Message_send;

    /** How often this category was sent in this run. */
    public volatile int count;
}
