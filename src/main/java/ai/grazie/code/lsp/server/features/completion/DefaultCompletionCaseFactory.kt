/*
 * Ignores the content and returns a DefaultCompletionCase that keeps only the request offset.
 */
package ai.grazie.code.lsp.server.features.completion

class DefaultCompletionCaseFactory : CompletionCaseFactory {
    override fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase {
        return DefaultCompletionCase(offset)
    }
}
