package ai.grazie.code.lsp.server.features

import java.util.concurrent.CompletableFuture

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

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

    @JsonRequest("modes")
    fun getChatModes(): CompletableFuture<List<ChatMode>>
}
