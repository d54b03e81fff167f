/*
 * Binds a multi-language blocking parser to one language: of captures the language and forwards
 * every batch to the multi service.
 */
package ai.grazie.tree.blocking

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.model.SentenceWithTreeDependencies

interface BlockingTreeDependencyService {
    fun parse(sentences: List<String>): List<SentenceWithTreeDependencies>

    /**
     * Wraps the sentence in a one-element list; single() throws unless exactly one result comes
     * back.
     */
    fun parse(sentence: String): SentenceWithTreeDependencies = parse(listOf(sentence)).single()

    companion object {
        fun of(language: Language, multi: BlockingMultiTreeDependencyService): BlockingTreeDependencyService {
            return object : BlockingTreeDependencyService {
                override fun parse(sentences: List<String>): List<SentenceWithTreeDependencies> {
                    return multi.parse(language, sentences)
                }
            }
        }
    }
}
