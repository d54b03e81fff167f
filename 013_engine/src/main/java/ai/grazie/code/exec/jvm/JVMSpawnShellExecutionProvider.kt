package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.nio.file.Path

/** Runs a command line in a new process of the host's shell ([shell] followed by the command). */
class JVMSpawnShellExecutionProvider(private val shell: List<String>) {
    /** Waits for the command; the output holds standard output and standard error, interleaved. */
    suspend fun execute(command: String, workingDirectory: Path): ExecuteCommandFeature.Result = withContext(Dispatchers.IO) {
        val process = ProcessBuilder(shell + command).directory(workingDirectory.toFile()).redirectErrorStream(true).start()
        process.outputStream.close()
        val output = process.inputStream.bufferedReader().use { it.readText() }
        ExecuteCommandFeature.Result(output, process.waitFor())
    }

    companion object {
        val DEFAULT = JVMSpawnShellExecutionProvider(
            if (System.getProperty("os.name").startsWith("Windows")) listOf("cmd.exe", "/c") else listOf("/bin/sh", "-c")
        )
    }
}
