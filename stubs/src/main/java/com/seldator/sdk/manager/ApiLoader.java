package com.seldator.sdk.manager;

/**
 * Stand-in for the SDK manager app's loader of the native API, which Loader.getHandle finds by
 * reflection. A handle names the API version and the requested type; none is given before a
 * version is set.
 */
public class ApiLoader {
    private static int apiVersion;

    public static void setApiVersion(int version) {
        apiVersion = version;
    }

    public static long loadByHandle(int type) {
        if (apiVersion == 0) {
            return 0;
        }
        return ((long) apiVersion << 32) | (type & 0xFFFFFFFFL);
    }
}
