/*
 * Nested holders keep each feature's parameter enums next to its tracking call. Every call ends in
 * a single Logger line and keeps no state.
 */
package ru.pelraro.statistics;

import ru.pelraro.util.Logger;

/**
 * Usage statistics the app reports. There is no statistics service behind it here: events are
 * logged.
 */
public final class Statistics {
    private Statistics() {
    }

    /** Parameter values of the quick-reply popup's events. */
    public static final class ChatPopup {
        private ChatPopup() {
        }

        public enum AnswerType {
            attach
        }

        public enum ShowType {
            answer
        }
    }

    /** Where a Facebook connect started. */
    public static final class Facebook {
        private Facebook() {
        }

        public enum Source {
            setting
        }

        /**
         * Writes one log line per call, naming the source constant.
         */
        public static void track(Source source) {
            Logger.log("Statistics: Facebook connect from {}", source);
        }
    }

    public static final class EventTracker {
        private EventTracker() {
        }

        /**
         * param may be null; StatisticsReport.send passes null when it reports an event without a
         * parameter.
         */
        public static void trackEvent(StatisticsEvent event, Enum<?> param) {
            Logger.log("Statistics: {} {}", event, param);
        }
    }

    /**
     * One shared instance, created when Statistics is first loaded; CallStats keeps no fields.
     */
    public static final CallStats callStats = new CallStats();

    public static final class CallStats {
        public void call_10s() {
            Logger.log("Statistics: call_10s");
        }
    }
}
