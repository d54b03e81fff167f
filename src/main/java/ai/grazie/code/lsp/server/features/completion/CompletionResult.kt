/*
 * Holds the text to insert, a strategy label and the insert range as Long offsets.
 */
package ai.grazie.code.lsp.server.features.completion

data class CompletionResult(
    val insertText: CharSequence,
    val strategy: CharSequence,
    val insertRangeStart: Long,
    val insertRangeEnd: Long,
)
