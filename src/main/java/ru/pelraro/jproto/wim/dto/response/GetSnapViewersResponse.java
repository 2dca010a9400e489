/*
 * Robusto response with one persons list that starts immutable and empty.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class GetSnapViewersResponse extends RobustoResponse
{
    public List<Person> persons = Collections.emptyList();
}
