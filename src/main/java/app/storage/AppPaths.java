/*
 * Static constants computed once when the class loads: storage root paths from Environment and two
 * timeout values in milliseconds.
 */
package app.storage;

import android.os.Environment;

public class AppPaths {
    public static final String externalRoot;
    public static final String dataRoot;
    public static final Integer cacheTimeoutMs;
    public static final Integer sessionTimeoutMs;

    static {
        externalRoot = queryExternalRoot();
        dataRoot = Environment.getDataDirectory().getPath();

        cacheTimeoutMs = 1000 * 60 * 1;   // 1 minute
        sessionTimeoutMs = 1000 * 60 * 60 * 1; // 1 hour
    }

    /**
     * Catches any Throwable so a failing lookup cannot abort the static initializer; in that case
     * it yields an empty string.
     */
    public static String queryExternalRoot() {
        try {
            return Environment.getExternalStorageDirectory().getPath();
        } catch (Throwable e) {
            return "";
        }
    }
}
