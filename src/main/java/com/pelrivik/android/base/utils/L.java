/*
 * A static logging front for Logs. Each level method turns a null message into "" and, in the
 * two-argument forms, routes the tag through tagged(). log is a second name for debug.
 */
package com.pelrivik.android.base.utils;

import app.logging.DefaultLogger;
import app.logging.LogUtils;
import app.logging.Logger;
import app.logging.Logs;

/**
 * @about: 日志工具，转发到 {@link Logs}
 * <p>
 * A null message is passed on as "", which the default logger reports as an empty message. The
 * message is never used as a format string. A tag is handed to the default logger for the next
 * call on this thread; any other logger gets it as a "tag: " prefix.
 */
public final class L {

    private L() {
    }

    public static void debug(String msg) {
        Logs.debug(text(msg));
    }

    public static void debug(String tag, String msg) {
        Logs.debug(tagged(tag, msg));
    }

    public static void info(String msg) {
        Logs.info(text(msg));
    }

    public static void info(String tag, String msg) {
        Logs.info(tagged(tag, msg));
    }

    public static void error(String msg) {
        Logs.error(text(msg));
    }

    public static void error(String tag, String msg) {
        Logs.error(tagged(tag, msg));
    }

    public static void log(String msg) {
        Logs.debug(text(msg));
    }

    public static void log(String tag, String msg) {
        Logs.debug(tagged(tag, msg));
    }

    /**
     * Returns the stack trace of the throwable, or "" for null or a network lookup failure (see
     * {@link LogUtils#getStackTraceString}).
     */
    public static String getExceptionLog(Throwable throwable) {
        return LogUtils.getStackTraceString(throwable);
    }

    /**
     * Keeps the level methods from passing null on to Logs.
     */
    private static String text(String msg) {
        return msg == null ? "" : msg;
    }

    /**
     * Sets the tag on the default logger, which takes it off again on the next call from this
     * thread, and returns the message unchanged.
     */
    private static String tagged(String tag, String msg) {
        // The delegate is read once per call, so each call handles the tag for whichever logger is
        // current at that moment.
        Logger logger = Logs.delegate;
        if (logger instanceof DefaultLogger) {
            // A null tag leaves the default logger's tag untouched.
            if (tag != null) {
                ((DefaultLogger) logger).tag.set(tag);
            }
            return text(msg);
        }
        // For any other logger, tag "Net" with a null message gives "Net: ", and a null tag gives
        // the message alone.
        return tag == null ? text(msg) : tag + ": " + text(msg);
    }
}
