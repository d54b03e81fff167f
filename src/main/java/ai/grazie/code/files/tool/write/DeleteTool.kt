/*
 * Gives an agent the `delete` tool, which removes a file or an entire folder tree at a path and
 * confirms with the path as given.
 */
package ai.grazie.code.files.tool.write

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider

class DeleteTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<DeleteTool.Args, ToolResult.Text>(descriptor, DeleteTool.Args::class.java) {
    data class Args(val path: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        // On the JVM provider this deletes recursively, so a folder goes with all its contents,
        // and nothing asks for confirmation first.
        fs.delete(fs.fromPathString(args.path))
        return ToolResult.Text("Deleted ${args.path}")
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "delete",
            description = "Deletes a file, or a folder with all it holds.",
            requiredParameters = listOf(ToolParameterDescriptor("path", "Path, `/` is the project root", ToolParameterType.String)),
        )
    }
}
