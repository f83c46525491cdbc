/*
 * Gives every report event one base URL rule: the agent's identifier is used when it is non-empty,
 * and otherwise the default inherited from BaseReportAgent applies.
 */
package stats.event;

import android.content.Context;
import android.text.TextUtils;

import agent.core.Agent;
import agent.core.BaseReportAgent;

public abstract class BaseEvent extends BaseReportAgent {
    @Override
    public String getBaseUrl(Context context) {
        String agentUrl = Agent.getInstance().getIdentifier();
        if (!TextUtils.isEmpty(agentUrl)) {
            return agentUrl;
        }
        return super.getBaseUrl(context);
    }
}
