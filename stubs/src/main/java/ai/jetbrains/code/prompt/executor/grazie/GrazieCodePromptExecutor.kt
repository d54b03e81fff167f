// Stand-in for the prompt library's gateway executor (ai.jetbrains.code.prompt.executor.grazie): runs a prompt through the
// gateway client's LLM chat. System, user and assistant messages map onto the v5 chat roles; a tool call onto an assistant
// message with the function name and the JSON arguments, a tool result onto a function message (the v5 chat has no call
// ids). Offered tools travel as LLMFunctions, a response schema as its JSON schema document.
package ai.jetbrains.code.prompt.executor.grazie

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.HTTPStatusException
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionParameters
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.jetbrains.code.prompt.dsl.Message
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.grazie.converters.toLLMTool
import ai.jetbrains.code.prompt.executor.grazie.converters.toProfileID
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.params.LLMParams
import java.io.IOException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.toList

/** [params] apply where the prompt's own parameters leave a value unset; a call failing for a passing cause is made again up to [maxRetries] times. */
class GrazieCodePromptExecutor(
    private val api: SuspendableAPIGatewayClient,
    private val params: LLMParams,
    private val maxRetries: Int,
) : CodePromptExecutor {
    override suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response> {
        val chat = LLMChat.Builder().apply {
            prompt.messages.forEach {
                when (it) {
                    is Message.System -> system(it.content)
                    is Message.User -> user(it.content)
                    is Message.Assistant -> assistantText(it.content)
                    is Message.ToolCall -> assistant(it.tool, it.content)
                    is Message.ToolResult -> function(it.tool, it.content)
                }
            }
        }.build()
        val schema = prompt.params.schema ?: params.schema
        val temperature = prompt.params.temperature ?: params.temperature
        val functions = tools.map { it.toLLMTool() }.map { LLMFunction(it.name, it.description, it.parameters?.let { p -> LLMFunctionParameters(p.schema) }) }
        val attributes = Attributes.build {
            if (functions.isNotEmpty()) json(LLMParameters.functions.fqdn, JSON.Default.string(functions))
            if (schema != null) json(LLMParameters.responseSchema.fqdn, schema.json)
            if (temperature != null) json(LLMParameters.temperature.fqdn, temperature.toString())
        }
        return retrying { api.llm().v7().chat(LLMPromptID(prompt.id), prompt.model.toProfileID(), chat, attributes).toList() }.toResponses()
    }

    private suspend fun <T> retrying(block: suspend () -> T): T {
        var attempt = 0
        while (true) {
            try {
                return block()
            } catch (e: Exception) {
                val passing = e is IOException || e is HTTPStatusException && (e.status == 429 || e.status >= 500)
                if (!passing || attempt == maxRetries) throw e
                delay(1000L shl attempt++)
            }
        }
    }

    /** The text, then one tool call per call started in the stream (a call starts with a chunk that has a name or an id). */
    private fun List<LLMStreamData>.toResponses(): List<Message.Response> {
        val calls = mutableListOf<Message.ToolCall>()
        filterIsInstance<LLMStreamFunctionCall>().forEach { chunk ->
            val current = calls.lastOrNull()
            if (current == null || chunk.name != null || chunk.id != null) {
                calls += Message.ToolCall(chunk.id ?: "call-${calls.size}", chunk.name.orEmpty(), chunk.content)
            } else {
                calls[calls.lastIndex] = current.copy(content = current.content + chunk.content)
            }
        }
        val text = filterIsInstance<LLMStreamText>().joinToString("") { it.content }
        val answer = if (text.isNotEmpty() || calls.isEmpty()) listOf(Message.Assistant(text)) else emptyList()
        return answer + calls.map { it.copy(content = it.content.ifBlank { "{}" }) }
    }
}
