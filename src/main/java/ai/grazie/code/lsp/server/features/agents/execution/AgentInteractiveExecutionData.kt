package ai.grazie.code.lsp.server.features.agents.execution

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult

/**
 * Represents an interactive execution data related to an agent.
 * This class provides the necessary details to interact with and manage the execution
 * of an agent within the system.
 *
 * @property name The name of the agent.
 * @property description An optional description of the agent, providing additional context or purpose.
 * @property args Arguments or configuration associated with the agent.
 * @property result The result of the agent's execution, encapsulated as a [Result] object,
 *                  which can either contain the [ToolResult] or an error.
 * @property children A list of child [InteractiveExecutionData] objects representing sub-executions or dependencies.
 * @constructor Creates an instance of [AgentInteractiveExecutionData] with the specified attributes.
 * @see InteractiveExecutionData
 */
data class AgentInteractiveExecutionData(
    override val name: String,
    override val description: String?,
    override val args: Tool.Args,
    override val result: Result<ToolResult>? = null,
    val children: List<InteractiveExecutionData> = emptyList(),
) : InteractiveExecutionData {
    /**
     * Represents whether the agent is currently in a "thinking" state.
     * A state of "thinking" is determined when all the following conditions are satisfied:
     * - The `isFinished` property of all items in the `children` list is true.
     * - The current `isFinished` property of this instance is false.
     *
     * Essentially, this indicates the agent's internal activity is ongoing, even
     * though all child tasks or dependencies have completed.
     */
    val isThinking: Boolean = children.all { it.isFinished } && !isFinished

    /**
     * copy runs the constructor again, so isThinking is recomputed for the returned instance. It
     * is declared in the body, so equals, hashCode and copy ignore it. With no children it equals
     * !isFinished, since all() on an empty list is true.
     */
    override fun finish(result: Result<ToolResult>) = copy(result = result)
}
