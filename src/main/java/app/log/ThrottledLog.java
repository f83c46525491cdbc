/*
 * Writes log lines to LogWriter as "level/tag: message", spacing writes out: a call within
 * minIntervalMillis of the last write is posted to run after a short random delay instead. State
 * lives in plain static fields with no locking.
 */
package app.log;

import android.content.Context;
import android.util.Log;

import app.common.base.AppContext;
import app.storage.UserSession;
import app.util.EmptyUtils;
import app.sdk.core.SdkInitializer;
import app.sdk.core.log.LogWriter;

import java.util.Random;

public class ThrottledLog {

    public static long minIntervalMillis = 1000;

    public static long lastLogTime = 0;

    public static boolean initialized = false;

    public static void init(Context context) {
        // The flag makes later calls skip SdkInitializer.
        if (!initialized) {
            SdkInitializer.init(context);
            initialized = true;
        }
    }

    public static void uploadLogFile() {
        String snid = UserSession.getUserSnid();
        // Nothing is uploaded until a user snid exists.
        if (EmptyUtils.isNotEmpty(snid)) {
            LogWriter.getInstance().upload(snid);
        }
    }

    public static void recordLog(int level, String tag, String message) {
        // Example: last write at 0 ms and a call at 400 ms with the 1000 ms interval, so the write
        // runs 0 to 490 ms later. Nothing is dropped, and two delayed writes can still land close
        // together.
        if (System.currentTimeMillis() - lastLogTime > minIntervalMillis) {
            writeLog(level, tag, message);
        } else {
            AppContext.postDelayed(() -> writeLog(level, tag, message), randomDelay());
        }
    }

    public static void writeLog(int level, String tag, String message) {
        lastLogTime = System.currentTimeMillis();
        LogWriter.getInstance().write(levelToTag(level) + "/" + tag + ": " + message);
    }

    public static long randomDelay() {
        // nextInt(50) gives 0 to 49, so the delay is 0 to 490 ms in steps of 10.
        return new Random().nextInt(50) * 10L;
    }

    public static String levelToTag(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ASSERT:
                return "A";
            case Log.ERROR:
                return "E";
            // Any level not listed is written as "V".
            default:
                return "V";
        }
    }
}
