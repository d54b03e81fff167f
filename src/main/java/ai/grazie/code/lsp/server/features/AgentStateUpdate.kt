/*
 * Holds one agent step's state as a tree, with nested steps kept in children.
 */
package ai.grazie.code.lsp.server.features

import ai.grazie.code.agents.core.tools.Tool

data class AgentStateUpdate(
    val name: String,
    val description: String?,
    val args: Tool.Args,
    val isFinished: Boolean,
    val result: String? = null,
    val children: List<AgentStateUpdate> = emptyList(),
)
