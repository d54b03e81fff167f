/*
 * Configures the shared local-resolve engine for Python: it names the identifier token, the node
 * types that open a scope and the node types that can define a name, and the base class does the
 * walking. The one override widens the scope filter so that a name written after `self.` can also
 * match definitions inside an `__init__` method, not only those in enclosing scopes.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.PyElementTypes
import fleet.com.jetbrains.python.PyTokenTypes
import fleet.com.jetbrains.python.psi.PyFileElementType

class PythonLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
  override val language: Language = Language.python
  override val identifierType: IElementType = PyTokenTypes.IDENTIFIER
  /**
   * Besides functions, classes and the whole file, every statement-list type is added, so each
   * block body counts as its own scope.
   */
  override val scopeDefinitionElementTypes = setOf(
    PyElementTypes.FUNCTION_DECLARATION,
    PyElementTypes.CLASS_DECLARATION,
    PyFileElementType.INSTANCE,
  ) + PyElementTypes.STATEMENT_LISTS

  /**
   * Node types that can introduce a name: parameters, class and function declarations, assignment
   * targets and assignment expressions.
   */
  override val matchNodeTypes = TokenSet.create(
    PyElementTypes.NAMED_PARAMETER,
    PyElementTypes.CLASS_DECLARATION,
    PyElementTypes.FUNCTION_DECLARATION,
    PyElementTypes.TARGET_EXPRESSION,
    PyElementTypes.ASSIGNMENT_EXPRESSION,
  )

  // A `self.` reference may also resolve to definitions made inside `__init__`
  override fun scopeFilter(node: SyntaxNode, currentScope: SyntaxNode, context: NodeFilterContext): Boolean {
    // The base result is kept unchanged; the extra clause only adds matches, and only when the
    // caret identifier is part of a `self.` reference: then an `__init__` declaration or a direct
    // child of one is also accepted.
    return super.scopeFilter(node, currentScope, context)
           || (context.identifierUnderCaret.referenceToSelf() && (node.isInitMethod() || node.parent()?.isInitMethod() == true))
  }

  /**
   * True only when the direct parent is a reference expression whose text starts with "self."; for
   * example `self.x` passes, while `obj.x` or a bare `x` does not.
   */
  private fun SyntaxNode.referenceToSelf() = parent()?.takeIf { it.type == PyElementTypes.REFERENCE_EXPRESSION }?.text?.startsWith("self.") == true

  /**
   * Compares the first identifier child found under a function declaration with "__init__".
   */
  private fun SyntaxNode.isInitMethod(): Boolean = this.type == PyElementTypes.FUNCTION_DECLARATION && this.findFirstChild(PyTokenTypes.IDENTIFIER)?.text == "__init__"

}
