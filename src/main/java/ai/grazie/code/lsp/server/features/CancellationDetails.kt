/*
 * Cancellation payload that holds a single uuid string.
 */
package ai.grazie.code.lsp.server.features

data class CancellationDetails(val uuid: String)
