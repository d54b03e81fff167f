/*
 * Holds the JavaScript node classification that concrete syntax handlers reuse, so they only need
 * to add parse. Each predicate tests a node's element type against a token set. The sets are open
 * properties, so a subclass can widen or narrow them without touching the predicates. Identifier
 * lookup goes through findIdentifier, whose per-type rules a subclass can also override.
 */
package ai.grazie.code.lsp.server.languages.javascript

import ai.grazie.code.lsp.server.features.SyntaxHandler

import fleet.com.intellij.lang.javascript.BasicJavaScriptStubElementTypes
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSStubElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class JsSyntaxHandlerBase : SyntaxHandler {
    /**
     * BasicJavaScriptStubElementTypes.FIELD_STATEMENT is in this set and also in declarationTypes,
     * so a field statement node passes both isStatement and isDeclaration.
     */
    protected open val statementTypes: TokenSet = TokenSet.create(
        JSElementTypes.LABELED_STATEMENT,
        JSElementTypes.EXPRESSION_STATEMENT,
        JSElementTypes.DEBUGGER_STATEMENT,
        JSElementTypes.EMPTY_STATEMENT,
        JSElementTypes.IF_STATEMENT,
        JSElementTypes.CONTINUE_STATEMENT,
        JSElementTypes.BREAK_STATEMENT,
        JSElementTypes.WITH_STATEMENT,
        JSElementTypes.THROW_STATEMENT,
        JSElementTypes.TRY_STATEMENT,
        JSElementTypes.CATCH_BLOCK,
        JSElementTypes.CASE_CLAUSE,
        JSElementTypes.SWITCH_STATEMENT,
        JSElementTypes.FOR_STATEMENT,
        JSElementTypes.FOR_IN_STATEMENT,
        JSElementTypes.WHILE_STATEMENT,
        JSElementTypes.DOWHILE_STATEMENT,
        BasicJavaScriptStubElementTypes.RETURN_STATEMENT,
        BasicJavaScriptStubElementTypes.IMPORT_STATEMENT,
        BasicJavaScriptStubElementTypes.VAR_STATEMENT,
        BasicJavaScriptStubElementTypes.FIELD_STATEMENT,
    )

    protected open val expressionTypes: TokenSet = JSElementTypes.EXPRESSIONS

    protected open val declarationTypes: TokenSet = TokenSet.create(
        BasicJavaScriptStubElementTypes.CLASS,
        JSStubElementTypes.FUNCTION_DECLARATION,
        JSStubElementTypes.VAR_STATEMENT,
        BasicJavaScriptStubElementTypes.FIELD_STATEMENT,
        JSStubElementTypes.PROPERTY,
    )

    override fun SyntaxNode.getIdentifierNode(): SyntaxNode? = findIdentifier(this)

    override fun SyntaxNode.isDocumentationNode(): Boolean = type == JSTokenTypes.DOC_COMMENT

    override fun SyntaxNode.isDeclaration(): Boolean = declarationTypes.contains(type)

    override fun SyntaxNode.isExpression(): Boolean = expressionTypes.contains(type)

    override fun SyntaxNode.isStatement(): Boolean = statementTypes.contains(type)

    /**
     * For variable and field statements, the identifier is looked for inside the first VARIABLE or
     * FIELD child, so a statement that declares several names yields only the first one. Any other
     * type searches the node's own children. A missing child at either step yields null.
     */
    protected open fun findIdentifier(node: SyntaxNode): SyntaxNode? =
        when (node.type) {
            BasicJavaScriptStubElementTypes.FIELD_STATEMENT -> {
                node.findFirstChild(BasicJavaScriptStubElementTypes.FIELD)?.findFirstChild(JSTokenTypes.IDENTIFIER)
            }
            JSStubElementTypes.VAR_STATEMENT -> node.findFirstChild(JSStubElementTypes.VARIABLE)?.findFirstChild(JSTokenTypes.IDENTIFIER)
            else -> node.findFirstChild(JSTokenTypes.IDENTIFIER)
        }
}
