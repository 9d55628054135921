package com.dalvino.downloader.util;

/**
 * The local file name for a download URL: its last path segment without the query, or the URL's
 * hash where it has none.
 */
public class FileNameUtil {

    public static String getFileName(String url) {
        String name = url == null ? "" : url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        if (name.isEmpty()) {
            name = Integer.toHexString(String.valueOf(url).hashCode()) + ".apk";
        }
        return name;
    }
}
