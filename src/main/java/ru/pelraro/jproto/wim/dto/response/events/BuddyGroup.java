/*
 * A missing buddies member leaves the list empty.
 */
package ru.pelraro.jproto.wim.dto.response.events;

import java.util.Collections;
import java.util.List;

/** A group of the buddy list. */
public class BuddyGroup {
    public String name;
    public List<PresenceEvent> buddies = Collections.emptyList();
}
