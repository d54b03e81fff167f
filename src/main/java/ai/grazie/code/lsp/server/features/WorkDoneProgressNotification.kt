/*
 * Wraps a method name and an arbitrary payload as LSP progress parameters.
 */
package ai.grazie.code.lsp.server.features

import org.eclipse.lsp4j.ProgressParams

data class WorkDoneProgressNotification(
    val method: String,
    val params: Any,
) : ProgressParams()
