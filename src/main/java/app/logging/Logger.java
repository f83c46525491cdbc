package app.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface defines a contract for every log writer.
 */
public interface Logger {
    /**
     * log debug message values.
     *
     * @param message the message or format string
     * @param args    arguments for the format string
     */
    void debug(@NonNull String message, @Nullable Object... args);

    /**
     * log information object and values
     *
     * @param message the message or format string
     * @param args    arguments for the format string
     */
    void info(@NonNull String message, @Nullable Object... args);

    /**
     * log an error with an optional throwable
     *
     * @param tr      the throwable to append, may be null
     * @param message the message or format string
     * @param args    arguments for the format string
     */
    void error(@Nullable Throwable tr, @NonNull String message, @Nullable Object... args);

}
