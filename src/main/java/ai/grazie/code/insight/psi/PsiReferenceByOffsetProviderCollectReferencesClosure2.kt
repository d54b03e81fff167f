package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Documents

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

// Parses the document at the path and emits the identifier nodes of the matching subtree nodes
internal class PsiReferenceByOffsetProviderCollectReferencesClosure2<Path>(private val provider: PsiReferenceByOffsetProvider<Path>, private val path: Path, private val request: Int) : suspend (FlowCollector<SyntaxNode>) -> Unit {
    override suspend fun invoke(flow: FlowCollector<SyntaxNode>) {
        val text = Documents.charsByPath(provider.documentProvider, path) ?: return

        val ast = provider.syntaxNodeProvider.parse(text, provider.language) ?: return
        flow.emitAll(
            MapNotNullFlow(
                FilterFlow(
                    with(provider) { ast.bottomToTopRightToLeftSubtree(request, PsiReferenceByOffsetProviderCollectReferencesClosure2x1(provider, request)) },
                    provider
                ),
                provider
            )
        )
    }
}
