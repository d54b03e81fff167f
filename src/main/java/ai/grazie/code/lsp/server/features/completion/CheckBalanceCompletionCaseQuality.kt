/*
 * Marks a candidate completion as Ok or Disbalance, and the comparer ranks Ok higher.
 */
package ai.grazie.code.lsp.server.features.completion

enum class CheckBalanceCompletionCaseQuality {
    Ok,
    Disbalance
}
