/*
 * Builds a completion case around a fresh parse: each call makes a new parser from the supplied
 * factory, parses the whole content, and passes content, tree, offset and parser to
 * DefaultCheckErrorsCompletionCase.
 */
package ai.grazie.code.lsp.server.features.completion

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.jetbrains.lang.parsing.builder.parse2

class DefaultCheckErrorsCompletionCaseFactory(private val parserFactory: () -> FleetPsiParser) : CompletionCaseFactory {
    override fun createCompletionCase(originalContent: CharSequence, offset: Long): CompletionCase {
        val parser = parserFactory()
        val node = parse2(parser, originalContent)
        return DefaultCheckErrorsCompletionCase(originalContent, node, offset, parser)
    }
}
