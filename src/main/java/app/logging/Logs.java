package app.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Static entry point that forwards log messages to {@link #delegate}.
 */
public final class Logs {

    /**
     * @param format a loggable message
     * @param args   arguments for the format message
     */
    public static void debug(@NonNull String format, @Nullable Object... args) {
        delegate.debug(format, args);
    }

    /**
     * @param format a loggable message
     * @param args   arguments for the format message
     */
    public static void error(@NonNull String format, @Nullable Object... args) {
        // Passes no throwable, so no stack trace is appended.
        delegate.error(null, format, args);
    }

    /**
     * Public and mutable; each static method reads it at call time, so a replacement affects later
     * calls on every thread.
     */
    @NonNull
    public static Logger delegate = new DefaultLogger();

    /**
     * @param format a loggable message
     * @param args   arguments for the format message
     */
    public static void info(@NonNull String format, @Nullable Object... args) {
        delegate.info(format, args);
    }
}
