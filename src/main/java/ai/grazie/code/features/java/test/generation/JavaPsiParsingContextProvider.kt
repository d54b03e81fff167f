/*
 * Supplies Java parsing for test generation. Each context call builds a fresh JavaPsiParser and a
 * code-block provider bound to the given document provider, both tagged as Java.
 */
package ai.grazie.code.features.java.test.generation

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.features.test.generation.context.parsing.PsiParsingContext
import ai.grazie.code.features.test.generation.provider.PsiParsingContextProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language

object JavaPsiParsingContextProvider : PsiParsingContextProvider {

    override fun context(documentProvider: DocumentProvider<*, *>): PsiParsingContext =
        PsiParsingContext(
            psiParser = JavaPsiParser(),
            codeBlockProvider = PsiJavaCodeBlockProvider(documentProvider),
            language = Language.java
        )

    /**
     * This returns the same language that context puts into each PsiParsingContext.
     */
    override fun language(): Language = Language.java
}
