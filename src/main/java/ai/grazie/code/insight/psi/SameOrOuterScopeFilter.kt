/*
 * Predicate passing a node when it spans the fixed request offset or when the provider extracts no
 * code block from it.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class SameOrOuterScopeFilter(
  private val provider: PsiReferenceByOffsetProvider<*>,
  private val request: Int
) : (SyntaxNode) -> Boolean {
  override fun invoke(node: SyntaxNode): Boolean = provider.sameOrOuterScope(request, node)
}
