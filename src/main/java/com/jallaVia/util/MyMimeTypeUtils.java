/*
 * Holds fixed lookup tables from MIME type strings to file extensions, one for images and one for
 * video. Both maps are wrapped unmodifiable once in static initializers, so put or remove on them
 * throws.
 */
package com.jallaVia.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class MyMimeTypeUtils {
    /**
     * The map is raw-typed: lookups need the exact key string as written here, return null for
     * unknown types, and callers must cast the extension to String.
     */
    static final public Map IMAGE_MAP;
    static {
        java.util.Map map = new HashMap();
        map.put("image/bmp", "bmp");
        map.put("image/gif", "gif");
        map.put("image/vnd.microsoft.icon", "ico");
        map.put("image/jpeg", "jpg");
        map.put("image/png", "png");
        map.put("image/svg+xml", "svg");
        map.put("image/tiff", "tif");
        map.put("image/webp", "webp");
        IMAGE_MAP = Collections.unmodifiableMap(map);
    }

    static final public Map VIDEO_MAP;
    static {
        java.util.Map map = new HashMap();
        map.put("video/x-msvideo", "avi");
        map.put("video/mpeg", "mpeg");
        map.put("video/ogg", "ogv");
        map.put("video/mp2t", "ts");
        map.put("video/webm", "webm");
        map.put("video/3gpp", "3gp");
        map.put("video/3gpp2", "3g2");
        map.put("application/x-shockwave-flash", "swf");

        map.put("video/mp4", "mp4");
        map.put("video/quicktime", "mov");
        VIDEO_MAP = Collections.unmodifiableMap(map);
    }

}
