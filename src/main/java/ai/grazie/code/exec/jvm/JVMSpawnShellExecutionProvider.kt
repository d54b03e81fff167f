package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runInterruptible
import kotlinx.coroutines.withContext
import java.nio.file.Path
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes

/** Runs a command line in a new process of the host's shell ([shell] followed by the command). */
class JVMSpawnShellExecutionProvider(private val shell: List<String>, private val timeout: Duration = 10.minutes) {
    /**
     * Waits for the command, at most [timeout]; then, or when cancelled, the command and its child processes are stopped.
     * The output holds standard output and standard error, interleaved.
     */
    suspend fun execute(command: String, workingDirectory: Path): ExecuteCommandFeature.Result = withContext(Dispatchers.IO) {
        // The command is one argument after `-c` or `/c`, so the shell parses it. Standard error
        // is merged into the output.
        val process = ProcessBuilder(shell + command).directory(workingDirectory.toFile()).redirectErrorStream(true).start()
        try {
            // Closing stdin gives commands that read input an end-of-file instead of leaving them
            // waiting until the timeout.
            process.outputStream.close()
            // Output is read concurrently; otherwise a child that fills the pipe blocks and never
            // exits.
            val output = async { process.inputStream.bufferedReader().use { it.readText() } }
            // On timeout the tree is killed, which closes the output so the reader can finish.
            // Cancellation interrupts the wait.
            if (!runInterruptible { process.waitFor(timeout.inWholeMilliseconds, TimeUnit.MILLISECONDS) }) process.destroyTree()
            // After a kill this returns the killed process's exit code.
            ExecuteCommandFeature.Result(output.await(), process.waitFor())
        } finally {
            // Also runs on cancellation or error; killing processes that have already exited has
            // no effect.
            process.destroyTree()
        }
    }

    private fun Process.destroyTree() {
        // Children are collected before the parent is killed, while they are still its
        // descendants.
        descendants().forEach { it.destroyForcibly() }
        toHandle().destroyForcibly()
    }

    companion object {
        /**
         * Uses `cmd.exe /c` when `os.name` starts with Windows, otherwise `/bin/sh -c`.
         */
        val DEFAULT = JVMSpawnShellExecutionProvider(
            if (System.getProperty("os.name").startsWith("Windows")) listOf("cmd.exe", "/c") else listOf("/bin/sh", "-c")
        )
    }
}
