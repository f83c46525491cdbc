/*
 * Stores the wall-clock time of the latest hot start in a shared static field and logs it
 * formatted.
 */
package app.util;

import com.pelrivik.android.base.utils.L;

public class HotStartTimer {
    
    public static long lastHotStartTime;

    public static void recordHotStart() {
        lastHotStartTime = System.currentTimeMillis();
        L.info("jdoe  AdUtils 更新热启动CD时间  " + TimeUtils.formatDateTime(lastHotStartTime));
    }
}
