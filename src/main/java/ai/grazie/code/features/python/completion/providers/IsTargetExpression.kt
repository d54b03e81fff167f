/*
 * Predicate that matches syntax nodes whose element type is a Python target expression.
 */
package ai.grazie.code.features.python.completion.providers

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.PyElementTypes

internal object IsTargetExpression : (SyntaxNode) -> Boolean {
    override fun invoke(node: SyntaxNode): Boolean {
        return node.type == PyElementTypes.TARGET_EXPRESSION
    }
}
