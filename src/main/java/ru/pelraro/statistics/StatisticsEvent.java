package ru.pelraro.statistics;

/**
 * Events the app reports, each with how often it was reported in this run.
 */
public enum StatisticsEvent {
    Calls_Connected,
    Calls_Accepted,
    Invite_received,
    Editor_stickers,
    Masks_used,
    Delete_user,
    Chat_Popup_Answer,
    Chat_Popup_Show,
    Groupchat_Alpha_Link_Shared;

    public volatile int count;
}
