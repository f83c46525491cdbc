/*
 * Chooses the start screen from one stored privacy-agreement state read through AppUtils; the
 * answer changes once that state records agreement.
 */
package app.download;

import app.util.AppUtils;

/**
 * Decides whether the app starts on the splash screen.
 */
public class SplashConfig {

    /**
     * The splash screen holds the privacy-policy agreement, so it is needed until the user has
     * agreed; afterwards the app opens straight on the main screen.
     */
    public static boolean shouldShowSplash() {
        return !AppUtils.isPrivacyAgreed();
    }
}
