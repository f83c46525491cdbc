/*
 * Reads Android system properties through reflection and falls back to a caller's default. The get
 * method is looked up once, when the class loads. getPropOr then invokes it, trims the result and
 * maps blank or failed reads to the fallback.
 */
package app.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.lang.reflect.Method;

/**
 * Utility class for reading properties from the hidden android.os.SystemProperties class
 */
public class SystemProperties {

    /**
     * This is null when either the class or its get(String) method cannot be found, in which case
     * every getPropOr call returns its fallback.
     */
    public static final Method getPropMethod = findGetMethod(loadClassSafe("android.os.SystemProperties"));

    @Nullable
    public static Class<?> loadClassSafe(String fullyQualifiedName) {
        try {
            @Nullable final Class<?> clazz = Class.forName(fullyQualifiedName);
            if (clazz == null) throw new ClassNotFoundException();
            return clazz;

        } catch (ClassNotFoundException ignored) {
            try {
                return ClassLoader.getSystemClassLoader().loadClass(fullyQualifiedName);

            } catch (ClassNotFoundException ignoredAgain) {
                return null;
            }
        }
    }

    public static String getPropOr(String propertyName, String fallback) {
        if (getPropMethod != null) {
            try {
                // The method is invoked with a null receiver because get is static. Any reflection
                // or cast failure is swallowed and the fallback is returned.
                return orDefault(getPropOrNull((String) getPropMethod.invoke(null, propertyName)), fallback);
            } catch (Exception ignored) { }
        }
        return fallback;
    }

    @Nullable
    public static String getPropOrNull(@Nullable String prop) {
        String trimmed = trimToNull(prop);
        if (TextUtils.isEmpty(trimmed)) {
            return null;
        } else {
            return trimmed;
        }
    }

    @Nullable
    public static Method findGetMethod(@Nullable Class<?> systemPropertiesClazz) {
        if (systemPropertiesClazz == null) return null;
        try {
            return systemPropertiesClazz.getMethod("get", String.class);
        } catch (Exception ignored) {
            return null;
        }
    }

    @Nullable
    public static String trimToNull(@Nullable String string) {
        if (string == null) return null;
        return string.trim();
    }

    public static String orDefault(@Nullable String string, String defaultString) {
        return string != null ? string : defaultString;
    }
}
