package ai.grazie.code.agents.core.event

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage

/**
 * Receives the stage, the tool and its arguments for each tool call.
 */
interface ToolCallListener {
    suspend fun call(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args)
}

/**
 * result is nullable, so implementations must handle a call that reports no ToolResult.
 */
interface ToolResultListener {
    suspend fun result(stage: ToolStage, tool: Tool<*, *>, args: Tool.Args, result: ToolResult?)
}

interface ResultHandler {
    /**
     * Runs with AgentHandlerContext as receiver, so strategyName is in scope. result may be null.
     */
    suspend fun AgentHandlerContext.handle(result: String?)
}

interface ErrorHandler {
    /** Returns `true` when [exception] is handled; otherwise the agent rethrows it. */
    suspend fun AgentHandlerContext.handle(exception: Throwable): Boolean
}

/** [strategyName] is the id of the agent whose run is reported. */
class AgentHandlerContext(val strategyName: String)

/** The listeners an agent reports its tool calls, its result and its failure to. */
class EventHandler private constructor(
    val toolCallListener: ToolCallListener?,
    val toolResultListener: ToolResultListener?,
    val resultHandler: ResultHandler?,
    val errorHandler: ErrorHandler?,
) {
    /**
     * Each setter replaces the previous value, so calling onToolCall twice keeps only the second
     * listener. Any handler never set stays null in the built EventHandler.
     */
    class Builder {
        private var toolCall: ToolCallListener? = null
        private var toolResult: ToolResultListener? = null
        private var result: ResultHandler? = null
        private var error: ErrorHandler? = null

        fun onToolCall(listener: ToolCallListener) {
            toolCall = listener
        }

        fun onToolResult(listener: ToolResultListener) {
            toolResult = listener
        }

        fun handleResult(handler: ResultHandler) {
            result = handler
        }

        fun handleError(handler: ErrorHandler) {
            error = handler
        }

        /**
         * Internal, and the constructor is private, so outside this module an EventHandler can
         * only be made through the companion invoke.
         */
        internal fun build(): EventHandler = EventHandler(toolCall, toolResult, result, error)
    }

    companion object {
        /**
         * Lets callers write EventHandler { onToolCall(listener) }. The block configures a fresh
         * Builder, which is built once the block returns.
         */
        operator fun invoke(block: Builder.() -> Unit): EventHandler = Builder().apply(block).build()
    }
}
