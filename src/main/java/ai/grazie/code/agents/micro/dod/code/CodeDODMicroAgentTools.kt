/*
 * Registers one tool stage whose block is a CodeDODMicroAgentToolStage built from the same find
 * agent and read-only file system, so the registry gets those tools in that stage's order.
 */
package ai.grazie.code.agents.micro.dod.code

import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.files.model.FileSystemProvider

internal class CodeDODMicroAgentTools<Path>(
    private val find: FindMicroAgent<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>
) : (ToolRegistry.Builder) -> Unit {
    override fun invoke(registry: ToolRegistry.Builder) {
        registry.stage(block = CodeDODMicroAgentToolStage(find, fs))
    }
}
