/*
 * Exposes the find agent as a tool that another agent's model can call: the decoded query and
 * optional folder are passed to the agent, and its answer is returned as text.
 */
package ai.grazie.code.agents.micro.query.find

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.tool.search.SEARCH_FOLDER

/** Runs the [FindMicroAgent]; it is named as the agent, so that the agent's own result ends this call's node. */
class FindMicroAgentTool<Path>(
    private val find: FindMicroAgent<Path>,
    private val fs: FileSystemProvider.Serialization<Path>,
) : Tool<FindMicroAgentTool.Args, ToolResult.Text>(descriptor, FindMicroAgentTool.Args::class.java) {
    data class Args(val query: String, val path: String?) : Tool.Args

    /**
     * A missing path means '/', turned into a Path by the serialization provider. When the agent
     * returns null because its error handler took a failure, the caller gets 'The search failed'
     * instead.
     */
    override suspend fun execute(args: Args): ToolResult.Text =
        ToolResult.Text(find.execute(args.query, fs.fromPathString(args.path ?: "/")) ?: "The search failed")

    companion object {
        val descriptor = ToolDescriptor(
            name = "find",
            description = "Asks a search agent where something is in the code base (definitions, usages, configuration, ...); it answers with paths and lines.",
            requiredParameters = listOf(ToolParameterDescriptor("query", "What to find, in plain words", ToolParameterType.String)),
            optionalParameters = listOf(SEARCH_FOLDER),
        )
    }
}
