/*
 * Bases the WimResponse status methods on a nested RobustoStatus: success, error, reason and code
 * all read status, and details is always empty. Subclasses add payload fields but cannot override
 * these methods because each is final.
 */
package ru.pelraro.jproto.wim.dto.response;

import ru.pelraro.jproto.wim.dto.RobustoStatus;

public class RobustoResponse extends WimResponse
{
    public RobustoStatus status;

    @Override
    public final boolean isSuccess()
    {
        // Both 200 and 20000 count as success; for example 40001 gives false here and true from
        // isError. A null status throws NullPointerException here and in the other status
        // accessors and toString.
        int statusCode = status.code;
        return statusCode == 200 || statusCode == 20000;
    }

    @Override
    public final String getReason()
    {
        return status.reason;
    }

    @Override
    public final boolean isError()
    {
        return !isSuccess();
    }

    @Override
    public final String getDetails()
    {
        return "";
    }

    @Override
    public final int getStatusCode()
    {
        return status.code;
    }

    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("code=").append(status.code);
        sb.append(", reason='").append(status.reason).append('\'');
        return sb.toString();
    }
}
