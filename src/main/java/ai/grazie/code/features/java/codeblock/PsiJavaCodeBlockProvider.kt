/*
 * Turns Java syntax trees into code blocks that describe classes and methods. The class supplies
 * the base provider with a Java parser, with the node types to ignore and with the node types to
 * match. extractCodeBlock then maps each class or method node to a CodeBlock built from its
 * identifier, header, body and leading doc comment. The header helpers skip the doc comment and
 * whitespace and collect children up to the body.
 */
package ai.grazie.code.features.java.codeblock

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.elementTypeIn

import fleet.com.intellij.psi.FleetPsiParser
import fleet.com.intellij.psi.impl.source.BasicJavaElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.intellij.psi.java.impl.source.tree.JavaDocElementType
import fleet.com.intellij.psi.java.impl.source.tree.JavaElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

class PsiJavaCodeBlockProvider<Path>(
  documentProvider: DocumentProvider<Path, *>
) : PsiCodeBlockProvider<Path>(documentProvider) {

  override val parser: FleetPsiParser = JavaPsiParser()
  /**
   * Package statements and import lists are the node types listed as ignored.
   */
  override val ignoredTypes: TokenSet = TokenSet.create(
    JavaElementType.BASIC_PACKAGE_STATEMENT,
    JavaElementType.BASIC_IMPORT_LIST
  )
  /**
   * Only class and method nodes are listed as matched.
   */
  override val matchedTypes: TokenSet = TokenSet.create(
    JavaElementType.CLASS,
    JavaElementType.METHOD,
  )

  override fun extractCodeBlock(node: SyntaxNode): CodeBlock? {
    if (node.type == JavaElementType.CLASS) {
      // If no declaration can be built, the class node yields no block at all.
      val classDeclaration = getClassDeclaration(node) ?: return null
      return CodeBlock(
        type = CodeBlockType.CLASS,
        identifier = getIdentifier(node),
        declaration = classDeclaration,
        nestedDelimiter = " ",
        body = getClassBody(node),
        docComment = firstChildToCodeElement(node, JavaDocElementType.DOC_COMMENT)
      )
    }

    if (node.type == JavaElementType.METHOD) {
      val methodDeclaration = getMethodDeclaration(node) ?: return null
      return CodeBlock(
        type = CodeBlockType.FUNCTION,
        identifier = getIdentifier(node),
        declaration = methodDeclaration,
        nestedDelimiter = " ",
        body = childrenToCodeElement(node) { it.type == JavaElementType.BASIC_CODE_BLOCK },
        docComment = firstChildToCodeElement(node, JavaDocElementType.DOC_COMMENT)
      )
    }

    // Any other node type produces no block.
    return null
  }

  // The class body starts at the opening brace; no brace means no body.
  private fun getClassBody(node: SyntaxNode): CodeElement? = node
    .children()
    .let { children ->
      if (children.any { it.type == JavaTokenType.LBRACE }) {
        // The opening brace and every later child are kept, including the closing brace. For
        // `class A { int x; }` the body is `{ int x; }`.
        children
          .dropWhile { it.type != JavaTokenType.LBRACE }
          .toCodeElement()
      }
      else null
    }

  private fun getIdentifier(node: SyntaxNode) = getIdentifier(node, JavaTokenType.IDENTIFIER)

  // Header text between the leading doc comment and the body, without trailing whitespace.
  private fun getClassDeclaration(node: SyntaxNode) = node
    .children()
    .dropWhile { it.elementTypeIn(TokenSet.create(JavaDocElementType.DOC_COMMENT, JavaTokenType.WHITE_SPACE)) }
    .takeWhile { it.type != JavaTokenType.LBRACE }
    .filter { it.text.isNotEmpty() }
    .toList()
    .dropLastWhile { it.type == JavaTokenType.WHITE_SPACE }
    .toCodeElement()

  /**
   * The header stops at the code block. For a method without one, every child is kept, so the
   * trailing semicolon becomes part of the declaration.
   */
  private fun getMethodDeclaration(node: SyntaxNode) = node
    .children()
    .dropWhile { it.elementTypeIn(TokenSet.create(JavaDocElementType.DOC_COMMENT, JavaTokenType.WHITE_SPACE)) }
    .takeWhile { it.type != BasicJavaElementType.BASIC_CODE_BLOCK }
    .filter { it.text.isNotEmpty() }
    .toList()
    .dropLastWhile { it.type == JavaTokenType.WHITE_SPACE }
    .toCodeElement()
}
