/*
 * Result of a chat deletion, which reports success as a boolean.
 */
package ai.grazie.code.lsp.server.features

data class ChatDeleteResult(val success: Boolean)
