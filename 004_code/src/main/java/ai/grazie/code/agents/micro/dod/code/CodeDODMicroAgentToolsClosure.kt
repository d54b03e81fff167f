package ai.grazie.code.agents.micro.dod.code

import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.files.model.FileSystemProvider

internal class CodeDODMicroAgentToolsClosure(
    private val find: FindMicroAgent,
    private val fs: FileSystemProvider.ReadOnly
) : (ToolRegistry.Builder) -> Unit {
    override fun invoke(r: ToolRegistry.Builder) {
        r.stage(block = ToolsStageLambda(find, fs))
    }
}
