/*
 * Gives an agent the `list_folder` tool, which lists a folder's direct entries as path strings,
 * one per line, with a trailing slash on each folder.
 */
package ai.grazie.code.files.tool.read

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider

class ListFolderTool<Path>(private val fs: FileSystemProvider.ReadOnly<Path>) : Tool<ListFolderTool.Args, ToolResult.Text>(descriptor, ListFolderTool.Args::class.java) {
    data class Args(val path: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        // Entries keep the order fs.list returns, which is sorted on the JVM provider, and each
        // entry costs one isDirectory call to decide its slash.
        val entries = fs.list(fs.fromPathString(args.path)).map { fs.toPathString(it) + if (fs.isDirectory(it)) "/" else "" }
        // An empty folder yields a message instead of empty text, so the answer is never blank.
        return ToolResult.Text(entries.joinToString("\n").ifEmpty { "The folder is empty" })
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "list_folder",
            description = "Lists the files and folders of a folder; folders end with `/`.",
            requiredParameters = listOf(ToolParameterDescriptor("path", "Folder path, `/` is the project root", ToolParameterType.String)),
        )
    }
}
