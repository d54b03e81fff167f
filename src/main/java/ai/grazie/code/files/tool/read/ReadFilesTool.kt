/*
 * Gives an agent the `read_files` tool, which returns each requested file's text in a fenced block
 * headed by the path as given.
 */
package ai.grazie.code.files.tool.read

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider

class ReadFilesTool<Path>(private val fs: FileSystemProvider.ReadOnly<Path>) : Tool<ReadFilesTool.Args, ToolResult.Text>(descriptor, ReadFilesTool.Args::class.java) {
    data class Args(val paths: List<String>) : Tool.Args

    /**
     * Files are read one after another in the given order, and blocks are separated by a blank
     * line. An empty list gives empty text, and an exception from readText propagates out of the
     * whole call.
     */
    override suspend fun execute(args: Args): ToolResult.Text = ToolResult.Text(
        args.paths.map { "File $it:\n```\n${fs.readText(fs.fromPathString(it))}\n```" }.joinToString("\n\n")
    )

    companion object {
        val descriptor = ToolDescriptor(
            name = "read_files",
            description = "Reads the text of one or more files.",
            requiredParameters = listOf(
                ToolParameterDescriptor("paths", "File paths, `/` is the project root", ToolParameterType.List(ToolParameterType.String))
            ),
        )
    }
}
