/*
 * Pairs a uuid with one AgentStateUpdate chunk and an isLast flag.
 */
package ai.grazie.code.lsp.server.features

data class AgentStateUpdateParams(
    val uuid: String,
    val chunk: AgentStateUpdate,
    val isLast: Boolean,
)
