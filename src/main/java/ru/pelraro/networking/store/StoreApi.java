/*
 * Builds store URLs and the shortlist and showcase requests, whose answers StoreRequest keeps in
 * its shared cache until invalidateCache clears it. Buy requests add ProfileParams text as extra.
 */
package ru.pelraro.networking.store;

import java.util.Locale;

import ru.pelraro.instantmessanger.dao.persist.store.ShortListAnswer;
import ru.pelraro.instantmessanger.dao.persist.store.ShowcaseAnswer;
import ru.pelraro.toolkit.Util;

/**
 * The sticker store's HTTP API: URLs of its methods and the answers kept between calls.
 */
public final class StoreApi {

    public static final String BASE_URL = "https://stickers.example/store/";

    private StoreApi() {
    }

    /** BASE_URL + path, with the client's parameters and then extra ("&name=value..."). */
    public static String buildUrl(String path, String extra) {
        // Example: path "openstore/shortlist" and extra "" give BASE_URL +
        // "openstore/shortlist?client=android&lang=en" under an English default locale. The locale
        // is read on every call, so a locale change gives new URLs and new cache keys.
        return BASE_URL + path + "?client=android&lang=" + Util.encode(Locale.getDefault().getLanguage()) + extra;
    }

    public static void invalidateCache() {
        StoreRequest.invalidateCache();
    }

    /** Ids of the packs currently promoted, by name. */
    public static StoreRequest<ShortListAnswer> getShortListRequest() {
        // Cached, so after the first fetch this answer comes from memory until the cache is
        // cleared.
        return new StoreRequest<ShortListAnswer>(buildUrl("openstore/shortlist", ""), ShortListAnswer.class, false, true);
    }

    /** The store front as the account sees it: top packs with their purchase state. */
    public static StoreRequest<ShowcaseAnswer> buildShowcaseRequest(String aimId) {
        // The cache is keyed by URL, and the URL holds the aimId, so each account keeps its own
        // showcase answer.
        return new StoreRequest<ShowcaseAnswer>(buildUrl("openstore/showcase", "&aimid=" + Util.encode(aimId)), ShowcaseAnswer.class, false, true);
    }
}
