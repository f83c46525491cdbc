/*
 * Sets up analytics at start-up. It gives the log writer the application context, copies this
 * class's static server settings onto the agent singleton, marks the SDK as initialised for
 * attribution events and then starts the agent.
 */
package app.sdk.core;

import android.content.Context;

import agent.core.Agent;
import agent.core.AppsFlyerHelper;
import app.sdk.core.log.LogWriter;

/**
 * Starts the in-app analytics SDK: the log writer and the report agent.
 */
public class SdkInitializer {

    /** Address the analytics agent posts its reports to. */
    public static String reportUrl = "https://report.example/report";

    /** Application id and signing key the report server issued; sent with and signing each report. */
    public static int appId = 0;
    public static String appKey = "";

    /** Distribution channel reported with the device info. */
    public static String channel = "";

    /**
     * Gives the log writer and the agent the application context and the agent its server
     * settings, then lets the agent send its start-up reports (install, register, launch). A
     * failure there is printed and does not stop the app from starting.
     */
    public static void init(Context context) {
        // The application context outlives any activity passed in; the given context is used only
        // when that is null.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        LogWriter.getInstance().init(appContext);

        Agent agent = Agent.getInstance();
        agent.context = appContext;
        // The settings are copied at this moment, so changing the static fields after init does
        // not reach the agent.
        agent.url = reportUrl;
        agent.appId = appId;
        agent.appKey = appKey;
        agent.channel = channel;
        // The attribution events (AppsFlyerHelper) wait for this flag.
        AppsFlyerHelper.sdkInited = true;
        try {
            agent.initSdks(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
