package ai.grazie.code.lsp.server.features

import ai.grazie.code.files.model.toPosition
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.lsp.server.services.CodeEngineTextDocumentService.Companion.toLspPosition

import fleet.com.intellij.psi.tree.IFileElementType
import fleet.com.jetbrains.lang.syntax.SyntaxNode

import org.eclipse.lsp4j.Range

class DocumentationTargetSearchingSupportHandler(
    val syntaxHandler: SyntaxHandler,
) : BaseDocumentationSupportHandler() {

    override fun findNearestDocumentationTargetForCaret(documentationParams: DocumentationParams): DocumentationTarget? {
        val documentText = documentationParams.documentText
        val documentSyntaxNode = syntaxHandler.parse(documentText)
        val selectedRange = documentationParams.selectedRange
        val nearestDocumentationTarget = syntaxHandler.findDocumentationTarget(documentSyntaxNode, selectedRange)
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
        val declarationId = handler.getIdentifierNode(this)?.text?.toString()
        val docNodes = handler.findDocumentationNodes(this)
        if (docNodes.any()) {
            return DocumentationTarget(
                declarationId,
                Range(
                    docNodes.first().getStartOffsetAsInt().toPosition(documentText).toLspPosition(),
                    docNodes.last().getEndOffsetAsInt().toPosition(documentText).toLspPosition(),
                )
            )
        }
        val docOffset = handler.getDefaultDocumentationOffset(this)
        if (docOffset != null) {
            val defaultDocPosition = docOffset.toPosition(documentText)?.toLspPosition()
            if (defaultDocPosition != null) {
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
