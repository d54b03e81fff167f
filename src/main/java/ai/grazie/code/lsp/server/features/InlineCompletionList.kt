/*
 * Wraps a list of inline completion items.
 */
package ai.grazie.code.lsp.server.features

data class InlineCompletionList(val items: List<InlineCompletionItem>)
