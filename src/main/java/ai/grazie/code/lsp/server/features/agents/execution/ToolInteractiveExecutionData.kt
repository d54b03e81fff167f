/*
 * Holds a tool call's name, description and arguments for interactive execution; the result stays
 * null until the call finishes.
 */
package ai.grazie.code.lsp.server.features.agents.execution

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult

data class ToolInteractiveExecutionData(
  override val name: String,
  override val description: String?,
  override val args: Tool.Args,
  override val result: Result<ToolResult>? = null,
) : InteractiveExecutionData {
  /**
   * Returns a copy carrying the result and leaves this instance unchanged.
   */
  override fun finish(result: Result<ToolResult>): ToolInteractiveExecutionData {
    return copy(result = result)
  }
}
