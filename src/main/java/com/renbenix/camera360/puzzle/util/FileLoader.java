package com.renbenix.camera360.puzzle.util;

import com.renbenix.camera360.PgCameraApplication;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class FileLoader {
    /**
     * Buffer size for file streams, 32768 bytes.
     */
    static protected final int BUFFER_SIZE = 32 * 1024; // 32 Kb

    public static InputStream getInputStream(String uri) throws IOException
    {
        Scheme scheme = Scheme.ofUri(uri);

        // A null or unrecognized URI maps to UNKNOWN and ends in UnsupportedOperationException
        // instead of an attempt to open it.
        switch (scheme) {
            case FILE:
                return getStreamFromFile(uri);
            case ASSETS:
                return getStreamFromAssets(uri);
            default:
                throw new UnsupportedOperationException(uri + " not supported");
        }
    }

	private static InputStream getStreamFromAssets(String uri) throws IOException
    {
        String filePath = Scheme.ASSETS.crop(uri);
        return PgCameraApplication.getAppContext().getAssets().open(filePath);
    }

    private static InputStream getStreamFromFile(String uri) throws IOException
    {

        String filePath = Scheme.FILE.crop(uri);
        return new BufferedInputStream(new FileInputStream(filePath), BUFFER_SIZE);
    }

    public enum Scheme
    {
        /**
         * UNKNOWN's prefix is "://", so it matches only URIs that start with that, and ofUri
         * returns it as the fallback in every other case.
         */
        FILE("file"), ASSETS("assets"), UNKNOWN("");

        private String scheme;
        private String uriPrefix;

        Scheme(String scheme)
        {
            this.scheme = scheme;
            uriPrefix = scheme + "://";
        }

        private boolean belongsTo(String uri)
        {
            return uri.toLowerCase(Locale.US).startsWith(uriPrefix);
        }

        public static Scheme ofUri(String uri)
        {
            if (uri != null) {
                for (Scheme s : values()) {
                    if (s.belongsTo(uri)) {
                        return s;
                    }
                }
            }
            return UNKNOWN;
        }

        public String crop(String uri)
        {
            if (!belongsTo(uri)) {
                throw new IllegalArgumentException(String.format("URI [%1$s] doesn't have expected scheme [%2$s]", uri, scheme));
            }
            return uri.substring(uriPrefix.length());
        }

        public String wrap(String path)
        {
            return uriPrefix + path;
        }

    }
}
