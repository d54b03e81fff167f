/*
 * Adapts the C# parser to the generic SyntaxHandler contract. It parses document text into a
 * syntax tree, classifies nodes as declarations, expressions, statements or comments, and works
 * out where documentation for a node belongs. The two documentation methods scan the same run of
 * preceding whitespace, attribute and comment siblings: one picks an insertion offset, the other
 * collects existing comments.
 */
package ai.grazie.code.lsp.server.languages.csharp

import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.lsp.server.features.SyntaxHandler
import ai.grazie.code.lsp.server.features.nodeIsWhitespace

import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.jetbrains.csharp.CSharpFleetParser
import fleet.com.jetbrains.csharp.parser.CSharpTokenType
import fleet.com.jetbrains.csharp.parser.CsAttributeDeclarationNode
import fleet.com.jetbrains.csharp.parser.CsExpressionNode
import fleet.com.jetbrains.csharp.parser.CsIdRoleNode
import fleet.com.jetbrains.csharp.parser.CsMemberDeclarationNode
import fleet.com.jetbrains.csharp.parser.CsStatementNode
import fleet.com.jetbrains.csharp.parser.CsTypeDeclarationNode
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

object CSharpSyntaxHandler : SyntaxHandler {
    override fun parse(documentText: CharSequence): SyntaxNode {
        return parse2(CSharpFleetParser(), documentText)
    }

    /**
     * Member and type declaration nodes both count, so type declarations are documented the same
     * way as members.
     */
    override fun SyntaxNode.isDeclaration(): Boolean {
        return type is CsMemberDeclarationNode || type is CsTypeDeclarationNode
    }

    override fun SyntaxNode.isExpression() = type is CsExpressionNode

    override fun SyntaxNode.isStatement() = type is CsStatementNode

    /**
     * Membership in CSharpTokenType.COMMENTS is the only test, and both sibling scans below use it
     * to recognise existing documentation.
     */
    override fun SyntaxNode.isDocumentationNode(): Boolean {
        return type in CSharpTokenType.COMMENTS
    }

    /**
     * Returns the first node found by findFirstChild whose type is CsIdRoleNode, or null when
     * there is none.
     */
    override fun SyntaxNode.getIdentifierNode(): SyntaxNode? {
        return findFirstChild { it.type is CsIdRoleNode }
    }

    override fun SyntaxNode.getDefaultDocumentationOffset(): Int? {
        // The file root has no preceding siblings to scan, so its documentation goes at offset 0.
        if (type is IFileElementType) {
            return 0
        }

        var attributeNode: SyntaxNode? = null
        var nodeForInsertion = this
        // Walk back over preceding whitespace, attributes and comments, remembering the earliest attribute
        while (true) {
            val previous = nodeForInsertion.prevSibling() ?: break
            if (!nodeIsWhitespace(previous) && !nodeIsAttribute(previous) && !previous.isDocumentationNode()) break

            nodeForInsertion = previous
            // The walk moves backwards, so the last attribute assigned here is the earliest one in
            // the text.
            if (nodeIsAttribute(nodeForInsertion)) attributeNode = nodeForInsertion
        }
        // Comments and whitespace in the run never move the offset; only an attribute does. For
        // /// old, [A], [B], void M() the result is the start of [A], which puts new documentation
        // above all attributes.
        nodeForInsertion = attributeNode ?: this
        return nodeForInsertion.startOffsetAsInt
    }

    /**
     * Works in two passes: backwards from the preceding sibling over whitespace, attributes and
     * comments to find where the run starts, then forwards from that start over whitespace and
     * comments only.
     */
    override fun SyntaxNode.findDocumentationNodes(): Sequence<SyntaxNode> {
        // With no preceding sibling this is null, the loop ends at once and the returned sequence
        // is empty.
        var nodeForInsertion = prevSibling()
        while (true) {
            val previous = nodeForInsertion?.prevSibling() ?: break
            if (!nodeIsWhitespace(previous) && !nodeIsAttribute(previous) && !previous.isDocumentationNode()) break

            nodeForInsertion = previous
        }

        // The seed is yielded even when it is whitespace or an attribute; the final filter keeps
        // only comment nodes.
        return generateSequence(nodeForInsertion) {
            val next = it.nextSibling() ?: return@generateSequence null
            // Attributes end the forward pass, so for /// a, [A], /// b, void M() only /// a is
            // returned.
            if (!nodeIsWhitespace(next) && !next.isDocumentationNode()) return@generateSequence null
            next
        }.filter { it.isDocumentationNode() }
    }

    private fun nodeIsAttribute(node: SyntaxNode) = node.type is CsAttributeDeclarationNode
}
