/*
 * Provides a syntax-node predicate that returns true for every node.
 */
package ai.grazie.code.insight.psi

import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal object AcceptAllNodes : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean = true
}
