/*
 * Streams the identifier nodes of references in a syntax tree. Every descendant whose element type
 * is in referenceTypes is mapped to its identifier node and emitted in traversal order, and
 * references with no identifier are skipped. Document, language and syntax node handling come from
 * PsiReferenceProvider.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

abstract class PsiEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    language: Language,
    private val referenceTypes: TokenSet,
    private val identifierTypes: TokenSet,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, language, syntaxNodeProvider) {

    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = flow {
        ast.descendants()
            .filter { elementTypeIn(it, referenceTypes) }
            .mapNotNull { findIdentifierNode(it) }
            .forEach { emit(it) }
    }

    private fun findIdentifierNode(node: SyntaxNode): SyntaxNode? {
        // A direct child with an identifier type is preferred, and only otherwise is the whole
        // subtree visited. The null check keeps the first identifier seen so later matches never
        // overwrite it, and null results when the subtree has none.
        return node.findFirstChild { elementTypeIn(it, identifierTypes) } ?: run {
            var identifier: SyntaxNode? = null
            visitDescendants(node) { descendant ->
                if (identifier == null && elementTypeIn(descendant, identifierTypes)) {
                    identifier = descendant
                    return@visitDescendants
                }
            }
            identifier
        }
    }
}
