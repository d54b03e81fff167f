/*
 * Pairs a text document identifier with a position inside that document.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Position
import org.eclipse.lsp4j.TextDocumentIdentifier

data class IsAtCompletablePositionParams(val textDocument: TextDocumentIdentifier, val position: Position)
