package app.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This interface defines a contract for every log sink.
 */
public interface LogSink {

    /**
     * Checks whether this sink accepts a log of the given priority and tag.
     *
     * @param priority the level of the log
     * @param tag      a tag string
     * @return {@code true} if the message should be passed to {@link #log}, {@code false} otherwise
     */
    boolean isLoggable(int priority, @Nullable String tag);

    /**
     * Writes a log message.
     *
     * @param priority the level of the log
     * @param tag      a tag string
     * @param msg      the message value
     */
    void log(int priority, @Nullable String tag, @NonNull String msg);

}
