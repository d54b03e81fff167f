/*
 * Reply payload telling whether a chat rename succeeded.
 */
package ai.grazie.code.lsp.server.features

public data class ChatRenameResult(val success: Boolean)
