package ru.pelraro.instantmessanger.icq;

import java.io.IOException;

import ru.pelraro.instantmessanger.contacts.ICQContact;
import ru.pelraro.jproto.wim.WimConnection;
import ru.pelraro.jproto.wim.dto.response.SetPermitDenyResponse;

/**
 * The reply to ContactActions.togglePermitDeny: when the server took the change, the contact's
 * ignored flag follows it.
 */
public class IcqStatusMapper$11 implements WimConnection.ResponseCallback<SetPermitDenyResponse> {
    final IcqStatusMapper statusMapper;
    final boolean ignore;
    final ICQContact contact;

    public IcqStatusMapper$11(IcqStatusMapper statusMapper, boolean ignore, ICQContact contact) {
        this.statusMapper = statusMapper;
        this.ignore = ignore;
        this.contact = contact;
    }

    @Override
    public void onResponse(SetPermitDenyResponse response) {
        if (response.isSuccess()) {
            contact.setFlag(ICQContact.FLAG_IGNORED, ignore);
            ICQProfile.ignoreListEvent.broadcast().invoke(contact.getProfile(), contact);
        }
    }

    @Override
    public void onNetworkError(IOException e) {
    }
}
