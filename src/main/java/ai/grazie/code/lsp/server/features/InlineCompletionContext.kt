/*
 * Inline completion context: what triggered it and an optional selected completion item.
 */
package ai.grazie.code.lsp.server.features

data class InlineCompletionContext(
    val triggerKind: InlineCompletionTriggerKind,
    val selectedCompletionInfo: SelectedCompletionInfo? = null
)
