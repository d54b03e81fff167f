/*
 * Maps each inline completion trigger kind to its integer value, 1 or 2.
 */
package ai.grazie.code.lsp.server.features

enum class InlineCompletionTriggerKind(val value: Int) {
  Invoked(1),
  Automatic(2),
}
