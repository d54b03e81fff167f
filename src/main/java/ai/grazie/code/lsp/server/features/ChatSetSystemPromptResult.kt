/*
 * Reply payload carrying the id of the chat the prompt applies to.
 */
package ai.grazie.code.lsp.server.features

public data class ChatSetSystemPromptResult(val chatId: String)
