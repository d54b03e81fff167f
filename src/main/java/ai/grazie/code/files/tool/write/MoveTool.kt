/*
 * Exposes moving or renaming as the agent tool "move". Both argument strings are parsed into
 * provider paths by fromPathString, and the provider's move does the work. The tool answers with a
 * confirmation that echoes the paths exactly as they were given.
 */
package ai.grazie.code.files.tool.write

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider

class MoveTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<MoveTool.Args, ToolResult.Text>(descriptor, MoveTool.Args::class.java) {
    data class Args(val source: String, val target: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        // Both strings are parsed before move is called, so a path that fromPathString rejects
        // fails the call before anything is moved. Exceptions from the provider propagate out of
        // execute.
        fs.move(fs.fromPathString(args.source), fs.fromPathString(args.target))
        return ToolResult.Text("Moved ${args.source} to ${args.target}")
    }

    companion object {
        /**
         * The descriptor lives in the companion because the superclass constructor call needs it
         * before any instance exists.
         */
        val descriptor = ToolDescriptor(
            name = "move",
            description = "Moves or renames a file or folder; an existing target file is replaced.",
            requiredParameters = listOf(
                ToolParameterDescriptor("source", "Path to move", ToolParameterType.String),
                ToolParameterDescriptor("target", "New path", ToolParameterType.String),
            ),
        )
    }
}
