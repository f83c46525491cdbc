/*
 * Formats messages and fans them out to each registered LogSink. debug, info and error pass a
 * priority to logInternal. logInternal takes the thread's tag once, formats the message and calls
 * println. println adds any throwable's trace and writes to each sink whose isLoggable accepts the
 * priority and tag.
 */
package app.logging;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Default log writer class
 */
public class DefaultLogger implements Logger {
    /**
     * The tag is per thread and popTag clears it, so it applies to one log call only.
     */
    public final ThreadLocal<String> tag = new ThreadLocal<>();

    /**
     * Every log handler writer that need to be invoked by this class
     */
    public final List<LogSink> loggers = new ArrayList<>();

    public DefaultLogger() {
    }

    @Override
    public void debug(@NonNull String message, @Nullable Object... args) {
        logInternal(Log.DEBUG, null, message, args);
    }

    @Override
    public void info(@NonNull String message, @Nullable Object... args) {
        logInternal(Log.INFO, null, message, args);
    }

    @Override
    public void error(@Nullable Throwable throwable, @NonNull String message, @Nullable Object... args) {
        logInternal(Log.ERROR, throwable, message, args);
    }

    @NonNull
    public final String format(@NonNull String message, @Nullable Object... args) {
        // With no args the message is used unparsed, so format("50%") returns "50%".
        return args == null || args.length == 0 ? message : String.format(message, args);
    }

    public synchronized void println(int priority, @Nullable String tag, @Nullable String msg,
                                     @Nullable Throwable tr) {
        if (tr != null && msg != null) {
            // For example, "fail" with an exception becomes "fail : " plus its trace. The trace is
            // empty if an UnknownHostException is in the cause chain.
            msg += " : " + LogUtils.getStackTraceString(tr);
        }
        if (tr != null && msg == null) {
            msg = LogUtils.getStackTraceString(tr);
        }
        // Sinks never get an empty message.
        if (LogUtils.isEmpty(msg)) msg = "Empty/NULL log message";
        for (LogSink logger : loggers) {
            if (logger.isLoggable(priority, tag)) logger.log(priority, tag, msg);
        }
    }

    public final synchronized void logInternal(int priority, @Nullable
            Throwable th, @NonNull String message, @Nullable Object... args) {
        LogUtils.requireNonNull(message);
        String tag = popTag();
        println(priority, tag, format(message, args), th);
    }

    /**
     * Returns the tag set for the current thread and clears it.
     */
    @Nullable
    public final String popTag() {
        String tag = this.tag.get();
        if (tag != null) {
            this.tag.remove();
            return tag;
        }
        return null;
    }
}
