package app.log;

import agent.core.Agent;

import java.util.ArrayList;

public class EventFlusher {

    static {
        new ArrayList<>();
        new ArrayList<>();
    }

    /**
     * Any Throwable from the agent is printed and swallowed here.
     */
    public static void flush() {
        try {
            Agent.getInstance().flush();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
