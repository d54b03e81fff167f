/*
 * Sends a query to the agent from AgentProvider.search, registered under the name web-search, and
 * forwards its AgentInteractiveExecutionData to handle via AgentUtil.executeAndHandle.
 */
package ai.grazie.code.lsp.server.features.agents

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData

object SearchAgent : Agent {
    override suspend fun execute(
        query: String,
        handle: (AgentInteractiveExecutionData) -> Unit,
        api: SuspendableAPIGatewayClient
    ) {
        // No workspace folder is read here, so an empty workspace does not stop this agent.
        AgentUtil.executeAndHandle(
            name = "web-search",
            agentGenerator = { eventHandler ->
                val agent = AgentProvider.search(eventHandler, api = api)
                agent.execute(query)
            },
            onHandleData = handle
        )
    }
}
