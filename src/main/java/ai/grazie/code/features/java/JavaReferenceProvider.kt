/*
 * Sets up the generic every-reference scan for Java. It uses the same reference node kinds and
 * identifier token as the offset-based provider but has no code block provider.
 */
package ai.grazie.code.features.java

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiEveryReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.TokenSet

/**
 * Path is only passed through to the language, document and syntax node providers.
 */
class JavaReferenceProvider<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
  syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiEveryReferenceProvider<Path>(
  languageProvider = languageProvider,
  documentProvider = documentProvider,
  language = Language.java,
  referenceElements = TokenSet.create(
    JavaElementType.REFERENCE_EXPRESSION,
    JavaElementType.BASIC_JAVA_CODE_REFERENCE
  ),
  identifierElements = TokenSet.create(JavaTokenType.IDENTIFIER),
  syntaxNodeProvider = syntaxNodeProvider
)
