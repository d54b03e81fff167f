/*
 * Runs a query through the agent from AgentProvider.find, built on the first workspace folder, and
 * streams its AgentInteractiveExecutionData to handle. AgentUtil.executeAndHandle supplies the
 * event handler to the generator lambda.
 */
package ai.grazie.code.lsp.server.features.agents

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.grazie.code.lsp.server.services.CodeEngineWorkspaceService

object FindAgent : Agent {
    override suspend fun execute(
        query: String,
        handle: (AgentInteractiveExecutionData) -> Unit,
        api: SuspendableAPIGatewayClient
    ) {
        val workspaceFolders = CodeEngineWorkspaceService.workspaceFoldersAsSetFiles

        // Unlike the other agents here, the find agent's execute takes VirtualPath.ROOT as a
        // second argument alongside the query.
        AgentUtil.executeAndHandle(
            name = "find",
            agentGenerator = { eventHandler ->
                // We are currently assuming that the workspace has exactly one root directory.
                val agent = AgentProvider.find(workspaceFolders.first(), eventHandler, api = api)
                agent.execute(
                    query,
                    VirtualPath.ROOT
                )
            },
            onHandleData = handle
        )
    }
}
