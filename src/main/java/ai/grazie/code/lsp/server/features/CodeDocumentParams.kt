/*
 * Identifies a document by URI and a selected range within it.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Range

data class CodeDocumentParams(
    val uri: String,
    val selectedRange: Range,
)
