/*
 * Send-message payload where every field has a default: empty text, no attachments, null chat and
 * model, Chat mode.
 */
package ai.grazie.code.lsp.server.features

public data class ChatSendMessageParams(
  val message: String = "",
  val chatId: String? = null,
  val contextAttachments: List<ChatFileContextAttachment> = emptyList(),
  val modelId: String? = null,
  val chatMode: ChatMode = ChatMode.Chat
)
