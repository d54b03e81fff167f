/*
 * Names a function to call for a uuid, with parameters as JSON text.
 */
package ai.grazie.code.lsp.server.features

data class CustomCallRequestParams(val uuid: String, val functionName: String, val paramsJson: String)
