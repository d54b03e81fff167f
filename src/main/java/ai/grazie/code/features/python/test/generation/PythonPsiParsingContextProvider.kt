/*
 * Builds the Python parsing context, pairing a PythonPsiParser with a PsiPythonCodeBlockProvider
 * bound to the caller's document provider.
 */
package ai.grazie.code.features.python.test.generation

import ai.grazie.code.features.python.codeblock.PsiPythonCodeBlockProvider
import ai.grazie.code.features.test.generation.context.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language

import fleet.com.jetbrains.python.PythonPsiParser

object PythonPsiParsingContextProvider : PsiParsingContextProvider {
    override fun language() = Language.python

    /**
     * Each call creates new parser and block-provider instances, and only the block provider uses
     * the argument; the language matches language().
     */
    override fun context(documentProvider: DocumentProvider<*, *>) = PsiParsingContext(
        psiParser = PythonPsiParser(),
        codeBlockProvider = PsiPythonCodeBlockProvider(documentProvider),
        language = Language.python
    )
}
