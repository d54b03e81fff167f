package ai.grazie.code.lsp.server.features.completion

interface CompletionCaseFactory {
    /**
     * Creates implementation of one particular case of completion.
     * Classical example - check code errors or balance braces/parenthesis
     */
    fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase
}
