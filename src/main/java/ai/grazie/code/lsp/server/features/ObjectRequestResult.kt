/*
 * Holds a list of URI-and-range pairs as one result.
 */
package ai.grazie.code.lsp.server.features

data class ObjectRequestResult(val objects: List<ObjectRequestObject>)
