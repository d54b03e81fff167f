/*
 * Fills one tool stage with the read tools built for the given read-only file system, then the
 * think tool, then a find tool that wraps the find agent and that same file system.
 */
package ai.grazie.code.agents.micro.dod.code

import ai.grazie.code.agents.core.tools.ToolStage
import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.tool.read.FileSystemReadTools

internal class CodeDODMicroAgentToolStage<Path>(
    private val find: FindMicroAgent<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>
) : (ToolStage.Builder) -> Unit {
    override fun invoke(stage: ToolStage.Builder) {
        // The with block puts FileSystemReadTools in scope so the all call on the stage can be
        // resolved.
        with(FileSystemReadTools) {
            stage.all(fs)
        }
        stage.tool(ThinkTool)
        stage.tool(FindMicroAgentTool(find, fs))
    }
}
