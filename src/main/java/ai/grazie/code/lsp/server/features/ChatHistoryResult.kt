/*
 * Reply payload holding a chat's history as a list of strings.
 */
package ai.grazie.code.lsp.server.features

public data class ChatHistoryResult(val history: List<String>)
