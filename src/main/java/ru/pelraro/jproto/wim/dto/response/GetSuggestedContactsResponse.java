/*
 * WimResponse holding a private array of suggestion entries aliased to the "suggestions" key.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.toolkit.serialization.annotation.SerializedAlias;

public class GetSuggestedContactsResponse extends WimResponse
{
    @SerializedAlias("suggestions")
    private SuggestedContact[] suggestedContacts;

    public static class SuggestedContact
    {
    }
}
