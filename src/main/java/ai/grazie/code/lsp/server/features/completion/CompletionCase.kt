/*
 * Defines how a completion text is turned into an insertable CompletionResult.
 */
package ai.grazie.code.lsp.server.features.completion

interface CompletionCase {
    fun createCompletionItem(completion: CharSequence): CompletionResult
}
