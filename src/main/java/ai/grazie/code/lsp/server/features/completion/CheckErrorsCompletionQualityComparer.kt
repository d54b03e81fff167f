/*
 * Ranks error-count qualities so that fewer errors rank higher, and zero is the best.
 */
package ai.grazie.code.lsp.server.features.completion

class CheckErrorsCompletionQualityComparer : ICompletionQualityComparer<CheckErrorsCompletionQuality> {
    override fun compare(quality1: CheckErrorsCompletionQuality, quality2: CheckErrorsCompletionQuality): Int {
        // The result is positive when quality1 has fewer errors. For example, counts of 1 and 3
        // give 3 - 1 = 2.
        return quality2.errorsCount - quality1.errorsCount
    }

    override fun isBestQuality(quality: CheckErrorsCompletionQuality): Boolean {
        return quality.errorsCount == 0
    }
}
