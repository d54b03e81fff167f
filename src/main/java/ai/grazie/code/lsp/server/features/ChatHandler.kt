/*
 * Declares the chat JSON-RPC requests under lsp4j's "chat" segment, so each method is exposed as
 * "chat/<name>", for example "chat/sendMessage". Every call returns a CompletableFuture, and
 * getAllChatIdsAndNames and getChatModes take no parameters.
 */
package ai.grazie.code.lsp.server.features

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

public const val CHAT_PREFIX: String = "chat"

public const val CHAT_SEND_MESSAGE: String = "sendMessage"
public const val CHAT_SET_SYSTEM_PROMPT: String = "setSystemPrompt"
public const val CHAT_GET_HISTORY: String = "getHistory"
public const val CHAT_DELETE: String = "delete"
public const val CHAT_GET_ALL_IDS_AND_NAMES: String = "getAllIdsAndNames"
public const val CHAT_RENAME: String = "rename"
public const val CHAT_DUPLICATE: String = "duplicate"
public const val CHAT_MODES: String = "modes"

@JsonSegment("chat")
interface ChatHandler {
    @JsonRequest("sendMessage")
    fun sendMessage(params: ChatSendMessageParams): CompletableFuture<StreamingResponseWithChatId>

    @JsonRequest("setSystemPrompt")
    fun setSystemPrompt(params: ChatSetSystemPromptParams): CompletableFuture<ChatSetSystemPromptResult>

    @JsonRequest("getHistory")
    fun getChatHistory(params: ChatHistoryParams): CompletableFuture<ChatHistoryResult>

    @JsonRequest("delete")
    fun deleteChat(params: ChatDeleteParams): CompletableFuture<ChatDeleteResult>

    @JsonRequest("getAllIdsAndNames")
    fun getAllChatIdsAndNames(): CompletableFuture<ChatIdsAndNamesResult>

    @JsonRequest("rename")
    fun renameChat(params: ChatRenameParams): CompletableFuture<ChatRenameResult>

    @JsonRequest("duplicate")
    fun duplicateChat(params: ChatDuplicateParams): CompletableFuture<ChatDuplicateResult>

    /**
     * The future resolves to the list of available ChatMode values.
     */
    @JsonRequest("modes")
    fun getChatModes(): CompletableFuture<List<ChatMode>>
}
