/*
 * Supplies the fixed message for a null result when retrieving the current code.
 */
package ai.grazie.code.lsp.server.services

internal object CurrentCodeNullResultMessage : () -> String {
    override fun invoke(): String = "Current code retrieving result is null"
}
