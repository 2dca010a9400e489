/*
 * Holds the application object for collecting statistics; the field is package-private.
 */
package ru.pelraro.statistics;

import ru.pelraro.instantmessanger.App;

/** Collects the app's usage statistics. */
public class StatisticsManager {
    final App app;

    public StatisticsManager(App app) {
        this.app = app;
    }
}
