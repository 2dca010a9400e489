package ru.pelraro.instantmessanger.icq;

import ru.pelraro.instantmessanger.App;
import ru.pelraro.jproto.wim.WimConnection;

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
}
