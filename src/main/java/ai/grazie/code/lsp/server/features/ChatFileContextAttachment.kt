/*
 * Chat context attachment for a file, identified only by a uri string.
 */
package ai.grazie.code.lsp.server.features

data class ChatFileContextAttachment(
    val uri: String,
)
