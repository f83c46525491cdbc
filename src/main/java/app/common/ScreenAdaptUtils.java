/*
 * Forces one xdpi value onto the system Resources, the application Resources and every
 * DisplayMetrics object held in fields of the Resources class hierarchy. The first setXdpi call
 * finds those fields by reflection and caches them in metricsFields, and later calls only write
 * through that cache. resetScreenAdaptation, called directly or through createResetTask, copies
 * the system Resources' current xdpi onto all of these.
 */
package app.common;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import app.common.base.AppContext;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public final class ScreenAdaptUtils {

    /**
     * Stays null until the first collectMetricsFields call. After that it holds only the fields
     * that held a DisplayMetrics during that first scan, so a field that was null then is never
     * updated.
     */
    public static List<Field> metricsFields;

    public static void resetScreenAdaptation() {
        applySystemXdpi();
    }

    public static Runnable createResetTask() {
        return new Runnable() {
            @Override
            public void run() {
                resetScreenAdaptation();
            }
        };
    }

    public static void applySystemXdpi() {
        final Resources systemResources = Resources.getSystem();
        final float xdpi = systemResources.getDisplayMetrics().xdpi;
        setXdpi(systemResources, xdpi);
    }

    public static void setXdpi(Resources resources, float xdpi) {
        resources.getDisplayMetrics().xdpi = xdpi;
        final Resources appResources = AppContext.getInstance().getApplication().getResources();
        appResources.getDisplayMetrics().xdpi = xdpi;
        collectMetricsFields(resources, xdpi);
    }

    public static void applyXdpiToCachedFields(Resources resources, float xdpi) {
        // Each cached field is read from the resources passed in now, which may differ from the
        // object scanned first. A failed read is logged and skipped.
        for (Field field : metricsFields) {
            try {
                DisplayMetrics metrics = ((DisplayMetrics) field.get(resources));
                if (metrics != null) {
                    metrics.xdpi = xdpi;
                }
            } catch (Exception  e) {
                Log.e("AdaptScreenUtils", "applyMetricsFields: " + e);
            }
        }
    }

    public static void collectMetricsFields(Resources resources, float xdpi) {
        if (metricsFields == null) {
            metricsFields = new ArrayList<>();
            Class hookClass = resources.getClass();

            Field[] fields = hookClass.getDeclaredFields();
            while (fields != null  && fields.length > 0) {
                int size = fields.length;
                for (int i = 0; i < size; i++) {
                    Field field = fields[i];
                    // Matches fields declared as DisplayMetrics or as a supertype of it. A wider
                    // field that holds something else fails the cast in readMetrics, yields null
                    // and is not cached.
                    if (field.getType().isAssignableFrom(DisplayMetrics.class)) {
                        field.setAccessible(true);
                        DisplayMetrics metrics = readMetrics(resources, field);
                        if (metrics != null) {
                            metricsFields.add(field);
                            metrics.xdpi = xdpi;
                        }
                    }
                }
                hookClass = hookClass.getSuperclass();
                if (hookClass == null) {
                    return;
                }
                fields = hookClass.getDeclaredFields();
            }

        } else {
            applyXdpiToCachedFields(resources, xdpi);
        }
    }

    public static DisplayMetrics readMetrics(Resources resources, Field field) {
        try {
            return (DisplayMetrics) field.get(resources);
        } catch (Exception e) {
            return null;
        }
    }

}
