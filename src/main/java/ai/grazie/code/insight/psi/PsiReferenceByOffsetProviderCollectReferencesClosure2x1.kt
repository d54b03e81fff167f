package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class PsiReferenceByOffsetProviderCollectReferencesClosure2x1(
  private val provider: PsiReferenceByOffsetProvider<*>,
  private val request: Int
) : (SyntaxNode) -> Boolean {
  override fun invoke(it: SyntaxNode): Boolean = provider.sameOrOuterScope(request, it)
}
