/*
 * Builds the pieces an agent run needs and relays its progress to a caller. It makes a prompt
 * executor and a read-write file system rooted at a project directory, which follows the root's
 * .gitignore when one is present. executeAndHandle runs an agent in a child coroutine while a
 * shared state flow carries its execution tree to a callback until the tree reports it is
 * finished. toAgentStateUpdate turns that tree into nested AgentStateUpdate values.
 */
package ai.grazie.code.lsp.server.features.agents

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.sandbox.FileSystemSandbox
import ai.grazie.code.files.sandbox.standard.GitignoreSandbox
import ai.grazie.code.files.vfs.mapped.MappedFileSystem
import ai.grazie.code.lsp.server.features.AgentStateUpdate
import ai.grazie.code.lsp.server.features.agents.execution.AgentInteractiveExecutionData
import ai.grazie.code.lsp.server.features.agents.execution.InteractiveEventHandler
import ai.grazie.code.lsp.server.features.agents.execution.InteractiveExecutionData
import ai.grazie.code.lsp.server.features.agents.execution.InteractiveToolDescription
import ai.grazie.code.lsp.server.features.agents.execution.ToolInteractiveExecutionData
import ai.jetbrains.code.prompt.executor.grazie.GrazieCodePromptExecutor
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.params.LLMParams

import java.nio.file.Path
import kotlin.io.path.exists

import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.update

object AgentUtil {
    fun getExecutor(api: SuspendableAPIGatewayClient): CodePromptExecutor {
        // Failed prompt calls are retried up to five times.
        return GrazieCodePromptExecutor(api, LLMParams(0.0), maxRetries = 5)
    }

    fun getFileSystemProvider(root: Path): MappedFileSystem.ReadWrite<Path> {
        // The inner return leaves the function directly with the gitignore sandbox, so the
        // fallback below runs only when the root has no .gitignore.
        return resolveGitignore(root)?.let { gitignore ->
            return runBlocking {
                // sandbox is a suspend call, so runBlocking blocks the calling thread until it is
                // built.
                GitignoreSandbox.sandbox(
                    gitignore,
                    JVMFileSystemProvider.Select,
                    JVMFileSystemProvider.Read,
                    JVMFileSystemProvider.Write,
                )
            }
        } ?: return FileSystemSandbox.create(
            root,
            TraversalFilter.Any(),
            JVMFileSystemProvider.Read,
            JVMFileSystemProvider.Select,
            JVMFileSystemProvider.Write,
        )
    }

    private fun resolveGitignore(root: Path): Path? {
        val gitignore = root.resolve(".gitignore")
        // Only the root is checked, so a .gitignore in a subdirectory never selects the gitignore
        // sandbox.
        return if (gitignore.exists()) gitignore else null
    }

    suspend fun executeAndHandle(
        name: String,
        agentGenerator: suspend (EventHandler) -> Unit,
        onHandleData: (AgentInteractiveExecutionData) -> Unit,
    ) {
        // Seeded with the agent name, the description looked up by that name (null if unknown) and
        // empty args; the event handler replaces this value as the agent runs.
        val executionData = MutableStateFlow(
            AgentInteractiveExecutionData(
                name,
                InteractiveToolDescription.all[name]?.name,
                Tool.EmptyArgs,
            )
        )
        val eventHandler = InteractiveEventHandler.create(executionData)

        // coroutineScope returns only after the launched agent also completes, even once
        // collection has stopped.
        coroutineScope {
            launch {
                agentGenerator(eventHandler)
            }
            val isExecutionFinished = MutableStateFlow(false)
            // A StateFlow keeps only its latest value, so onHandleData may skip intermediate
            // states but still receives the finished one before the flag is set.
            combine(executionData, isExecutionFinished, ::Pair)
                .takeWhile { (_, finished) ->
                    // Get all execution data until agent execution is finished
                    !finished
                }
                .collect { (executionData, _) ->
                    onHandleData(executionData)

                    // If machine tree is completed, signal the `executionData` collection
                    if (executionData.isFinished) {
                        // Setting the flag makes combine emit again with finished true, and
                        // takeWhile then ends the collection.
                        isExecutionFinished.update { true }
                    }
                }
        }
    }

    /**
     * Children are converted recursively; tool nodes are always leaves.
     */
    fun InteractiveExecutionData.toAgentStateUpdate(): AgentStateUpdate =
        AgentStateUpdate(
            name = name,
            description = description,
            args = args,
            isFinished = isFinished,
            result = result?.let {
                // A result whose getOrNull is null, such as a failure, becomes a fixed failure
                // message; otherwise Markdown-capable results use their Markdown form.
                it.getOrNull().let { result ->
                    when {
                        result == null -> "Agent execution failed."
                        result is ToolResult.ToMarkdown -> result.toMarkdown()
                        else -> result.toStringDefault()
                    }
                }
            },
            children = when (this@toAgentStateUpdate) {
                is AgentInteractiveExecutionData -> children.map { it.toAgentStateUpdate() }
                is ToolInteractiveExecutionData -> emptyList()
            },
        )
}
