/*
 * A suspending predicate that is true for every node except the import keyword, so a take-while
 * stops at that keyword.
 */
package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal class SuspendBeforeImportKeyword : suspend (SyntaxNode) -> Boolean {
  override suspend fun invoke(node: SyntaxNode): Boolean = node.type != PyTokenTypes.IMPORT_KEYWORD
}
