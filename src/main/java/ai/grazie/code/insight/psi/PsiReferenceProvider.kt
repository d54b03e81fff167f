/*
 * Base reference provider for one language: it reads a file's text, parses it into a syntax tree
 * and hands the root to a subclass, which picks the reference nodes. A reference's text is its
 * node text as a string.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

abstract class PsiReferenceProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val language: Language,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : ReferenceProvider<Path, SyntaxNode> {
    /**
     * This holds only when the file's language equals the language given at construction.
     */
    open suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == language
    }

    open suspend fun collectReferences(path: Path): Flow<SyntaxNode> {
        // A missing document or a failed parse gives an empty flow rather than an error.
        val text = Documents.charsByPath(documentProvider, path) ?: return emptyFlow()
        return getReferenceNodes(syntaxNodeProvider.parse(text, language) ?: return emptyFlow())
    }

    /**
     * Subclasses choose which nodes under the parsed root count as references.
     */
    abstract fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode>

    override suspend fun text(path: Path, reference: SyntaxNode): String? {
        return getTextAsStr(reference)
    }
}
