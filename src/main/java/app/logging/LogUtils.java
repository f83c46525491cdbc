package app.logging;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

/**
 * This class is used to hold utility methods for logging
 */
public final class LogUtils {
    /**
     * @param sq log message
     * @return {@code true} if the message is null or empty
     */
    public static boolean isEmpty(CharSequence sq) {
        // Null counts as empty, so callers need no separate null check.
        return (sq == null || sq.length() == 0);
    }

    /**
     * Returns the stack trace as a string, or an empty string if any cause
     * in the chain is an {@link UnknownHostException}.
     */
    public static String getStackTraceString(Throwable tr) {
        if (tr == null) {
            return "";
        }
        Throwable t = tr;
        // Walks the whole cause chain; an UnknownHostException at any depth suppresses the entire
        // trace.
        while (t != null) {
            if (t instanceof UnknownHostException) {
                return "";
            }
            t = t.getCause();
        }
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        tr.printStackTrace(pw);
        // Flushed so buffered output reaches the StringWriter before it is read.
        pw.flush();
        return sw.toString();
    }

    @NonNull
    public static <T> T requireNonNull(@Nullable T reference) {
        if (reference == null) {
            // Thrown without a message.
            throw new NullPointerException();
        }
        return reference;
    }

}
