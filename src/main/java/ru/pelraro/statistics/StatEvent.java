/*
 * Builds one report fluently: param and intParam add entries and return this, and send logs the
 * category together with all entries.
 */
package ru.pelraro.statistics;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.util.Logger;

/** One statistics report of a category with its parameters; send() logs it. */
public class StatEvent {
    private final StatCategory category;
    /**
     * Insertion order is kept, so the log lists parameters in the order they were added. Putting a
     * key again replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public StatEvent(StatCategory category) {
        this.category = category;
    }

    public StatEvent param(Enum<?> key, Enum<?> value) {
        // Keys are only constant names, so StatParam.Pics.Type and StatParam.Ptt.Type both become
        // "Type" and overwrite each other within one event.
        params.put(key.name(), value.name());
        return this;
    }

    public StatEvent intParam(Enum<?> key, int value) {
        params.put(key.name(), String.valueOf(value));
        return this;
    }

    public void send() {
        Logger.log("Statistics: {} {}", category, params);
    }
}
