/*
 * Acts as a callback taking an optional Throwable that blocks until a title is generated and set
 * for an unnamed chat, timing the call under ChatTitleTimerLabel.
 */
package ai.grazie.code.lsp.server.services

import java.util.UUID
import kotlinx.coroutines.runBlocking

internal class GenerateTitleOnCompletion(
    private val chat: CodeEngineChatService.Chat,
    private val service: CodeEngineChatService,
    private val chatId: UUID?
) : (Throwable?) -> Unit {
    /**
     * The throwable is never read, so the title step runs whether or not the finished work failed.
     */
    override fun invoke(throwable: Throwable?) {
        runBlocking {
            // Only chats without a name get a generated title
            if (chat.chatName == null) {
                CodeEngineChatService.logger.withTimer(ChatTitleTimerLabel) {
                    // chatId must be non-null whenever the chat has no name, or the !! throws.
                    service.generateAndSetTitle(chatId!!)
                }
            }
        }
    }
}
