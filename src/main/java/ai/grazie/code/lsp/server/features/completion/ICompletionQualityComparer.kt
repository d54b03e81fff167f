/*
 * Ranks completion qualities of a generic type and tells whether one is already the best.
 */
package ai.grazie.code.lsp.server.features.completion

interface ICompletionQualityComparer<TCompletionQuality> {
    fun compare(quality1: TCompletionQuality, quality2: TCompletionQuality): Int

    fun isBestQuality(quality: TCompletionQuality): Boolean
}
