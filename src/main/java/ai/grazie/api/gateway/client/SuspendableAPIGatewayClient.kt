/*
 * Calls the gateway's LLM endpoints and its task service over a suspendable HTTP client, building
 * every URL from the same server and auth type. Profiles come from a single request whose JSON
 * body is parsed into a list. Chat answers arrive as a stream of strings, each decoded as a
 * StreamChunk and turned into text or a function call. The task service is either the one passed
 * in or an API client created on first use with the same server, HTTP client and auth type.
 */
package ai.grazie.api.gateway.client

import ai.grazie.api.gateway.api.LlmAPI
import ai.grazie.api.gateway.api.StreamChunk
import ai.grazie.api.gateway.client.api.task.SuspendableTasksAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFunctionCall
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class SuspendableAPIGatewayClient(
    private val server: String,
    private val client: SuspendableHTTPClient,
    private val authType: AuthType,
    private val tasksService: SuspendableTasksService? = null,
) {
    private val llm = LlmAPIClient()
    /**
     * Created once, on the first call to tasksWithStreamData; when a service is supplied, no API
     * client is ever built.
     */
    private val tasks by lazy { tasksService ?: SuspendableTasksAPIClient(server, client, authType) }

    fun llm(): LlmAPIClient = llm

    fun tasksWithStreamData(): SuspendableTasksService = tasks

    inner class LlmAPIClient {
        private val v7 = V7()

        fun v7(): V7 = v7

        suspend fun profilesV3(): List<LLMProfileDTO> =
            JSON.Default.parse(client.get(LlmAPI.Profiles.url(server, authType)))

        inner class V7 {
            fun chat(prompt: LLMPromptID, profile: LLMProfileID, chat: LLMChat, parameters: Attributes): Flow<LLMStreamData> {
                val request = LlmAPI.Chat.Request(prompt, profile, chat, parameters)
                // The request is encoded as JSON and sent to the chat stream URL, and each
                // streamed element is parsed on its own, so every element must be one complete
                // StreamChunk object.
                return client.stream(LlmAPI.Chat.url(server, authType), JSON.Default.string(request))
                    .map { JSON.Default.parse<StreamChunk>(it).toLLMStreamData() }
            }
        }
    }
}

/**
 * Only chunks typed FUNCTION_CALL become function calls, keeping name and id; every other type is
 * passed on as plain text with its content.
 */
private fun StreamChunk.toLLMStreamData(): LLMStreamData = when (type) {
    StreamChunk.FUNCTION_CALL -> LLMStreamFunctionCall(name, content, id)
    else -> LLMStreamText(content)
}
