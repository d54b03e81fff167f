/*
 * Wraps a flow collector so that each emitted node is forwarded as its identifier node.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector

class IdentifierNodeCollector<Path>(private val collector: FlowCollector<SyntaxNode>, private val provider: PsiReferenceByOffsetProvider<Path>) : FlowCollector<SyntaxNode> {
    override suspend fun emit(value: SyntaxNode) {
        // Nodes with no identifier node are dropped.
        provider.findIdentifierNode(value)?.let { collector.emit(it) }
    }
}
