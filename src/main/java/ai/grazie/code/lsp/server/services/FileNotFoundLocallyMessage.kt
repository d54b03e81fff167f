/*
 * Builds a message saying the named file is missing locally and the request goes to the client.
 */
package ai.grazie.code.lsp.server.services

internal class FileNotFoundLocallyMessage(private val filename: String) : () -> String {
    override fun invoke(): String {
        return "File $filename was not found locally. Sending request to client."
    }
}
