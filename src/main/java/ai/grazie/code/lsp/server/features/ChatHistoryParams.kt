/*
 * Request payload naming, by chat id, the chat whose history to fetch.
 */
package ai.grazie.code.lsp.server.features

public data class ChatHistoryParams(val chatId: String)
