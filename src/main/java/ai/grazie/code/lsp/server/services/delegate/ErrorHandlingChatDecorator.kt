/*
 * Wraps a ConnectableChatService so that every future-returning chat operation runs through the
 * shared withErrorHandling helper from BaseErrorHandlingDecorator, while connect is forwarded
 * directly. Each method passes the delegate call as a lambda, so the delegate runs inside that
 * helper rather than before it. The class keeps no state besides the delegate, and callers usually
 * get it through the withErrorHandling extension at the end of the file.
 */
package ai.grazie.code.lsp.server.services.delegate

import ai.grazie.code.lsp.server.features.ChatDeleteParams
import ai.grazie.code.lsp.server.features.ChatDeleteResult
import ai.grazie.code.lsp.server.features.ChatDuplicateParams
import ai.grazie.code.lsp.server.features.ChatDuplicateResult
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
import ai.grazie.code.lsp.server.features.StreamingResponseWithChatId
import ai.grazie.code.lsp.server.server.LanguageServer
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.services.LanguageClient

/**
 * Decorator wrapper that adds error handling around ConnectableChatService calls.
 */
class ErrorHandlingChatDecorator(
  private val delegate: ConnectableChatService
) : BaseErrorHandlingDecorator(), ConnectableChatService {
  
  /**
   * Not wrapped, since it returns no future, so any exception from the delegate reaches the caller
   * directly. The server must not be null here: the non-null assertion throws NullPointerException
   * before the delegate is reached.
   */
  override fun connect(client: LanguageClient, server: LanguageServer?) {
    delegate.connect(client, server!!)
  }
  
  /**
   * The same lambda pattern repeats for every chat operation below, and only the delegate method
   * changes.
   */
  override fun sendMessage(params: ChatSendMessageParams): CompletableFuture<StreamingResponseWithChatId> {
    return withErrorHandling { delegate.sendMessage(params) }
  }

  override fun setSystemPrompt(params: ChatSetSystemPromptParams): CompletableFuture<ChatSetSystemPromptResult> {
    return withErrorHandling { delegate.setSystemPrompt(params) }
  }

  override fun getChatHistory(params: ChatHistoryParams): CompletableFuture<ChatHistoryResult> {
    return withErrorHandling { delegate.getChatHistory(params) }
  }

  override fun deleteChat(params: ChatDeleteParams): CompletableFuture<ChatDeleteResult> {
    return withErrorHandling { delegate.deleteChat(params) }
  }

  override fun getAllChatIdsAndNames(): CompletableFuture<ChatIdsAndNamesResult> {
    return withErrorHandling { delegate.getAllChatIdsAndNames() }
  }

  override fun renameChat(params: ChatRenameParams): CompletableFuture<ChatRenameResult> {
    return withErrorHandling { delegate.renameChat(params) }
  }

  override fun duplicateChat(params: ChatDuplicateParams): CompletableFuture<ChatDuplicateResult> {
    return withErrorHandling { delegate.duplicateChat(params) }
  }

  override fun getChatModes(): CompletableFuture<List<ChatMode>> {
    return withErrorHandling { delegate.getChatModes() }
  }
}

/**
 * Extension function that wraps any ConnectableChatService with error handling.
 */
fun ConnectableChatService.withErrorHandling(): ConnectableChatService {
  // Each call builds a new layer, so wrapping an already wrapped service nests two decorators
  // around the same delegate.
  return ErrorHandlingChatDecorator(this)
}
