/*
 * Looks up the device language through the system-wide Resources, whose configuration follows the
 * device settings rather than this app's.
 */
package app.tracking.common.locale;

import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Language code of the device's first system locale (e.g. "en"), independent of the
     * language chosen inside the app.
     */
    public static String getSystemLanguage() {
        Locale locale;
        // API 24 and later keep a preference-ordered locale list, while earlier versions have only
        // the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }
        return locale.getLanguage();
    }
}
