/*
 * Callback contract deciding whether a given report agent is accepted.
 */
package agent.core;

public interface AgentFilter {
    boolean accept(BaseReportAgent agent);
}
