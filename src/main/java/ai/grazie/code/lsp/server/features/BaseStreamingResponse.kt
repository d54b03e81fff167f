/*
 * Data payload for a streaming response, holding only one uuid string.
 */
package ai.grazie.code.lsp.server.features

data class BaseStreamingResponse(val uuid: String)
