/*
 * Parameters of a file request: an identifier, a file name and an optional URI.
 */
package ai.grazie.code.lsp.server.features

data class FileRequestParams(
    val uuid: String,
    val fileName: String,
    val fileUri: String?
)
