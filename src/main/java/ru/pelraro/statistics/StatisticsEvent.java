/*
 * Event names passed to EventTracker, StatReport and StatisticsReport; the constant itself is what
 * gets logged.
 */
package ru.pelraro.statistics;

/**
 * Events the app reports.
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
    Groupchat_Alpha_Link_Shared
}
