/*
 * Configures the shared PSI reference provider for Python documents by passing it the Python
 * language tag, the reference-expression node type as its reference set, the identifier token type
 * as its identifier set, and the caller's language, document and syntax node providers.
 */
package ai.grazie.code.features.python

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiEveryReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes

/**
 * Adds no behaviour of its own; every lookup runs in the base class with these Python-specific
 * sets.
 */
internal class PythonReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiEveryReferenceProvider<Path>(
    languageProvider,
    documentProvider,
    documentLanguage = Language.python,
    referenceSet = TokenSet.create(PyElementTypes.REFERENCE_EXPRESSION),
    identifierSet = TokenSet.create(PyTokenTypes.IDENTIFIER),
    syntaxNodeProvider,
)
