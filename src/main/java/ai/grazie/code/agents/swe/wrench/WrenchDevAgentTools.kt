/*
 * Registers the agent's tools on a tool stage: file read and write tools, a file edit tool, a
 * command execution tool, a think tool, a find tool, and a web search tool only when the agent has
 * one. All filesystem-backed tools get the same agent.fs, and the edit and execution tools share
 * one executor.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.core.tools.ToolStage
import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgentTool
import ai.grazie.code.exec.tools.ExecuteCodeTools
import ai.grazie.code.features.rewrite.EditFileTool
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.files.tool.write.FileSystemWriteTools
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor

internal class WrenchDevAgentTools(
    private val agent: WrenchDevAgent,
    private val executor: CodePromptExecutor
) : (ToolStage.Builder) -> Unit {
    override fun invoke(stage: ToolStage.Builder) {
        // fs read
        with(FileSystemReadTools) {
            stage.all(agent.fs)
        }

        // fs write
        with(FileSystemWriteTools) {
            stage.all(agent.fs)
        }

        // edit tool
        stage.tool(
            EditFileTool(
                executor,
                false,
                agent.fs
            )
        )

        // exec
        with(ExecuteCodeTools) {
            stage.command(
                agent.exec,
                executor,
                agent.fs
            )
        }

        // think
        stage.tool(ThinkTool)

        // find
        stage.tool(FindMicroAgentTool(agent.find, agent.fs))

        // web search
        if (agent.search != null) {
            stage.tool(WebSearchMicroAgentTool(agent.search))
        }
    }
}
