/*
 * Acts as a flow body for one offset. It reads and parses the document, then streams the nodes of
 * the tree walk at that offset through a same-or-outer-scope filter, the reference filter and the
 * identifier mapping, in that order.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Documents

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Parses the document at the path and emits the identifier nodes of the matching subtree nodes
internal class ReferencesByOffsetEmitter<Path>(private val provider: PsiReferenceByOffsetProvider<Path>, private val path: Path, private val request: Int) : suspend (FlowCollector<SyntaxNode>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SyntaxNode>) {
        // Without text or a parse tree, nothing is emitted.
        val text = Documents.charsByPath(provider.documentProvider, path) ?: return

        val ast = provider.syntaxNodeProvider.parse(text, provider.language) ?: return
        collector.emitAll(
            IdentifierNodeFlow(
                ReferenceFilteringFlow(
                    with(provider) { ast.bottomToTopRightToLeftSubtree(request, SameOrOuterScopeFilter(provider, request)) },
                    provider
                ),
                provider
            )
        )
    }
}
