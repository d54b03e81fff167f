/*
 * Sealed request that names a file either by filename or by URI.
 */
package ai.grazie.code.lsp.server.features

sealed class FileRequest {
    data class WithFilename(val filename: String) : FileRequest()
    data class WithUri(val uri: String) : FileRequest()
}
