/*
 * Holds one compile-time constant flag, so Java callers get its value inlined when they are
 * compiled.
 */
package app.core;

/**
 * Build-time switches of the app layer.
 */
public final class AppConfig {

    /**
     * On: the in-app browser turns on the WebView drawing cache.
     */
    public static final boolean drawingCacheEnabled = true;

    private AppConfig() {
    }
}
