package ai.grazie.code.agents.micro.dod.code

import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.files.model.FileSystemProvider

internal class CodeDODMicroAgentToolsClosure<Path>(
    private val find: FindMicroAgent<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>
) : (ToolRegistry.Builder) -> Unit {
    override fun invoke(r: ToolRegistry.Builder) {
        r.stage(block = ToolsStageLambda(find, fs))
    }
}
