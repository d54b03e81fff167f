/*
 * Suspending counterpart of the blocking single-language adapter: of fixes one language and
 * forwards each batch to the multi service, returning its result unchanged.
 */
package ai.grazie.tree.suspendable

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies
import kotlin.jvm.JvmStatic

interface SuspendableTreeDependencyService {
    suspend fun parse(sentences: List<String>): List<SentenceWithTreeDependencies>

    suspend fun parse(sentence: String): SentenceWithTreeDependencies = parse(listOf(sentence)).single()

    companion object {
        // @JvmStatic exposes of as a static method on the interface for Java callers.
        @JvmStatic
        fun of(language: Language, multi: SuspendableMultiTreeDependencyService): SuspendableTreeDependencyService {
            return object : SuspendableTreeDependencyService {
                override suspend fun parse(sentences: List<String>): List<SentenceWithTreeDependencies> {
                    return multi.parse(language, sentences)
                }
            }
        }
    }
}
