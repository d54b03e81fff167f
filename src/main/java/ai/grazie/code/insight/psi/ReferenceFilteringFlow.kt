/*
 * A cold flow: on each collect, it collects the source flow again through a
 * ReferenceFilteringCollector bound to the provider.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ReferenceFilteringFlow<Path>(private val flow: Flow<SyntaxNode>, private val provider: PsiReferenceByOffsetProvider<Path>) : Flow<SyntaxNode> {
    override suspend fun collect(collector: FlowCollector<SyntaxNode>) {
        flow.collect(ReferenceFilteringCollector(collector, provider))
    }
}
