/*
 * Parameters that identify the chat to delete by its id.
 */
package ai.grazie.code.lsp.server.features

data class ChatDeleteParams(val chatId: String)
