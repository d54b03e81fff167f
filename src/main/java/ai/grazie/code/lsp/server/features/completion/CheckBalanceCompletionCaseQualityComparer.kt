/*
 * Ranks balance qualities so that Ok outranks Disbalance and equal values tie.
 */
package ai.grazie.code.lsp.server.features.completion

class CheckBalanceCompletionCaseQualityComparer : ICompletionQualityComparer<CheckBalanceCompletionCaseQuality> {
    override fun compare(quality1: CheckBalanceCompletionCaseQuality, quality2: CheckBalanceCompletionCaseQuality): Int {
        // Returns 1 when only quality1 is Ok and -1 when only quality2 is Ok. It returns 0 when
        // both are Ok or both are Disbalance, so compare(Ok, Disbalance) gives 1.
        return if (quality1 == CheckBalanceCompletionCaseQuality.Ok && quality2 == CheckBalanceCompletionCaseQuality.Ok) 0
        else if (quality1 == CheckBalanceCompletionCaseQuality.Ok) 1
        else if (quality2 == CheckBalanceCompletionCaseQuality.Ok) -1
        else 0
    }

    /**
     * Only Ok counts as the best value.
     */
    override fun isBestQuality(quality: CheckBalanceCompletionCaseQuality): Boolean {
        return quality == CheckBalanceCompletionCaseQuality.Ok
    }
}
