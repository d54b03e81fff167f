/*
 * Adapts BaseCheckErrorsCompletionCase, and its only addition is parsing through the
 * FleetPsiParser it is given.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode

class DefaultCheckErrorsCompletionCase(
    originalContent: CharSequence,
    tokenNode: SyntaxNode,
    offset: Long,
    private val parser: FleetPsiParser,
) : BaseCheckErrorsCompletionCase(originalContent, tokenNode, offset) {
    /**
     * Each call parses the given code with the single parser held by this case.
     */
    override fun parse(code: CharSequence): SyntaxNode {
        return parser.parse2(code)
    }

}
