/*
 * Pairs a streaming response's UUID with a chat identifier.
 */
package ai.grazie.code.lsp.server.features

data class StreamingResponseWithChatId(val uuid: String, val chatId: String)
