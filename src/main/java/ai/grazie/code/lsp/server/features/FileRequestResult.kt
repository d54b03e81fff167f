/*
 * Result of a file request: the file's content and its URI.
 */
package ai.grazie.code.lsp.server.features

data class FileRequestResult(
    val content: String,
    val uri: String
)
