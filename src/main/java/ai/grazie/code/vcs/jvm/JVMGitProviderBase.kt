package ai.grazie.code.vcs.jvm

import java.io.IOException
import java.nio.charset.Charset
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

abstract class JVMGitProviderBase {
    /**
     * Carries only the arguments and the exit code, because stderr is discarded.
     */
    class GitExecutionException(
        vararg arguments: String,
        exitCode: Int
    ) : IOException(buildString {
        appendLine("Error executing git process with args: ${arguments.toList()}")
        appendLine("Exit code: $exitCode")
    })

    /**
     * Runs git in repositoryRoot on the IO dispatcher and returns all of stdout, decoded with the
     * platform default charset.
     */
    protected suspend fun git(
        vararg arguments: String,
        repositoryRoot: Path
    ): String = withContext(Dispatchers.IO) {
        val process = ProcessBuilder("git", *arguments)
            .directory(repositoryRoot.toFile())
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()

        try {
            // Reading stdout in parallel with waitFor keeps git from blocking on a full pipe when
            // output is large.
            val outputReader = async(Dispatchers.IO) {
                process.inputStream.bufferedReader(Charset.defaultCharset()).use { it.readText() }
            }
            process.waitFor()
            val output = outputReader.await()

            val exitCode = process.exitValue()
            if (exitCode != 0) {
                throw GitExecutionException(*arguments, exitCode = exitCode)
            }

            output
        } finally {
            // Runs on success and on failure, so a process still running after an exception is
            // stopped.
            process.destroy()
        }
    }
}
