/*
 * Supplies the fixed error text used when fetching the current code from the client fails.
 */
package ai.grazie.code.lsp.server.services

internal object CurrentCodeErrorMessage : () -> String {
    override fun invoke(): String = "Error getting current code from client"
}
