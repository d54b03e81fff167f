/*
 * Adds a shell command tool to a tool stage. The model gives a command line and an optional
 * folder; the folder string becomes a Path through the file system provider. The command then runs
 * through the command feature, and the exit code and output come back as one text.
 */
package ai.grazie.code.exec.tools

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.agents.core.tools.ToolStage
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.files.model.FileSystemProvider
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor

object ExecuteCodeTools {
    @Suppress("UNUSED_PARAMETER")
    fun <Path> ToolStage.Builder.command(
        exec: ExecuteCommandFeature<Path>,
        executor: CodePromptExecutor,
        fs: FileSystemProvider.ReadWrite<Path>,
    ) {
        tool(ExecuteProcessTool(exec, fs))
    }

    class ExecuteProcessTool<Path>(
        private val exec: ExecuteCommandFeature<Path>,
        private val fs: FileSystemProvider.Serialization<Path>,
    ) : Tool<ExecuteProcessTool.Args, ToolResult.Text>(descriptor, ExecuteProcessTool.Args::class.java) {
        data class Args(val command: String, val workingDirectory: String?) : Tool.Args

        override suspend fun execute(args: Args): ToolResult.Text {
            // A missing folder means '/', which the descriptor calls the project root.
            val result = exec.execute(args.command, fs.fromPathString(args.workingDirectory ?: "/"))
            // The exit code comes first on its own line, followed by the output unchanged: exit
            // code 1 with output 'fail' gives 'Exit code 1\nfail'.
            return ToolResult.Text("Exit code ${result.exitCode}\n${result.output}")
        }

        companion object {
            val descriptor = ToolDescriptor(
                name = "execute_command",
                description = "Runs a shell command line (build, tests, linters, git, ...) and returns its exit code and output.",
                requiredParameters = listOf(ToolParameterDescriptor("command", "The command line", ToolParameterType.String)),
                optionalParameters = listOf(
                    ToolParameterDescriptor("workingDirectory", "Folder to run in, `/` (the project root) by default", ToolParameterType.String)
                ),
            )
        }
    }
}
