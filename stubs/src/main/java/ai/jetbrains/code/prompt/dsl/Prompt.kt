// Stand-in for the prompt library's DSL (ai.jetbrains.code.prompt.dsl): a prompt is a model, an id, parameters and the messages of a chat.
package ai.jetbrains.code.prompt.dsl

import ai.jetbrains.code.prompt.llm.LLModel
import ai.jetbrains.code.prompt.params.LLMParams

data class Prompt(
    val model: LLModel,
    val id: String,
    val messages: List<Message>,
    val params: LLMParams = LLMParams(),
)

sealed interface Message {
    val content: String

    data class System(override val content: String) : Message

    data class User(override val content: String) : Message

    /** What the model answers: text, or a call of an offered tool with its [content] as JSON arguments. */
    sealed interface Response : Message

    data class Assistant(override val content: String) : Response

    data class ToolCall(val id: String, val tool: String, override val content: String) : Response

    /** The result of the [ToolCall] with the same [id]. */
    data class ToolResult(val id: String, val tool: String, override val content: String) : Message
}

class PromptBuilder {
    private val messages = mutableListOf<Message>()

    fun system(content: () -> String) {
        messages += Message.System(content())
    }

    fun user(content: () -> String) {
        messages += Message.User(content())
    }

    internal fun build(): List<Message> = messages.toList()
}

fun prompt(model: LLModel, id: String, params: LLMParams = LLMParams(), block: PromptBuilder.() -> Unit): Prompt =
    Prompt(model, id, PromptBuilder().apply(block).build(), params)
