/*
 * Result of a cancel request, carried as a single boolean flag.
 */
package ai.grazie.code.lsp.server.features

data class CancellationResult(val result: Boolean)
