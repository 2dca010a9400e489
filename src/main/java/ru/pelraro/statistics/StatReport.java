/*
 * Collects editor actions for one event; send tracks the event once for each distinct action.
 */
package ru.pelraro.statistics;

import java.util.EnumMap;
import java.util.Map;

/**
 * A statistics report whose parameters are editor actions.
 */
public final class StatReport {
    private final StatisticsEvent event;
    /**
     * EnumMap iterates in declaration order, so send tracks Resize before Rotate, whatever order
     * they were put in. An action put twice is tracked once.
     */
    private final Map<StatParam.EditorAction, String> params = new EnumMap<>(StatParam.EditorAction.class);

    public StatReport(StatisticsEvent event) {
        this.event = event;
    }

    public StatReport put(StatParam.EditorAction action, String value) {
        params.put(action, value);
        return this;
    }

    public void send() {
        for (StatParam.EditorAction action : params.keySet()) {
            Statistics.EventTracker.trackEvent(event, action);
        }
    }
}
