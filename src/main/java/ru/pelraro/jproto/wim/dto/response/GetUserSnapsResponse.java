/*
 * Snap listing for one user: friendly name, official flag, a SnapState created up front, and snaps
 * and persons lists starting as immutable empty lists.
 */
package ru.pelraro.jproto.wim.dto.response;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

import ru.pelraro.jproto.wim.dto.response.events.Snap;

public class GetUserSnapsResponse extends RobustoResponse
{
    public String friendly;
    public boolean official;
    public SnapState state = new SnapState();
    public List<Snap> snaps = Collections.emptyList();
    public List<Person> persons = Collections.emptyList();

    /**
     * Static field holding -1.
     */
    public static long UNKNOWN_SNAP_ID = -1;

    /**
     * Named isFinal because final is a Java keyword; Gson's SerializedName maps it to the JSON key
     * "final".
     */
    @SuppressWarnings("unused")
    @SerializedName("final")
    private boolean isFinal;
}
