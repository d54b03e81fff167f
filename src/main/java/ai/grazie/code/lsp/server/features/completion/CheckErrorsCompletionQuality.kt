/*
 * Holds an error count for a candidate, where the comparer treats fewer as better.
 */
package ai.grazie.code.lsp.server.features.completion

class CheckErrorsCompletionQuality(val errorsCount: Int) {
}
