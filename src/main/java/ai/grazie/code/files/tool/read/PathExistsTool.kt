/*
 * Gives an agent the `path_exists` tool, which answers in a sentence whether a path is a folder, a
 * file or missing, echoing the path as given.
 */
package ai.grazie.code.files.tool.read

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider

class PathExistsTool<Path>(private val fs: FileSystemProvider.ReadOnly<Path>) : Tool<PathExistsTool.Args, ToolResult.Text>(descriptor, PathExistsTool.Args::class.java) {
    data class Args(val path: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        val path = fs.fromPathString(args.path)
        return ToolResult.Text(
            when {
                // The folder check comes first because an existing folder also passes exists.
                // Anything that exists but is not a folder is reported as a file.
                fs.isDirectory(path) -> "${args.path} is a folder"
                fs.exists(path) -> "${args.path} is a file"
                else -> "${args.path} does not exist"
            }
        )
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "path_exists",
            description = "Tells whether a path exists and whether it is a file or a folder.",
            requiredParameters = listOf(ToolParameterDescriptor("path", "Path, `/` is the project root", ToolParameterType.String)),
        )
    }
}
