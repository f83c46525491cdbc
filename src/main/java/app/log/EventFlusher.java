/*
 * Asks the Agent singleton to flush, printing and swallowing any error.
 */
package app.log;

import agent.core.Agent;

public class EventFlusher {

    public static void flush() {
        try {
            Agent.getInstance().flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
