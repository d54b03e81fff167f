/*
 * Turns any completion into a result whose start and end both sit at the request offset, tagged
 * "NONE".
 */
package ai.grazie.code.lsp.server.features.completion

class DefaultCompletionCase(private val offset: Long) : CompletionCase {
    override fun createCompletionItem(completion: CharSequence): CompletionResult {
        return CompletionResult(completion, "NONE", offset, offset)
    }
}
