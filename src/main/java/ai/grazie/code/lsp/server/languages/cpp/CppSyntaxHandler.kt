/*
 * Adapts the C++ parser to the generic syntax contract: parse builds the tree, and the predicates
 * sort node types into declarations, lambda expressions, statements and comments. Both
 * documentation methods walk back over preceding siblings that are whitespace, template
 * declarations or comments. One returns where that prefix starts, and the other yields the
 * comments in it.
 */
package ai.grazie.code.lsp.server.languages.cpp

import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.lsp.server.features.SyntaxHandler
import ai.grazie.code.lsp.server.features.nodeIsWhitespace
import com.cpp.CppAdaptedTokenTypeProvider
import com.cpp.CppFleetDefaultParser
import com.cpp.CppNodes
import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.jetbrains.lang.parsing.builder.parse2
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlin.sequences.Sequence

object CppSyntaxHandler : SyntaxHandler {
    override fun parse(documentText: CharSequence): SyntaxNode {
        return parse2(CppFleetDefaultParser(), documentText)
    }

    override fun SyntaxNode.isDeclaration(): Boolean {
        return when (type) {
            CppNodes.FUNCTION_DECLARATION, CppNodes.CLASS_DECLARATION, 
            CppNodes.STRUCT_DECLARATION, CppNodes.METHOD_DECLARATION,
            CppNodes.DESTRUCTOR_DECLARATION, CppNodes.CONSTRUCTOR_DECLARATION,
            CppNodes.STATIC_FIELD_DECLARATION, CppNodes.STATIC_METHOD_DECLARATION,
            CppNodes.TYPEDEF_DECLARATION, CppNodes.OPERATOR_DECLARATION -> true
            else -> false
        }
    }

    override fun SyntaxNode.isExpression(): Boolean {
        return type == CppNodes.LAMBDA_EXPRESSION
    }

    override fun SyntaxNode.isStatement(): Boolean {
        return type == CppNodes.LINE_STATEMENT ||
            type == CppNodes.IF_STATEMENT ||
            type == CppNodes.KOPS_LIKE_STATEMENT
    }

    override fun SyntaxNode.isDocumentationNode(): Boolean {
        return CppAdaptedTokenTypeProvider.comments.contains(type)
    }

    override fun SyntaxNode.getDefaultDocumentationOffset(): Int? {
        if (type is IFileElementType) {
            return 0
        }
        var currentNode: SyntaxNode = this
        var previousTemplateNode: SyntaxNode? = null
        var prevNode: SyntaxNode?
        // walk back over whitespace, template headers and comments; offset starts at the outermost template header
        while (currentNode.prevSibling().also { prevNode = it } != null && (nodeIsWhitespace(prevNode!!)
            || nodeIsTemplateDef(prevNode!!)
            || prevNode!!.isDocumentationNode())) {
            currentNode = prevNode!!
            if (nodeIsTemplateDef(prevNode!!)) {
                previousTemplateNode = prevNode!!
            }
        }

        // Only template headers move the offset. For a comment, then a template header, then a
        // function, the walk passes all three but returns the template's start, so the comment is
        // left out. With no template, the node's own start is used.
        return (previousTemplateNode ?: this).startOffsetAsInt
    }

    override fun SyntaxNode.findDocumentationNodes(): Sequence<SyntaxNode> {
        // The walk starts at the immediate previous sibling, which is never tested itself; only
        // the siblings before it must qualify.
        var currentNode: SyntaxNode? = prevSibling()
        var prevNode: SyntaxNode?
        while (currentNode?.prevSibling().also { prevNode = it } != null && (nodeIsWhitespace(prevNode!!)
            || nodeIsTemplateDef(prevNode!!)
            || prevNode!!.isDocumentationNode())) {
            // The walk stops on the earliest node of the qualifying run before the declaration.
            currentNode = currentNode?.prevSibling()
        }

        // From that node, the sequence steps forward while the next sibling is whitespace or a
        // comment, and it keeps only comments. A template header met mid-run ends it. For a
        // comment a, then a template header, then a comment b, then a function, only a is yielded.
        return generateSequence(currentNode) { commentNode ->
            commentNode.nextSibling()?.takeIf { node -> nodeIsWhitespace(node) || node.isDocumentationNode() }
        }.filter { commentNode -> commentNode.isDocumentationNode() }
    }

    override fun SyntaxNode.getIdentifierNode(): SyntaxNode? {
        return findFirstChild(CppNodes.IDENTIFIER)
    }

    private fun nodeIsTemplateDef(node: SyntaxNode): Boolean {
        return node.type == CppNodes.TEMPLATE_DECLARATION
    }
}
