/*
 * WimResponse with private msisdn and smsEnabled strings, tagged FieldMapping "data".
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.annotation.FieldMapping;

@FieldMapping("data")
public class NormalizePhoneResponse extends WimResponse
{
    private String msisdn;
    private String smsEnabled;
}
