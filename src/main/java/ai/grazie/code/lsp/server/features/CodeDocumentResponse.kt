/*
 * Pairs a uuid string with the document range to insert at.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Range

data class CodeDocumentResponse(
    val uuid: String,
    val rangeToInsert: Range,
)
