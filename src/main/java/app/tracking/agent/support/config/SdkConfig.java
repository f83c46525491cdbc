package app.tracking.agent.support.config;

/**
 * Settings of the analytics agent.
 */
public class SdkConfig {

    /**
     * When true the agent logs each report's outcome and refuses calls made before it was
     * initialised. Off in release use.
     */
    public static boolean debug = false;
}
