/*
 * Supplies the fixed message for a timeout while fetching current code from the client.
 */
package ai.grazie.code.lsp.server.services

internal object CurrentCodeTimeoutMessage : () -> String {
    override fun invoke(): String = "Timeout while getting current code from client"
}
