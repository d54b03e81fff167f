/*
 * When called, returns the fixed timer label "Code Rewrite".
 */
package ai.grazie.code.lsp.server.services

internal object RewriteTimerLabel : () -> String {
    override fun invoke(): String = "Code Rewrite"
}
