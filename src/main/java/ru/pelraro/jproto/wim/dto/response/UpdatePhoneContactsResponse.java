/*
 * Starts empty, so a reply with no matched member gives an empty list.
 */
package ru.pelraro.jproto.wim.dto.response;

import java.util.Collections;
import java.util.List;

/** Accounts found for the uploaded phone numbers. */
public class UpdatePhoneContactsResponse extends WimResponse {
    public List<String> matched = Collections.emptyList();
}
