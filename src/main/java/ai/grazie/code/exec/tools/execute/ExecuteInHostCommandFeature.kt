/*
 * Runs commands on the host by handing the command and working folder straight to the JVM shell
 * provider.
 */
package ai.grazie.code.exec.tools.execute

import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import java.nio.file.Path

class ExecuteInHostCommandFeature(private val provider: JVMSpawnShellExecutionProvider) : ExecuteCommandFeature<Path> {
    override suspend fun execute(command: String, workingDirectory: Path): ExecuteCommandFeature.Result =
        provider.execute(command, workingDirectory)
}
