package ai.grazie.code.agents.micro.base

import ai.grazie.code.agents.core.event.AgentHandlerContext
import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.core.tools.ToolResult
import ai.jetbrains.code.prompt.dsl.Message
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import kotlinx.coroutines.CancellationException

/**
 * An agent that answers one request with a model that may call [tools]: the model is asked again with the
 * results of the calls it made until it answers with text only, for at most [iterations] rounds.
 * Each run ends in exactly one of the [handler]'s result or error handler, with [id] as the strategy name.
 */
abstract class MicroAgentBase(
    protected val id: String,
    protected val handler: EventHandler,
    protected val executor: CodePromptExecutor,
    protected val online: Boolean = false,
) {
    protected abstract val tools: ToolRegistry

    protected abstract val prompt: Prompt

    protected open val iterations: Int = 50

    /** Runs [prompt] with the user message that [block] writes; `null` when the run failed and the error handler took the failure. */
    protected suspend fun execute(block: suspend (AgentHandlerContext) -> String): String? {
        val context = AgentHandlerContext(id)
        val result = try {
            // [block] runs inside the try, so a failure while writing the user message also
            // reaches the error handler.
            loop(prompt.copy(messages = prompt.messages + Message.User(block(context))))
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // With no error handler, or one that returns false, the failure propagates to the
            // caller.
            val handled = handler.errorHandler?.run { context.handle(e) } ?: false
            if (handled) return null else throw e
        }
        // This runs outside the try, so an exception from the result handler propagates and never
        // reaches the error handler.
        handler.resultHandler?.run { context.handle(result) }
        return result
    }

    private suspend fun loop(start: Prompt): String {
        var current = start
        repeat(iterations) {
            val answer = executor.execute(current, tools.tools.map { it.descriptor })
            val calls = answer.filterIsInstance<Message.ToolCall>()
            if (calls.isEmpty()) return answer.joinToString("") { it.content }
            // The answer with its calls goes in first, then one result per call in call order, so
            // each result follows its call.
            current = current.copy(messages = current.messages + answer + calls.map { Message.ToolResult(it.id, it.tool, call(it)) })
        }
        // Throws IllegalStateException, which [execute] passes to the error handler like any other
        // failure.
        error("Agent '$id' gave no answer in $iterations rounds")
    }

    private suspend fun call(call: Message.ToolCall): String {
        // Unknown tools and undecodable arguments go back to the model as text so it can retry;
        // the listeners are not called.
        val tool = tools.tools.firstOrNull { it.name == call.tool } ?: return "Error: there is no tool '${call.tool}'"
        val args = try {
            tool.decodeArgs(call.content)
        } catch (e: Exception) {
            return "Error: invalid arguments for '${call.tool}': ${e.message}"
        }
        val stage = tools.stageOf(tool)
        handler.toolCallListener?.call(stage, tool, args)
        val result = try {
            tool.executeUnsafe(args)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failing tool also becomes text for the model, and the result listener still sees
            // it.
            ToolResult.Text("Error: ${e.message ?: e::class.simpleName}")
        }
        handler.toolResultListener?.result(stage, tool, args, result)
        return result.toStringDefault()
    }
}
