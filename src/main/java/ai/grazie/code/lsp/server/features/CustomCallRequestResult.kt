/*
 * Carries the text content answered to a custom call request.
 */
package ai.grazie.code.lsp.server.features

data class CustomCallRequestResult(val content: String)
