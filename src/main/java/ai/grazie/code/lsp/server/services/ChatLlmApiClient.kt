/*
 * Abstracts a streaming chat call that takes a prompt id, a profile id, the conversation and tool
 * attributes, and returns the reply as a flow of stream data.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import kotlinx.coroutines.flow.Flow

interface ChatLlmApiClient {
    suspend fun chat(promptId: LLMPromptID, profileID: LLMProfileID, chat: LLMChat, tools: Attributes): Flow<LLMStreamData>
}
