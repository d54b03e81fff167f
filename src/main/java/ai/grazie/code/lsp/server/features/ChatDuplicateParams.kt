/*
 * Parameters that identify the chat to duplicate by its id.
 */
package ai.grazie.code.lsp.server.features

data class ChatDuplicateParams(val chatId: String)
