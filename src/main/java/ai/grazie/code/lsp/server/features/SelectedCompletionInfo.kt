package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.Range

/**
 * Represents a selected completion text and its range
 */
data class SelectedCompletionInfo(val range: Range, val text: String)
