/*
 * Carries the text content answered to a current-code request.
 */
package ai.grazie.code.lsp.server.features

data class CurrentCodeRequestResult(val content: String)
