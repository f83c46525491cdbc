/*
 * Holds one compile-time flag, read through a static getter, that decides whether the application
 * repeats MMKV initialisation; the private constructor keeps the class from being instantiated.
 */
package app.common;

/**
 * Build-time switches shared by the common layer.
 */
public final class CommonConfig {

    /**
     * On: the application repeats the MMKV initialisation in onCreate with the created
     * application, which retries it if the attach-time call failed (a successful first call makes
     * the repeat a no-op).
     */
    private static final boolean MMKV_REINIT_ENABLED = true;

    private CommonConfig() {
    }

    public static boolean isMmkvReinitEnabled() {
        return MMKV_REINIT_ENABLED;
    }
}
