/*
 * Predicate that rejects Python statement-break tokens and accepts every other syntax node.
 */
package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyTokenTypes

internal object NotStatementBreak : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = node.type != PyTokenTypes.STATEMENT_BREAK
}
