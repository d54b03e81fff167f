/*
 * Gives an agent the `create_folder` tool, which creates the folder at a path together with any
 * missing parents and confirms with the path as given.
 */
package ai.grazie.code.files.tool.write

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider

class CreateFolderTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<CreateFolderTool.Args, ToolResult.Text>(descriptor, CreateFolderTool.Args::class.java) {
    data class Args(val path: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        // On the JVM provider an existing folder is accepted, but an existing file at the path
        // throws before the reply is built.
        fs.createDirectories(fs.fromPathString(args.path))
        return ToolResult.Text("Created ${args.path}")
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "create_folder",
            description = "Creates a folder and its missing parents.",
            requiredParameters = listOf(ToolParameterDescriptor("path", "Folder path, `/` is the project root", ToolParameterType.String)),
        )
    }
}
