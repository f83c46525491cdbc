/*
 * Gives report-agent code one static call that passes each message unchanged to LogWriter's shared
 * instance.
 */
package app.tracking.agent.support.util;

import app.sdk.core.log.LogWriter;

/**
 * Report-agent log lines go to the SDK log file.
 */
public class ReportLogger {

    public static void write(String message) {
        LogWriter.getInstance().write(message);
    }
}
