/*
 * Fluent report of one event with free-form string parameters.
 */
package ru.pelraro.statistics;

/** One report of a statistics event. */
public class StatisticsReport {
    private final StatisticsEvent event;

    public StatisticsReport(StatisticsEvent event) {
        this.event = event;
    }

    /**
     * Although it is declared after the constructor, this initializer runs before the constructor
     * body, so params exists from the start.
     */
    private final java.util.Map<String, String> params = new java.util.LinkedHashMap<>();

    public StatisticsReport param(String name, String value) {
        params.put(name, value);
        return this;
    }

    public void send() {
        // Parameters, if there are any, get their own line. The tracker line always follows, so
        // each send logs one or two lines.
        if (!params.isEmpty()) {
            ru.pelraro.util.Logger.log("Statistics: {} {}", event, params);
        }
        Statistics.EventTracker.trackEvent(event, null);
    }
}
