/*
 * Builds a message naming the request whose file content could not be resolved.
 */
package ai.grazie.code.lsp.server.services

internal class FileContentNotResolvedMessage(private val jsonFile: String) : () -> String {
    override fun invoke(): String = "Failed to resolve file content for the request: $jsonFile"
}
