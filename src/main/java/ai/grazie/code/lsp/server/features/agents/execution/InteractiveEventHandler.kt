/*
 * Keeps a tree of interactive execution nodes, held in a MutableStateFlow, in step with agent
 * events. A tool call adds a node as a child of the first unfinished agent node that
 * updateRecursively reaches. A tool result, the agent's final answer or its error then marks one
 * unfinished node finished. Every change goes through state.update, so flow collectors see each
 * new tree. A call's node must be added before its result can find it.
 */
package ai.grazie.code.lsp.server.features.agents.execution

import ai.grazie.code.agents.core.event.AgentHandlerContext
import ai.grazie.code.agents.core.event.ErrorHandler
import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.event.ResultHandler
import ai.grazie.code.agents.core.event.ToolCallListener
import ai.grazie.code.agents.core.event.ToolResultListener
import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

/**
 * Holds the flow that all four listeners built by createHandler read and replace.
 */
class InteractiveEventHandler(private val state: MutableStateFlow<AgentInteractiveExecutionData>) {
    companion object {
        fun create(state: MutableStateFlow<AgentInteractiveExecutionData>): EventHandler = InteractiveEventHandler(state).createHandler()
    }

    fun createHandler(): EventHandler {
        return EventHandler {
            onToolCall(object : ToolCallListener {
                override suspend fun call(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args) {
                    // Every tool the agent calls must have an entry in
                    // InteractiveToolDescription.all; an unknown name makes the !! throw before
                    // the state changes.
                    val description = InteractiveToolDescription.all[tool.name]!!
                    state.update { current ->
                        val new = if (description.isAgent) {
                            AgentInteractiveExecutionData(tool.name, description.name, args, children = emptyList())
                        } else {
                            ToolInteractiveExecutionData(tool.name, description.name, args)
                        }

                        // The flag is declared inside the update block because update reruns the
                        // block when another writer wins the compare-and-set, and each run must
                        // start with it cleared. Once it is set, the lambda returns every
                        // remaining node unchanged, so only one agent receives the new child.
                        var updated = false
                        current.updateRecursively {
                            if (it.isFinished || updated) {
                                return@updateRecursively it
                            }
                            if (it is AgentInteractiveExecutionData) {
                                updated = true
                                return@updateRecursively it.copy(children = it.children + new)
                            }
                            it
                        }
                    }
                }
            })
            onToolResult(object : ToolResultListener {
                override suspend fun result(
                    stage: ToolStage,
                    tool: Tool<*, *>,
                    args: Tool.Args,
                    result: ToolResult?
                ) {
                    state.update { current ->
                        var finished = false
                        current.updateRecursively {
                            if (it.isFinished || finished) {
                                return@updateRecursively it
                            }
                            // A result is matched to its call by tool name and equal args,
                            // skipping finished nodes, so of two unfinished identical calls the
                            // first one reached is closed; a null result makes the !! throw.
                            if (it.name == tool.name && it.args == args) {
                                finished = true
                                return@updateRecursively it.finish(Result.success(result!!))
                            }
                            it
                        }
                    }
                }
            })
            handleResult(object : ResultHandler {
                override suspend fun AgentHandlerContext.handle(result: String?) {
                    state.update { current ->
                        var finished = false
                        current.updateRecursively {
                            if (it.isFinished || finished) {
                                return@updateRecursively it
                            }
                            // The final answer closes the unfinished node whose name equals the
                            // running strategy's name, wrapping the text as ToolResult.Text; a
                            // null answer makes the !! throw.
                            if (it.name == strategyName) {
                                finished = true
                                return@updateRecursively it.finish(Result.success(ToolResult.Text(result!!)))
                            }
                            it
                        }
                    }
                }
            })
            handleError(object : ErrorHandler {
                override suspend fun AgentHandlerContext.handle(exception: Throwable): Boolean {
                    state.update { current ->
                        var finished = false
                        current.updateRecursively {
                            if (it.isFinished || finished) {
                                return@updateRecursively it
                            }
                            // Errors close the same strategy node as a failure, holding the
                            // exception in its result.
                            if (it.name == strategyName) {
                                finished = true
                                return@updateRecursively it.finish(Result.failure(exception))
                            }
                            it
                        }
                    }
                    return true
                }
            })
        }
    }
}
