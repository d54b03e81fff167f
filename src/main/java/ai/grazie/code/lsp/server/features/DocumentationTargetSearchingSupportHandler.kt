/*
 * Finds where documentation belongs for a selection: the document text is parsed with the
 * SyntaxHandler, the tree is asked for the nearest documentation target node, and that node is
 * converted into a protocol DocumentationTarget. If the node already has documentation nodes, the
 * range spans from the first to the last of them; otherwise it is an empty range at the handler's
 * default documentation offset. Null results when no node is found or neither range can be
 * computed.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.toPosition
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.startOffsetAsInt
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.toLspPosition

import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import org.eclipse.lsp4j.Range

class DocumentationTargetSearchingSupportHandler(
    val syntaxHandler: SyntaxHandler,
) : BaseDocumentationSupportHandler() {

    override fun findNearestDocumentationTargetForCaret(documentationParams: DocumentationParams): DocumentationTarget? {
        val documentText = documentationParams.documentText
        // The whole text is parsed again on every call; no tree is kept between requests.
        val documentSyntaxNode = syntaxHandler.parse(documentText)
        val selectedRange = documentationParams.selectedRange
        val nearestDocumentationTarget = with(syntaxHandler) { documentSyntaxNode.findDocumentationTarget(selectedRange) }
        if (nearestDocumentationTarget != null) {
            return nearestDocumentationTarget.toProtocolDocumentationTarget(syntaxHandler, documentText)
        } else {
            return null
        }
    }

    private fun SyntaxNode.toProtocolDocumentationTarget(
        handler: SyntaxHandler,
        documentText: CharSequence,
    ): DocumentationTarget? {
        // The id stays null when the node has no identifier node.
        val declarationId = with(handler) { getIdentifierNode() }?.text?.toString()
        val docNodes = with(handler) { findDocumentationNodes() }
        // Example: documentation nodes covering offsets 10..20 and 21..40 give a range from offset
        // 10 to offset 40, each converted to an LSP position.
        if (docNodes.any()) {
            return DocumentationTarget(
                declarationId,
                Range(
                    docNodes.first().startOffsetAsInt.toPosition(documentText).toLspPosition(),
                    docNodes.last().endOffsetAsInt.toPosition(documentText).toLspPosition(),
                )
            )
        }
        val docOffset = with(handler) { getDefaultDocumentationOffset() }
        if (docOffset != null) {
            val defaultDocPosition = docOffset.toPosition(documentText)?.toLspPosition()
            if (defaultDocPosition != null) {
                // The range is empty, so it marks an insertion point; a trailing newline is
                // requested only when the node is the file element itself.
                return DocumentationTarget(
                    declarationId,
                    Range(defaultDocPosition, defaultDocPosition),
                    addNewlineAfter = this.type is IFileElementType
                )
            }
        }
        return null
    }
}
