/*
 * Holds static lookup tables for contacts: network type to protocol type, a list of flag values,
 * pairs of drawable resource ids, and an enum of picture sizes. The map and sparse array are
 * filled in instance-initialiser blocks of anonymous subclasses, so they are ready when the class
 * loads. Callers read these public fields directly.
 */
package ru.pelraro.instantmessanger.contacts;

import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.pelraro.jproto.wim.WimNetwork;

public final class ContactResources {
    public static final Map<WimNetwork.NetworkType, ProtocolType> networkToProfileType = new HashMap<WimNetwork.NetworkType, ProtocolType>() {
        {
            // HashMap allows a null key, so a lookup with no network type yields ICQ.
            put(null, ProtocolType.ICQ);
            put(WimNetwork.NetworkType.FACEBOOK, ProtocolType.FACEBOOK);
            put(WimNetwork.NetworkType.ODNOKLASSNIKI, ProtocolType.ODNOKLASSNIKI);
            put(WimNetwork.NetworkType.GOOGLE_TALK, ProtocolType.GOOGLE_TALK);
        }
    };
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws while set still works.
     */
    public static final List<Integer> flagValues = Arrays.asList(0x0010, 0x5000, 0x6000, 0x4000);
    /**
     * Drawable resource ids mapped to their paired drawables.
     */
    public static final SparseIntArray iconPairs = new SparseIntArray() {{
        // In every pair the value is its key plus one.
        put(2130837958, 2130837959);
        put(2130837960, 2130837961);
        put(2130837962, 2130837963);
        put(2130837964, 2130837965);
        put(2130837966, 2130837967);
        put(2130837968, 2130837969);
        put(2130837970, 2130837971);
        put(2130837972, 2130837973);
        put(2130837974, 2130837975);
        put(2130837976, 2130837977);
        put(2130837978, 2130837979);
        put(2130837980, 2130837981);
        put(2130837982, 2130837983);
        put(2130837984, 2130837985);
        put(2130837986, 2130837987);
        put(2130837988, 2130837989);
        put(2130837990, 2130837991);
        put(2130837992, 2130837993);
        put(2130837994, 2130837995);
        put(2130837996, 2130837997);
        put(2130837998, 2130837999);
        put(2130838000, 2130838001);
        put(2130838002, 2130838003);
        put(2130838004, 2130838005);
        put(2130838006, 2130838007);
        put(2130838008, 2130838009);
        put(2130838010, 2130838011);
        put(2130838012, 2130838013);
        put(2130838014, 2130838015);
        put(2130838016, 2130838017);
        put(2130838018, 2130838019);
        put(2130838020, 2130838021);
        put(2130838022, 2130838023);
        put(2130838024, 2130838025);
        // This key is lower than the ones above it, but SparseIntArray keeps its keys sorted on
        // insert, so lookups do not depend on the order of these calls.
        put(2130837954, 2130837955);
        put(2130838026, 2130838027);
        put(2130838036, 2130838037);
        put(2130838033, 2130838034);
    }};

    public static enum PicSize {
        MEDIUM_PIC(128, 128),
        BIG_PIC(640, 640);

        public final int height;
        public final int width;
        /**
         * Copies values() in declaration order, MEDIUM_PIC then BIG_PIC, into one list instead of
         * getting a new array on each values() call.
         */
        private final static List<PicSize> types = new ArrayList<PicSize>(Arrays.asList(values()));

        /**
         * Width comes first here while the fields list height first; both sizes are square, so
         * swapping them changes no value.
         */
        PicSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
