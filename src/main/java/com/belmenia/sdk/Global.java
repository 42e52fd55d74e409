package com.belmenia.sdk;

/**
 * Settings that a host app gives before it starts the SDK.
 */
public final class Global {

    /**
     * Paths that begin with "/" are appended to it, so it must have no trailing slash; it stays
     * null until set.
     */
    private static String baseURL;

    private Global() {}

    /**
     * @param url the API's base URL, with scheme and host and no trailing slash
     */
    public static void setBaseURL(String url) {
        baseURL = url;
    }

    public static String getBaseURL() {
        return baseURL;
    }
}
