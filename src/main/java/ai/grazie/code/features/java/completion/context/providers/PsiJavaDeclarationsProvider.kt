/*
 * Builds a condensed outline of a Java file. The file's text comes from the document provider and
 * is parsed into a syntax tree, which the companion extension walks. The walk keeps nodes the
 * options allow and leaves out private members and method bodies. It then keeps only non-empty
 * leaf tokens and joins their text with blank lines collapsed.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaDocElementType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

class PsiJavaDeclarationsProvider<Path, Document>(
  private val documentProvider: DocumentProvider<Path, Document>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : JavaDeclarationsProvider<Path> {

  private val language = Language.java

  override suspend fun collectDeclarations(
    file: Path,
    options: JavaDeclarationsProvider.DeclarationOptions
  ): String? {
    // A path with no document yields an empty string, not null.
    val text = Documents.charsByPath(documentProvider, file) ?: return ""

    val node: SyntaxNode = syntaxNodeProvider.parse(text, language)
    return node.collectDeclarationsInSubtree(options)
  }

  companion object {
    /**
     * Matches runs of whitespace that end in a newline, so "a  \n\n  \nb" becomes "a\nb".
     */
    private val newlineRegex = "(\\s*\\n)+".toRegex()

    internal fun SyntaxNode.collectDeclarationsInSubtree(
      options: JavaDeclarationsProvider.DeclarationOptions
    ): String {
      return descendants { child ->
        if (!options.private) {
          val modifierList = child.findFirstChild(JavaElementType.BASIC_MODIFIER_LIST)
          val privateChild = modifierList?.findFirstChild(JavaTokenType.PRIVATE_KEYWORD)
          if (privateChild != null) {
            return@descendants false
          }
        }
        when (child.type) {
          JavaElementType.BASIC_PACKAGE_STATEMENT -> false
          JavaElementType.BASIC_IMPORT_LIST -> options.imports
          // Code blocks are always rejected, which strips method bodies from the output.
          JavaElementType.BASIC_CODE_BLOCK -> false
          JavaElementType.CLASS -> options.classesAndObjects
          JavaElementType.METHOD -> options.functionAndConstructors
          JavaElementType.FIELD -> options.properties
          JavaDocElementType.DOC_COMMENT -> options.comments
          else -> true
        }
      }.filter { child ->
        when (child.type) {
          // Line and block comments are tokens rather than doc comments, so they are filtered here
          // instead of in the walk above.
          JavaTokenType.END_OF_LINE_COMMENT,
          JavaTokenType.C_STYLE_COMMENT -> options.comments

          else -> true
        }
      }.filter { child ->
        // Leaf nodes only
        child.children().none()
      }.filter {
        // Filter empty nodes
        it.startOffset != it.endOffset
      }.distinctBy {
        // Keeps the first leaf at each start offset. The text is joined with no separator, relying
        // on whitespace tokens for spacing, then blank lines are collapsed and the ends trimmed.
        it.startOffset
      }.map { it.text }
        .joinToString(separator = "")
        .replace(newlineRegex, "\n")
        .trim()
    }
  }
}
