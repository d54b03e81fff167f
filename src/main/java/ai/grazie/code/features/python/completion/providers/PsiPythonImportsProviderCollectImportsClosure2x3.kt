package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal class PsiPythonImportsProviderCollectImportsClosure2x3 : suspend (SyntaxNode) -> Boolean {
  override suspend fun invoke(node: SyntaxNode): Boolean = node.type != PyTokenTypes.IMPORT_KEYWORD
}
