/*
 * Agent tests create one per test with use and build agents from its executor, handler and
 * sandbox. They then assert on toolResults and finished, which the handler fills while agents run.
 * The api client and the executor reach the same server, and close shuts their shared HTTP client
 * before stopping that server.
 */
package ai.grazie.code.agents

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.api.gateway.standin.GatewayStandIn
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.ktor.GrazieKtorHTTPClient
import ai.grazie.code.agents.core.event.AgentHandlerContext
import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.event.ResultHandler
import ai.grazie.code.agents.core.event.ToolResultListener
import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.sandbox.FileSystemSandbox
import ai.grazie.model.auth.GrazieAgent
import ai.grazie.model.auth.v5.AuthData
import ai.grazie.model.cloud.AuthType
import ai.jetbrains.code.prompt.executor.grazie.GrazieCodePromptExecutor
import ai.jetbrains.code.prompt.params.LLMParams
import java.nio.file.Path

/** The gateway stand-in on a free port, an executor and a gateway client that talk to it, and a handler that records what the agents report. */
class StandIn : AutoCloseable {
    /**
     * Started with the same token the api client sends, so every request authenticates.
     */
    private val server = GatewayStandIn("token").start(0)
    private val http = GrazieKtorHTTPClient.Client.default()

    val api = SuspendableAPIGatewayClient(
        "http://127.0.0.1:${server.address.port}",
        SuspendableHTTPClient.WithV5(http, AuthData("token", GrazieAgent("grazie-code-lsp-test", "dev"))),
        AuthType.User,
    )
    /**
     * Every agent built from this class sends its prompts through this executor to the server
     * above.
     */
    val executor = GrazieCodePromptExecutor(api, LLMParams(0.0), maxRetries = 0)

    /** "<tool>: <result>" for each tool run. */
    val toolResults = mutableListOf<String>()

    /** The ids of the agents whose runs ended, in order. */
    val finished = mutableListOf<String>()

    /**
     * Appends happen in callback order, so tests can compare both lists as ordered sequences.
     */
    val handler = EventHandler {
        onToolResult(object : ToolResultListener {
            override suspend fun result(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, result: ToolResult?) {
                // A null result is recorded as the text "null", giving for example "move: null".
                toolResults += "${tool.name}: ${result?.toStringDefault()}"
            }
        })
        handleResult(object : ResultHandler {
            override suspend fun AgentHandlerContext.handle(result: String?) {
                // strategyName comes from the handler context, so the recorded id is the agent's
                // strategy name, such as "explore".
                finished += strategyName
            }
        })
    }

    /**
     * TraversalFilter.Any makes every file under root visible. Reads, lookups and writes go to the
     * JVM file system providers.
     */
    fun sandbox(root: Path) =
        FileSystemSandbox.create(root, TraversalFilter.Any(), JVMFileSystemProvider.Read, JVMFileSystemProvider.Select, JVMFileSystemProvider.Write)

    override fun close() {
        http.client.close()
        server.stop(0)
    }
}
