/*
 * Holds SMS error and reason, carrier id, name and URL, remaining count, ASCII and Unicode length
 * limits and a balance group, all private, with FieldMapping naming "smsInfo". Since no getters
 * exist, toString is the only way these values leave the object.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.annotation.FieldMapping;

@FieldMapping("smsInfo")
public class GetSmsInfoResponse extends WimResponse
{
    private int    smsError;
    private String smsReason;

    private int smsCarrierID;
    private int smsRemainingCount;
    private int smsMaxAsciiLength;
    private int smsMaxUnicodeLength;
    private String smsCarrierName;
    private String smsCarrierUrl;
    private String smsBalanceGroup;

    @Override
    public String toString()
    {
        // Unlike ClientLoginResponse it does not start from super.toString(), so inherited state
        // is left out; each field goes on its own line after a "\n", and strings are quoted, so a
        // null prints as 'null'.
        final StringBuilder sb = new StringBuilder();
        sb.append("smsError=").append(smsError);
        sb.append("\nsmsReason='").append(smsReason).append('\'');
        sb.append("\nsmsCarrierID=").append(smsCarrierID);
        sb.append("\nsmsRemainingCount=").append(smsRemainingCount);
        sb.append("\nsmsMaxAsciiLength=").append(smsMaxAsciiLength);
        sb.append("\nsmsMaxUnicodeLength=").append(smsMaxUnicodeLength);
        sb.append("\nsmsCarrierName='").append(smsCarrierName).append('\'');
        sb.append("\nsmsCarrierUrl='").append(smsCarrierUrl).append('\'');
        sb.append("\nsmsBalanceGroup='").append(smsBalanceGroup).append('\'');
        return sb.toString();
    }
}
