/*
 * Keeps chat conversations in an in-memory map keyed by UUID and answers LSP chat requests:
 * sending a message, setting a system prompt, reading history, and deleting, renaming, duplicating
 * and listing chats. sendMessage appends the user message to the stored history, starts a
 * cancellable coroutine that hands the work to sendMessageWithTimer, and registers a
 * GenerateTitleOnCompletion handler built from the chat and its id. generateAndSetTitle streams a
 * title from the LLM, stores it and notifies the client. connect must run before anything reads
 * client or server. toLLMChat turns stored history into an LLMChat, keeping function messages only
 * on request.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.CancellableCoroutineManager
import ai.grazie.code.lsp.server.features.ChangeTitleNotificationParams
import ai.grazie.code.lsp.server.features.ChatDeleteParams
import ai.grazie.code.lsp.server.features.ChatDeleteResult
import ai.grazie.code.lsp.server.features.ChatDuplicateParams
import ai.grazie.code.lsp.server.features.ChatDuplicateResult
import ai.grazie.code.lsp.server.features.ChatFileContextAttachment
import ai.grazie.code.lsp.server.features.ChatHistoryParams
import ai.grazie.code.lsp.server.features.ChatHistoryResult
import ai.grazie.code.lsp.server.features.ChatIdsAndNamesResult
import ai.grazie.code.lsp.server.features.ChatMode
import ai.grazie.code.lsp.server.features.ChatRenameParams
import ai.grazie.code.lsp.server.features.ChatRenameResult
import ai.grazie.code.lsp.server.features.ChatSendMessageParams
import ai.grazie.code.lsp.server.features.ChatSetSystemPromptParams
import ai.grazie.code.lsp.server.features.ChatSetSystemPromptResult
import ai.grazie.code.lsp.server.features.ConnectableChatService
import ai.grazie.code.lsp.server.features.FileRequest
import ai.grazie.code.lsp.server.features.FileRequestUtil
import ai.grazie.code.lsp.server.features.StreamingResponseWithChatId
import ai.grazie.code.lsp.server.server.LanguageServer
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.model.task.data.TaskStreamFunctionCall
import ai.grazie.model.task.library.v2.chat.TasksChatAssistantMessage
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionCallMessage
import ai.grazie.model.task.library.v2.chat.TasksChatFunctionResponseMessage
import ai.grazie.model.task.library.v2.chat.TasksChatMessage
import ai.grazie.model.task.library.v2.chat.TasksChatUserMessage
import ai.grazie.model.task.library.v2.text.TextGenerateChatTitleTask
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.LoggerFactory
import kotlinx.coroutines.flow.Flow
import org.eclipse.lsp4j.jsonrpc.Endpoint
import org.eclipse.lsp4j.services.LanguageClient
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicReference

class CodeEngineChatService(internal val clients: Clients, private val coroutineManager: CancellableCoroutineManager) : ConnectableChatService {
    /**
     * JSON-RPC method name for streamed chunks; it is internal so that code outside this class can
     * read it.
     */
    internal val streamingMethod = "chat/messageChunk"
    /**
     * Method name sent by sendTitleChangeNotification when a chat gets a generated title.
     */
    private val changeTitleNotificationMethod = "chat/changeTitleNotification"
    /**
     * Set only by connect; reading this or server before connect throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var client: LanguageClient
    internal lateinit var server: LanguageServer
    /**
     * chatName stays null until a title is generated or the chat is renamed; history is a mutable
     * list held by reference, so whoever has the Chat can grow it.
     */
    internal data class Chat(val chatName: String?, val history: MutableList<TasksChatMessage>)
    enum class ChatResponseStrategy {
        PLAIN, AGENT
    }
    /**
     * A LinkedHashMap by default, so getAllChatIdsAndNames lists chats in insertion order;
     * renameChat and generateAndSetTitle remove and re-insert, which moves that chat to the end.
     */
    private val chats: MutableMap<UUID, Chat> = mutableMapOf()
    private val titleFeature = TextGenerateChatTitleTask
    /**
     * server!! throws NullPointerException when no server is passed, even though the parameter is
     * nullable.
     */
    override fun connect(client: LanguageClient, server: LanguageServer?) {
        this.client = client
        this.server = server!!
    }

    // Agent mode or a message starting with "/" is answered by the agent.
    fun getResponseStrategy(request: ChatSendMessageParams): ChatResponseStrategy {
        // The message is trimmed first, so "  /fix" in Chat mode still selects AGENT, while "fix
        // /this" stays PLAIN.
        return if (request.chatMode == ChatMode.Agent || request.message.trim().startsWith("/")) {
            ChatResponseStrategy.AGENT
        } else {
            ChatResponseStrategy.PLAIN
        }
    }
    /**
     * If no chat client is available, getChatLlmApiClient throws and the caller gets a failed
     * future; a malformed chatId, however, throws from UUID.fromString inside onSuccess and
     * escapes this method. An unknown id gets a new empty chat, and the future completes at once
     * with the stream id, before any answer arrives.
     */
    override fun sendMessage(params: ChatSendMessageParams): CompletableFuture<StreamingResponseWithChatId> = runCatching { getChatLlmApiClient() }.fold(
        onSuccess = { chatClient ->
            val streamUuid = UUID.randomUUID()
            val streamId = streamUuid.toString()
            val chatId = params.chatId?.let { UUID.fromString(it) } ?: UUID.randomUUID()
            val chat = chats.getOrPut(chatId) { Chat(null, mutableListOf()) }
            val prevMessages = chat.history
            prevMessages.add(TasksChatUserMessage(params.message))
            coroutineManager.launchCancellable(
                streamUuid,
            ) {
                // prevMessages is the same list object stored in the chat, not a copy, so the
                // coroutine works on the live history.
                sendMessageWithTimer(
                    this@CodeEngineChatService,
                    streamId,
                    chatId,
                    params,
                    chatClient,
                    prevMessages,
                    this,
                )
            }.invokeOnCompletion(GenerateTitleOnCompletion(chat, this, chatId))
            CompletableFuture.completedFuture(
                StreamingResponseWithChatId(
                    uuid = streamId,
                    chatId = chatId.toString()
                )
            )
        },
        onFailure = { e ->
            CompletableFuture.failedFuture(e)
        }
    )

    /**
     * Replaces any existing chat under this id, dropping its history and name; the prompt is
     * stored as an assistant message at index 0, which toLLMChatForTitleGeneration later skips.
     */
    override fun setSystemPrompt(params: ChatSetSystemPromptParams): CompletableFuture<ChatSetSystemPromptResult> {
        val chatId = params.chatId?.let { UUID.fromString(it) } ?: (UUID.randomUUID())
        chats[chatId] = Chat(null, mutableListOf(TasksChatAssistantMessage(params.prompt)))
        return CompletableFuture.completedFuture(ChatSetSystemPromptResult(chatId.toString()))
    }

    override fun getChatHistory(params: ChatHistoryParams): CompletableFuture<ChatHistoryResult> {
        val chatId = UUID.fromString(params.chatId)
        val chat = chats[chatId]
        // An unknown id yields an empty list; messages are rendered with their own toString, and a
        // malformed id throws from UUID.fromString.
        val chatHistory = chat?.history?.map { it.toString() } ?: listOf()
        return CompletableFuture.completedFuture(ChatHistoryResult(history = chatHistory))
    }

    override fun deleteChat(params: ChatDeleteParams): CompletableFuture<ChatDeleteResult> {
        val chatId = UUID.fromString(params.chatId)
        // True only when a chat existed under that id.
        val result = chats.remove(chatId) != null
        return CompletableFuture.completedFuture(ChatDeleteResult(result))
    }

    override fun getAllChatIdsAndNames(): CompletableFuture<ChatIdsAndNamesResult> {
        // Chats without a name are listed with an empty string.
        fun Map<UUID, Chat>.toUuidStringChatNameMap(): Map<String, String> = mapKeys { it.key.toString() }.mapValues { it.value.chatName.orEmpty() }
        return CompletableFuture.completedFuture(ChatIdsAndNamesResult(chats.toUuidStringChatNameMap()))
    }

    override fun renameChat(params: ChatRenameParams): CompletableFuture<ChatRenameResult> {
        val chatId = UUID.fromString(params.chatId)
        // The copy keeps the same history list; removing and re-inserting moves the chat to the
        // end of the map's order.
        val result = chats.remove(chatId)?.let {
            chats[chatId] = it.copy(chatName = params.newName)
            true
        } ?: false
        return CompletableFuture.completedFuture(ChatRenameResult(result))
    }

    override fun duplicateChat(params: ChatDuplicateParams): CompletableFuture<ChatDuplicateResult> {
        val chatId = params.chatId.let { UUID.fromString(it) }
        val newChatId = UUID.randomUUID()
        val result = chats[chatId]?.let {
            // History is copied into a new list so later messages in one chat do not appear in the
            // other, though the message objects are shared and the name is copied as well.
            chats[newChatId] = it.copy(history = it.history.toMutableList())
            // Always true right after the put, so result is false only when the source chat is
            // missing.
            return@let chats.containsKey(newChatId)
        } ?: false
        return CompletableFuture.completedFuture(ChatDuplicateResult(result, if (result) newChatId.toString() else null))
    }

    override fun getChatModes(): CompletableFuture<List<ChatMode>> {
        return CompletableFuture.completedFuture(listOf(ChatMode.Chat, ChatMode.Edit, ChatMode.Agent))
    }

    /**
     * Each attachment becomes a get_file call whose argument is the JSON form of
     * FileRequest.WithUri for its uri.
     */
    internal fun translateToFunctionCalls(uris: List<ChatFileContextAttachment>): List<TasksChatFunctionCallMessage> = uris.map { uri ->
        TasksChatFunctionCallMessage("get_file", FileRequestUtil.gson.toJson(FileRequest.WithUri(uri.uri)))
    }

    /**
     * Merges consecutive stream pieces that share a name into one call message; for example
     * (a,"{"), (a,"}"), (b,"x") gives [a:"{}", b:"x"], while a, b, a gives three messages.
     */
    internal suspend fun collectFunctionCalls(functionCalls: Flow<TaskStreamFunctionCall>): List<TasksChatFunctionCallMessage> {
        fun addFunctionCall(functions: ArrayList<TasksChatFunctionCallMessage>, functionCall: String?, argBuilder: StringBuilder) {
            // Skips the flush when no name has been seen yet or nothing was accumulated, so calls
            // with empty arguments are dropped.
            if (functionCall != null && argBuilder.isNotEmpty()) {
                functions.add(TasksChatFunctionCallMessage(functionCall, argBuilder.toString()))
            }
        }
        val functionCall = AtomicReference<String?>()
        val argBuilder = AtomicReference<StringBuilder?>(StringBuilder())
        val functions = ArrayList<TasksChatFunctionCallMessage>()
        functionCalls.collect { value ->
            if (value.name != functionCall.get()) {
                addFunctionCall(functions, functionCall.get(), argBuilder.get()!!)
                functionCall.set(value.name)
                argBuilder.set(StringBuilder())
            }
            argBuilder.get()!!.append(value.content)
        }
        // Flushes the last group, which the loop never reaches because no later name change
        // follows it.
        addFunctionCall(functions, functionCall.get(), argBuilder.get()!!)
        return functions
    }

    /**
     * Without a chat client, only a warning is logged and no title is produced.
     */
    internal suspend fun generateAndSetTitle(chatId: UUID) = clients.chatClient.get()?.let { chatClient ->
        val prevMessage = chats[chatId]!!.history
        val titleBuilder: StringBuilder = StringBuilder("")
        chatClient.tasksWithStreamData()
            .execute(titleFeature.default(toLLMChatForTitleGeneration(prevMessage)))
            .collect { titleBuilder.append(it.content) }
        // If the chat was deleted while the title streamed, only a warning is logged; otherwise
        // the titled copy is re-inserted, which moves it to the end of the map.
        chats.remove(chatId)?.let {
            chats[chatId] = it.copy(chatName = titleBuilder.toString())
            (client as? Endpoint)?.sendTitleChangeNotification(
                ChangeTitleNotificationParams(chatId.toString(), titleBuilder.toString())
            ) ?: logger.info { "The client takes no notifications: the title of chat $chatId is not sent" }
            logger.info { "Chat $chatId titled \"$titleBuilder\"" }
        } ?: logger.warning(null) { "Chat $chatId not found: no title set" }
    } ?: logger.warning(null) { "No chat client: no title generated for chat $chatId" }

    private fun Endpoint.sendTitleChangeNotification(params: ChangeTitleNotificationParams) {
        notify(changeTitleNotificationMethod, params)
    }

    private fun toLLMChatForTitleGeneration(history: List<TasksChatMessage>): LLMChat {
        // A leading assistant message, such as the prompt stored by setSystemPrompt, is left out;
        // [Assistant(prompt), User(hi)] becomes [User(hi)].
        val updatedHistory = if (history.isNotEmpty() && history[0] is TasksChatAssistantMessage) {
            history.subList(1, history.size)
        } else {
            history
        }
        // Function calls and responses are left out of the title request.
        return toLLMChat(updatedHistory, shouldLogFunctions = false)
    }

    /**
     * User and assistant messages always map to user and assistantText; function calls and
     * responses are kept only when shouldLogFunctions is true, and any other message type is
     * ignored.
     */
    internal fun toLLMChat(list: List<TasksChatMessage>, shouldLogFunctions: Boolean): LLMChat = LLMChat.Builder().apply {
        list.forEach { message ->
            when (message) {
                is TasksChatUserMessage -> {
                    user(message.content)
                }

                is TasksChatAssistantMessage -> {
                    assistantText(message.content)
                }

                is TasksChatFunctionCallMessage -> {
                    if (shouldLogFunctions) {
                        assistant(message.functionName, message.content)
                    }
                }

                is TasksChatFunctionResponseMessage -> {
                    if (shouldLogFunctions) {
                        function(message.functionName, message.result)
                    }
                }
                else -> {

                }
            }
        }
    }.build()

    companion object {
        internal val logger = LoggerFactory.create(CodeEngineChatService::class.qualifiedName!!)
    }

    /**
     * Adapts the gateway client to ChatLlmApiClient by forwarding every chat call to its v7 LLM
     * chat endpoint.
     */
    private class CodeEngineChatServiceApiClient(val chatClient: SuspendableAPIGatewayClient) : ChatLlmApiClient {
        override suspend fun chat(
            prompt: LLMPromptID, profile: LLMProfileID,
            chat: LLMChat, parameters: Attributes
        ): Flow<LLMStreamData> {
            return chatClient.llm().v7().chat(prompt, profile, chat, parameters)
        }
    }
    /**
     * Builds a new adapter around whichever chat client is current, and throws
     * Exception("Unauthorized") when there is none.
     */
    @Throws(Exception::class)
    fun getChatLlmApiClient(): ChatLlmApiClient = CodeEngineChatServiceApiClient(clients.chatClient.get()
        ?: throw Exception("Unauthorized"))
}
