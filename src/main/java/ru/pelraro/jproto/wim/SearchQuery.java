/*
 * Collects search criteria in order and renders them as one match string.
 */
package ru.pelraro.jproto.wim;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.pelraro.toolkit.Util;

/**
 * Member directory criteria; toString() is the search's match value, name=value pairs
 * (values encoded) joined by commas.
 */
public class SearchQuery {
    /**
     * Insertion order is kept. Putting a name again replaces its value but keeps its first
     * position.
     */
    private final Map<String, String> criteria = new LinkedHashMap<String, String>();

    public SearchQuery put(String name, String value) {
        criteria.put(name, value);
        return this;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : criteria.entrySet()) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            // Only values go through Util.encode; names are written as given. So put("age", "20")
            // then put("city", v) gives "age=20,city=" followed by v encoded.
            sb.append(entry.getKey()).append('=').append(Util.encode(entry.getValue()));
        }
        return sb.toString();
    }
}
