/*
 * Java version of the identifier-offset declaration provider. It plugs in the Java code block
 * provider and renders a syntax subtree by handing it to the companion walker of
 * PsiJavaDeclarationsProvider.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiDeclarationByIdentifierOffsetProvider
import ai.grazie.utils.annotations.ExperimentalAPI

import fleet.com.jetbrains.lang.syntax.SyntaxNode

@ExperimentalAPI
class PsiJavaDeclarationByIdentifierOffsetProvider<Path>(
  languageProvider: LanguageProvider<Path>,
  documentProvider: DocumentProvider<Path, *>,
) : PsiDeclarationByIdentifierOffsetProvider<Path>(
  languageProvider,
  documentProvider,
  Language.java,
  codeBlockProvider = PsiJavaCodeBlockProvider(documentProvider),
) {

  override suspend fun SyntaxNode.collectDeclarationsInSubtree(): String? {
    // Default options skip imports, comments and private members, and keep classes, methods and
    // fields.
    return with(PsiJavaDeclarationsProvider) {
      this@collectDeclarationsInSubtree.collectDeclarationsInSubtree(
        JavaDeclarationsProvider.DeclarationOptions()
      )
    }
  }
}
