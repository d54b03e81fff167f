/*
 * Request payload setting a system prompt, with an optional chat id.
 */
package ai.grazie.code.lsp.server.features

public data class ChatSetSystemPromptParams(
  val prompt: String,
  val chatId: String? = null
)
