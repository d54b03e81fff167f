/*
 * Declares one suspending entry point that runs a query and streams interactive execution data
 * through the callback.
 */
package ai.grazie.code.lsp.server.features.agents

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData

interface Agent {

    suspend fun execute(query: String, handle: (AgentInteractiveExecutionData) -> Unit, api: SuspendableAPIGatewayClient)
}
