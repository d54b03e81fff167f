/*
 * Builds one balance-checking case per request. It makes a fresh parser, parses the original
 * content once, and passes both the resulting tree and that parser to the case.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2

class DefaultCheckBalanceCompletionCaseFactory(
    private val parserFactory: () -> FleetPsiParser,
    private val balancePairs: Map<Any, Any>,
) : CompletionCaseFactory {
    override fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase {
        // The factory lambda runs on every call, so each case gets its own parser.
        val parser = parserFactory()
        // The tree of the unmodified content becomes the case's tokenNode.
        val node = parser.parse2(originalContent)
        return DefaultCheckBalanceCompletionCase(
            originalContent = originalContent,
            tokenNode = node,
            offset = offset,
            parser = parser,
            balancePairs = balancePairs,
        )
    }
}
