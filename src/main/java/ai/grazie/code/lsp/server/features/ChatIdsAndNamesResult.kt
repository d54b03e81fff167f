/*
 * Reply payload holding a string-to-string map of chat ids to names.
 */
package ai.grazie.code.lsp.server.features

public data class ChatIdsAndNamesResult(val idsAndNames: Map<String, String>)
