/*
 * Forwards to the wrapped collector only nodes whose element type is in the provider's
 * referenceTypes; every other emitted node is dropped.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlinx.coroutines.flow.FlowCollector

class ReferenceFilteringCollector(
  private val collector: FlowCollector<SyntaxNode>,
  private val provider: PsiReferenceByOffsetProvider<*>
) : FlowCollector<SyntaxNode> {
  override suspend fun emit(value: SyntaxNode) {
    if (elementTypeIn(value, provider.referenceTypes)) collector.emit(value)
  }
}
