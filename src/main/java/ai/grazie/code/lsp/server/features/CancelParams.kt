/*
 * Request payload that names a method and carries its cancellation details.
 */
package ai.grazie.code.lsp.server.features

data class CancelParams(val method: String, val params: CancellationDetails)
