package ai.grazie.code.exec.tools.execute

import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.files.vfs.mapped.MappedFileSystem
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import java.nio.file.Path

/** Runs commands on the host in a working directory of the sandbox [fs]: a folder that the sandbox shows. */
class ExecuteInSandboxCommandFeature(
    private val host: ExecuteInHostCommandFeature,
    @Suppress("unused") private val executor: CodePromptExecutor,
    private val fs: MappedFileSystem.ReadWrite<Path>,
) : ExecuteCommandFeature<VirtualPath> {
    override suspend fun execute(command: String, workingDirectory: VirtualPath): ExecuteCommandFeature.Result {
        // An absent sandbox folder, or a file, fails with IllegalArgumentException before anything
        // runs.
        require(fs.isDirectory(workingDirectory)) { "No such folder: $workingDirectory" }
        // The command runs on the host, so the sandbox path is mapped to its host folder first.
        return host.execute(command, fs.toHostPath(workingDirectory))
    }
}
