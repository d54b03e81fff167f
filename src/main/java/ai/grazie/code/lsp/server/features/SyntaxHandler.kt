/*
 * Lets each language parse text and classify nodes, while default methods build on those checks to
 * find declarations, expressions or statements in a text range and to pick the node that
 * documentation belongs to. The three range searches share findRelevantNodes, which falls back to
 * the leaf at the range start.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.text.TextRange

import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import ai.grazie.code.insight.psi.findLeaf
import fleet.com.jetbrains.lang.syntax.ancestors

interface SyntaxHandler {
    fun parse(documentText: CharSequence): SyntaxNode
    fun SyntaxNode.isDeclaration(): Boolean
    fun SyntaxNode.isExpression(): Boolean
    fun SyntaxNode.isStatement(): Boolean
    fun SyntaxNode.isDocumentationNode(): Boolean

    fun SyntaxNode.getIdentifierNode(): SyntaxNode?

    fun SyntaxNode.findDocumentationNodes(): Sequence<SyntaxNode> {
        // Only the first documentation child counts; with none, an empty sequence is returned.
        return sequenceOf(this.findFirstChild { it.isDocumentationNode() } ?: return emptySequence())
    }

    fun SyntaxNode.getDefaultDocumentationOffset(): Int? = startOffsetAsInt

    fun SyntaxNode.findDocumentationTarget(range: TextRange): SyntaxNode? {
        // A declaration in the range wins; otherwise a statement's enclosing file node is used, if
        // file-level docs are allowed.
        findDeclarationsInRange(range).firstOrNull()?.let { return it }
        if (!canHaveFileLevelDoc) {
            return null
        }
        return findStatementsInRange(range).firstOrNull()?.parentFile()
    }

    val canHaveFileLevelDoc: Boolean
        get() = true

    // Climb the tree until we encounter a file node
    private fun SyntaxNode.parentFile(): SyntaxNode? {
        var node: SyntaxNode = this
        while (node.type !is IFileElementType) {
            // Reaching a node with no parent yields null.
            node = node.parent() ?: return null
        }
        return node
    }
    fun SyntaxNode.findDeclarationsInRange(range: TextRange): Sequence<SyntaxNode> = findRelevantNodes(range) { it.isDeclaration() }
    fun SyntaxNode.findExpressionsInRange(range: TextRange): Sequence<SyntaxNode> = findRelevantNodes(range) { it.isExpression() }
    fun SyntaxNode.findStatementsInRange(range: TextRange): Sequence<SyntaxNode> = findRelevantNodes(range) { it.isStatement() }
}

internal fun SyntaxNode.findRelevantNodes(range: TextRange, isRelevant: (SyntaxNode) -> Boolean): Sequence<SyntaxNode> {
    val relevant = selection(this, range).filter { isRelevant(it) }
    if (relevant.any()) return relevant
    // If selection finds nothing relevant, the first relevant ancestor of the leaf at range.start
    // is used instead.
    return sequenceOf(findLeaf(range.start)?.ancestors()?.firstOrNull { isRelevant(it) } ?: return emptySequence())
}
