/*
 * Suspending parser that takes the language on each call.
 */
package ai.grazie.tree.suspendable

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

interface SuspendableMultiTreeDependencyService {
    suspend fun parse(language: Language, sentences: List<String>): List<SentenceWithTreeDependencies>

    /**
     * single() throws unless the batch returns exactly one result.
     */
    suspend fun parse(language: Language, sentence: String): SentenceWithTreeDependencies =
            parse(language, listOf(sentence)).single()
}
