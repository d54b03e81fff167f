/*
 * Request payload asking to rename the chat with the given id.
 */
package ai.grazie.code.lsp.server.features

public data class ChatRenameParams(val chatId: String, val newName: String)
