/*
 * Duplication result with a success flag and a nullable chatCopyId.
 */
package ai.grazie.code.lsp.server.features

data class ChatDuplicateResult(val success: Boolean, val chatCopyId: String?)
