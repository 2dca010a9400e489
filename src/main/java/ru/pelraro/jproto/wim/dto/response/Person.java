/*
 * Chat participant with an sn, friendly name, honours list and an integer official marker that
 * isOfficial turns into a boolean. honours starts as an immutable empty list.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class Person
{
    public String sn;
    public String friendly;
    private int official;
    public List<String> honours = Collections.emptyList();

    public final boolean isOfficial()
    {
        // Only the exact value 1 counts as official; 0, 2 or -1 all give false.
        return official == 1;
    }


    @Override
    public String toString()
    {
        // Prints the raw official integer rather than the isOfficial result.
        final StringBuilder sb = new StringBuilder();
        sb.append("Person{");
        sb.append("sn='").append(sn).append('\'');
        sb.append(", friendly='").append(friendly).append('\'');
        sb.append(", official=").append(official);
        sb.append(", honours=").append(honours);
        sb.append('}');
        return sb.toString();
    }
}
