/*
 * Sorts the nodes of a Java syntax tree for the SyntaxHandler contract. parse builds the tree, and
 * the extension predicates classify each node by its element type as a declaration, expression,
 * statement or doc comment.
 */
package ai.grazie.code.lsp.server.languages.java

import ai.grazie.code.features.java.JavaPsiParser
import ai.grazie.code.lsp.server.features.SyntaxHandler

import fleet.com.intellij.psi.impl.source.BasicElementTypes
import fleet.com.intellij.psi.impl.source.BasicJavaDocElementType
import fleet.com.intellij.psi.java.JavaTokenType
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

object JavaSyntaxHandler : SyntaxHandler {
    /**
     * A new JavaPsiParser is created for each call.
     */
    override fun parse(documentText: CharSequence): SyntaxNode =
        parse2(JavaPsiParser(), documentText)

    override fun SyntaxNode.isDeclaration(): Boolean =
        BasicElementTypes.BASIC_MEMBER_BIT_SET.contains(type)

    override fun SyntaxNode.isExpression(): Boolean =
        BasicElementTypes.BASIC_EXPRESSION_BIT_SET.contains(type)

    /**
     * Block statements are rejected before the set lookup, so a braced block never counts as a
     * statement, even when the statement set contains its type.
     */
    override fun SyntaxNode.isStatement(): Boolean =
        type != BasicElementTypes.BASIC_BLOCK_STATEMENT && BasicElementTypes.BASIC_JAVA_STATEMENT_BIT_SET.contains(type)

    override fun SyntaxNode.isDocumentationNode(): Boolean = type == BasicJavaDocElementType.DOC_COMMENT

    override fun SyntaxNode.getIdentifierNode(): SyntaxNode? = findFirstChild(JavaTokenType.IDENTIFIER)
}
