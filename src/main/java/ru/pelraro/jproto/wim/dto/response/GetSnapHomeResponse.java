/*
 * Robusto response with snap users and persons, both starting as immutable empty lists.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

public class GetSnapHomeResponse extends RobustoResponse
{
    public List<SnapUser> users = Collections.emptyList();
    public List<Person> persons = Collections.emptyList();
}
