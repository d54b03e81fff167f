/*
 * Describes one node of the execution tree: a named call with its args, which counts as finished
 * once finish has given it a non-null result.
 */
package ai.grazie.code.lsp.server.features.agents.execution

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolResult

sealed interface InteractiveExecutionData {
    val name: String
    val description: String?
    val args: Tool.Args
    val result: Result<ToolResult>?

    val isFinished: Boolean
        get() = result != null

    fun finish(result: Result<ToolResult>): InteractiveExecutionData
}
