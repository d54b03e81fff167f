/*
 * Request parameters that carry nothing but a single uuid string.
 */
package ai.grazie.code.lsp.server.features

data class CurrentCodeRequestParams(val uuid: String)
