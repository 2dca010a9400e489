package ru.pelraro.statistics;

/**
 * Events the app reports, each with how often it was reported in this run.
 */
public enum StatisticsEvent {
    Calls_Connected,
    Calls_Accepted,
    Invite_received,
    Editor_stickers,
    Masks_used;

    public volatile int count;
}
