/*
 * Holds the WIM connection that a profile's presence and privacy requests go through, plus empty
 * start-up hooks. Its nested callback finishes a permit/deny change. On a successful reply it sets
 * the contact's ignored flag and then broadcasts the ignore-list event with the contact's profile
 * and the contact.
 */
package ru.pelraro.instantmessanger.icq;

import java.io.IOException;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.dto.response.SetPermitDenyResponse;

/** Maps the contacts' presence states; set up on the storage thread at start-up. */
public class IcqStatusMapper {
    /** The profile's connection that presence and privacy requests are sent through. */
    public final WimConnection connection;

    public IcqStatusMapper(WimConnection connection) {
        this.connection = connection;
    }

    /** Start-up hook; the mapper keeps nothing of the app. */
    public static void init(App application) {
    }

    /** Loads the class ahead of its first use. */
    public static void preload() {
    }

    /**
     * The reply to ContactActions.togglePermitDeny: when the server took the change, the contact's
     * ignored flag follows it.
     */
    public static class PermitDenyCallback implements WimConnection.ResponseCallback<SetPermitDenyResponse> {
        final IcqStatusMapper statusMapper;
        final boolean ignore;
        final ICQContact contact;

        public PermitDenyCallback(IcqStatusMapper statusMapper, boolean ignore, ICQContact contact) {
            this.statusMapper = statusMapper;
            this.ignore = ignore;
            this.contact = contact;
        }

        @Override
        public void onResponse(SetPermitDenyResponse response) {
            // Only a successful reply changes local state, so a rejected request leaves the
            // contact's flag as it was.
            if (response.isSuccess()) {
                // The flag is set before the broadcast so that listeners of the ignore-list event
                // already read the new value.
                contact.setFlag(ICQContact.FLAG_IGNORED, ignore);
                ICQProfile.ignoreListEvent.broadcast().invoke(contact.getProfile(), contact);
            }
        }

        /**
         * A network error changes nothing, so the contact keeps the flag it had before the toggle.
         */
        @Override
        public void onNetworkError(IOException e) {
        }
    }
}
