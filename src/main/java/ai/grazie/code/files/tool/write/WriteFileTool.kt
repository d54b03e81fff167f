/*
 * Exposes whole-file writing as the agent tool "write_file". The path string is parsed by the
 * provider's fromPathString, and writeText receives the entire new content. The tool answers with
 * a short confirmation text.
 */
package ai.grazie.code.files.tool.write

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider

class WriteFileTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<WriteFileTool.Args, ToolResult.Text>(descriptor, WriteFileTool.Args::class.java) {
    data class Args(val path: String, val content: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        // The content replaces the file's text as a whole. The reply repeats args.path unparsed,
        // so a request for "src/../A.kt" is reported as "Wrote src/../A.kt" rather than as the
        // normalized path.
        fs.writeText(fs.fromPathString(args.path), args.content)
        return ToolResult.Text("Wrote ${args.path}")
    }

    companion object {
        val descriptor = ToolDescriptor(
            name = "write_file",
            description = "Creates or overwrites a file with the given text; missing folders are created.",
            requiredParameters = listOf(
                ToolParameterDescriptor("path", "File path, `/` is the project root", ToolParameterType.String),
                ToolParameterDescriptor("content", "The whole new text of the file", ToolParameterType.String),
            ),
        )
    }
}
