package com.ralvanex.util.lang;

import java.net.URL;

/**
 * Classpath resource lookups.
 */
public final class ResourceUtils {

    private ResourceUtils() {
    }

    /**
     * Looks the resource up through the thread's context class loader, then through the loader of
     * this library. A leading slash is optional.
     *
     * @return the resource URL, null if it does not exist
     */
    public static URL getResource(String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        URL ret = null;
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        if (cl != null) {
            ret = cl.getResource(name);
        }
        if (ret == null) {
            ret = ResourceUtils.class.getClassLoader().getResource(name);
        }
        return ret;
    }
}
