/*
 * Carries a request UUID plus an entity's name and type.
 */
package ai.grazie.code.lsp.server.features

data class ObjectRequestParams(val uuid: String, val entityName: String, val entityType: String)
