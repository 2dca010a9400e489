/*
 * Robusto response with one ignored persons list, empty until assigned.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class GetSnapIgnoreResponse extends RobustoResponse
{
    public List<Person> ignored = Collections.emptyList();
}
