/*
 * Parses Kotlin text and sorts the tree's nodes into declarations, expressions, statements and
 * KDoc for the shared server features. Two fixed type sets drive the expression and statement
 * checks. PROPERTY is both a declaration and a statement here.
 */
package ai.grazie.code.lsp.server.languages.kotlin

import ai.grazie.code.lsp.server.features.SyntaxHandler
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.KotlinPsiParser
import fleet.org.jetbrains.kotlin.KtNodeTypes
import fleet.org.jetbrains.kotlin.kdoc.lexer.KDocTokens
import fleet.org.jetbrains.kotlin.lexer.KtTokens

object KotlinSyntaxHandler : SyntaxHandler {
    /**
     * Node types that count as statements on their own. The same set also acts as the parents that
     * turn a direct child expression into a statement.
     */
    private val statementTypes: TokenSet = TokenSet.create(
        KtNodeTypes.BLOCK,
        KtNodeTypes.IF,
        KtNodeTypes.THEN,
        KtNodeTypes.ELSE,
        KtNodeTypes.TRY,
        KtNodeTypes.CATCH,
        KtNodeTypes.FINALLY,
        KtNodeTypes.FOR,
        KtNodeTypes.WHILE,
        KtNodeTypes.DO_WHILE,
        KtNodeTypes.WHEN,
        KtNodeTypes.WHEN_ENTRY,
        KtNodeTypes.BODY,
        KtNodeTypes.PROPERTY
    )

    /**
     * Belonging to this set is the only test isExpression applies.
     */
    private val expressionTypes: TokenSet = TokenSet.create(
        KtNodeTypes.REFERENCE_EXPRESSION,
        KtNodeTypes.CALL_EXPRESSION,
        KtNodeTypes.DOT_QUALIFIED_EXPRESSION,
        KtNodeTypes.LAMBDA_EXPRESSION,
        KtNodeTypes.BINARY_EXPRESSION,
        KtNodeTypes.PREFIX_EXPRESSION,
        KtNodeTypes.IS_EXPRESSION,
        KtNodeTypes.STRING_TEMPLATE,
        KtNodeTypes.THIS_EXPRESSION,
        KtNodeTypes.SUPER_EXPRESSION,
        KtNodeTypes.WHEN_CONDITION_EXPRESSION,
        KtNodeTypes.SAFE_ACCESS_EXPRESSION,
        KtNodeTypes.POSTFIX_EXPRESSION,
        KtNodeTypes.CALLABLE_REFERENCE_EXPRESSION,
        KtNodeTypes.COLLECTION_LITERAL_EXPRESSION,
        KtNodeTypes.ANNOTATED_EXPRESSION,
        KtNodeTypes.LABELED_EXPRESSION,
        KtNodeTypes.ENUM_ENTRY_SUPERCLASS_REFERENCE_EXPRESSION,
        KtNodeTypes.CLASS_LITERAL_EXPRESSION
    )

    override fun parse(documentText: CharSequence): SyntaxNode {
        // A new parser is made on each call, so no parser state carries over between documents.
        return parse2(KotlinPsiParser(), documentText)
    }

    /**
     * Only these three node types count; any other node type returns false.
     */
    override fun SyntaxNode.isDeclaration(): Boolean {
        return type == KtNodeTypes.FUN ||
               type == KtNodeTypes.CLASS ||
               type == KtNodeTypes.PROPERTY
    }

    override fun SyntaxNode.isExpression(): Boolean {
        return type in expressionTypes
    }

    // An expression whose direct parent is a statement node counts as a statement too.
    override fun SyntaxNode.isStatement(): Boolean {
        // For example, a CALL_EXPRESSION directly under BLOCK counts as a statement, but the same
        // call nested in a DOT_QUALIFIED_EXPRESSION does not. A root node's null parent type is
        // never in the set.
        return type in statementTypes ||
               (type in expressionTypes && parent()?.type in statementTypes)
    }

    override fun SyntaxNode.isDocumentationNode(): Boolean {
        return type == KDocTokens.KDOC
    }

    override fun SyntaxNode.getIdentifierNode(): SyntaxNode? {
        // Returns the IDENTIFIER node that findFirstChild finds, or null if there is none.
        return findFirstChild(KtTokens.IDENTIFIER)
    }
}
