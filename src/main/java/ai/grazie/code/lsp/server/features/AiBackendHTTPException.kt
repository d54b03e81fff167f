/*
 * Exception carrying an HTTP status code and an optional trace id, with no message.
 */
package ai.grazie.code.lsp.server.features

class AiBackendHTTPException(val statusCode: Int, val traceId: String?) : Exception()
