package ai.grazie.api.gateway.client.api.cloud.llm

import ai.grazie.api.gateway.api.cloud.llm.LlmAPI
import ai.grazie.model.llm.chat.LLMChat
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.function.LLMFunctionsBuilder
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.chainIfNotNull
import ai.grazie.utils.json.JSON

/**
 * Builder class for creating a chat stream request.
 */
@Deprecated(
    "Use ai.grazie.api.gateway.client.api.cloud.llm.v5.ChatRequestBuilder instead",
    ReplaceWith("ai.grazie.api.gateway.client.api.cloud.llm.v5.ChatRequestBuilder")
)
/**
 * Fields stay mutable after build(), so one builder can produce several requests, each reflecting
 * the values at that call.
 */
public class ChatRequestBuilder {
    public var messages: LLMChat? = null
    public var profile: LLMProfileID? = null
    public var temperature: Double? = null
    public var functions: List<LLMFunction>? = null
    public var functionCall: LLMFunctionCall? = null

    /**
     * Builds the messages list to send to the LLM service.
     *
     * @param instruction The instruction for the LLM.
     * @param messages A lambda function to build the [LLMChat] messages.
     */
    public fun messages(instruction: String? = null, messages: LLMChat.Builder.() -> Unit) {
        val builder = LLMChat.Builder(instruction)
        builder.messages()
        // Each call replaces the chat set by an earlier call or direct assignment; messages are
        // not appended.
        this.messages = builder.build()
    }

    /**
     * Builds the functions list.
     * @param functions A lambda function to build the list of [LLMFunction]s.
     */
    public fun functions(functions: LLMFunctionsBuilder.() -> Unit) {
        val builder = LLMFunctionsBuilder()
        builder.functions()
        // Likewise replaces earlier functions instead of merging them.
        this.functions = builder.build()
    }

    /**
     * Builds the chat stream request with the specified parameters.
     */
    public fun build(): LlmAPI.Chat.Stream.V4.Request {
        // Both checks throw IllegalArgumentException before any attribute is built, so a missing
        // messages or profile fails with its own message.
        val messages = requireNotNull(this.messages) { "messages is required" }
        val profile = requireNotNull(this.profile) { "profile is required" }

        // Optional parameters are attached only when set; functions are sent as serialized JSON
        val attributes = Attributes()
            .chainIfNotNull(temperature) { put(LLMParameters.temperature, Attributes.Value.Double(it)) }
            .chainIfNotNull(functions) { put(LLMParameters.functions, Attributes.Value.Json(JSON.string(it))) }
            .chainIfNotNull(functionCall) { put(LLMParameters.functionCall, Attributes.Value.Json(JSON.string(it))) }

        // With no optional value set, the request carries none of these parameters.
        return LlmAPI.Chat.Stream.V4.Request(messages, profile, attributes)
    }
}
