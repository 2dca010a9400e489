/*
 * Copies a Builder's settings, together with the query text, once in the constructor.
 */
package com.cyrevia.mobile.controller.nis;

/**
 * One page request of an image search for the typed text.
 */
public final class ImageSearchRequest {
    public static final class PageSize {
        public int amount;
    }

    public static final class Builder {
        public boolean newSearch;
        public int startingPage;
        public PageSize pageSize;
    }

    public final String query;
    public final boolean newSearch;
    public final int startingPage;
    public final PageSize pageSize;

    public ImageSearchRequest(Builder builder, String query) {
        this.query = query;
        this.newSearch = builder.newSearch;
        this.startingPage = builder.startingPage;
        // The PageSize object is shared, not copied, so a later change to its amount shows through
        // the request.
        this.pageSize = builder.pageSize;
    }
}
