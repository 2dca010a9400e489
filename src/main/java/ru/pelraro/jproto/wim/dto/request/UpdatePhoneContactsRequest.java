/*
 * Uploads the phone address book to buddylist/updatePhoneContacts under the network's base URL.
 * buildBody writes the form by hand rather than through the request builder. The form holds
 * allContacts, which is always 1 because the constructor sets override, then f=json and the
 * encoded session aimsid. It ends with one contact parameter per descriptor, each carrying a name
 * followed by a phone and type pair for every number.
 */
package ru.pelraro.jproto.wim.dto.request;

import java.util.List;

import okhttp3.RequestBody;

import ru.pelraro.jproto.wim.WimNetwork;
import ru.pelraro.jproto.wim.dto.Phone;
import ru.pelraro.jproto.wim.dto.response.UpdatePhoneContactsResponse;
import ru.pelraro.toolkit.Util;
import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class UpdatePhoneContactsRequest extends WimRequest<UpdatePhoneContactsResponse> {

    @SerializedAlias("allContacts")
    private boolean override;

    @SerializedAlias(value = "contact", repeated = true)
    private List<? extends PhoneContactDescriptor> contacts;

    public UpdatePhoneContactsRequest(List<? extends PhoneContactDescriptor> contacts) {
        this.contacts = contacts;
        override = true;
    }

    @Override
    public final String getUrl(WimNetwork wimNetwork) {
        return wimNetwork.getBaseUrl() + "buddylist/updatePhoneContacts";
    }

    @Override
    public final RequestBody buildBody(WimNetwork wimNetwork) {
        StringBuilder sb = new StringBuilder();
        sb.append("allContacts=").append(override ? 1 : 0);
        sb.append("&f=json");
        sb.append("&aimsid=").append(Util.encode(wimNetwork.aimsid));

        // The counter advances only for nameless contacts, so placeholders are numbered in order.
        // For example, the names ["", "Ann", ""] become "Contact 1", "Ann", "Contact 2".
        int contactsCounter = 1;

        // contacts and each descriptor's phones are iterated directly, so neither may be null.
        for (PhoneContactDescriptor contactDescriptor : contacts) {
            // Contacts without a name get a numbered placeholder name
            String name = Util.isEmpty(contactDescriptor.name)
                    ? "Contact " + (contactsCounter++)
                    : contactDescriptor.name;

            String contact = Util.encode(name);
            for (Phone phone : contactDescriptor.phones) {
                contact += ",phone="
                        + Util.encode(phone.number)
                        + ",type="
                        + Util.encode(phone.type.toString());
            }
            sb.append("&contact=").append(Util.encode(contact));
        }

        return new FormEncodedBody(sb.toString());
    }
}
