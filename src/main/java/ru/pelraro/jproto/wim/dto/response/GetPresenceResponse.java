/*
 * Presence lookup result that exposes its user entries as search profiles. getProfiles builds, on
 * its first call, a list of each user's non-null profile stamped with that user's aim id, then
 * caches it in a transient field so later calls return the same list.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.PresenceEvent;

public class GetPresenceResponse extends SearchResponse
{
    public List<PresenceEvent> users = Collections.emptyList();

    public final PresenceEvent getFirstPresence()
    {
        // Null for an empty users list, otherwise the first entry.
        return users.isEmpty() ? null : users.get(0);
    }

    private transient List<Profile> profiles;

    @Override
    public final Collection getProfiles()
    {
        // The cached list is built once; users changed after the first call are not reflected.
        if (profiles == null)
        {
            List<Profile> profiles = new ArrayList<Profile>();
            for (PresenceEvent user : users)
            {
                final Profile profile = user.profile;

                if (profile != null)
                {
                    // Writes into the Profile object the event itself holds, so the
                    // PresenceEvent's profile carries the aim id afterwards too.
                    profile.aimId = user.getAimId();
                    profiles.add(profile);
                }
            }
            this.profiles = profiles;
        }

        return profiles;
    }
}
