/*
 * Runs a query through the agent that AgentProvider.wrench builds for the first workspace folder.
 * AgentUtil.executeAndHandle supplies the event handler and forwards each
 * AgentInteractiveExecutionData to handle.
 */
package ai.grazie.code.lsp.server.features.agents

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService

object WrenchAgent : Agent {
    override suspend fun execute(
        query: String,
        handle: (AgentInteractiveExecutionData) -> Unit,
        api: SuspendableAPIGatewayClient
    ) {
        val workspaceFolders = CodeEngineWorkspaceService.workspaceFoldersAsSetFiles
        // Runs under the name dev, as DevAgent does. The first() call in the lambda throws
        // NoSuchElementException when no workspace folder is open.
        AgentUtil.executeAndHandle(
            name = "dev",
            agentGenerator = { eventHandler ->
                // We are currently assuming that the workspace has exactly one root directory.
                val agent = AgentProvider.wrench(
                    workspaceFolders.first(),
                    true,
                    handler = eventHandler,
                    api = api
                )
                agent.execute(query)
            },
            onHandleData = handle
        )
    }
}
