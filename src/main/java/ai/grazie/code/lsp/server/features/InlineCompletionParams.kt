/*
 * Request parameters for inline completion: the document, the cursor position and an optional
 * context that defaults to null.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier

data class InlineCompletionParams(
    val textDocument: TextDocumentIdentifier,
    val position: Position,
    val context: InlineCompletionContext? = null,
)
