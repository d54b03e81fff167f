/*
 * Checks command execution inside the sandbox. The working folder is a sandbox path that must
 * exist and stay under root, output and exit code come back together as text, and commands are
 * stopped at a timeout or on cancellation. NoModel makes any model call fail, so these paths must
 * run without one.
 */
package ai.grazie.code.exec.tools.execute

import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import ai.grazie.code.exec.tools.ExecuteCodeTools
import ai.grazie.code.files.jvm.JVMFileSystemProvider
import ai.grazie.code.files.model.filter.TraversalFilter
import ai.grazie.code.files.sandbox.FileSystemSandbox
import ai.jetbrains.code.prompt.dsl.Message
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.grazie.code.agents.core.tools.ToolDescriptor
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir

class ExecuteInSandboxCommandFeatureTest {
    @TempDir
    lateinit var root: Path

    /**
     * error throws IllegalStateException, so any use of the model fails the test.
     */
    private object NoModel : CodePromptExecutor {
        override suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor>): List<Message.Response> = error("no model")
    }

    @Test
    fun `a command runs in a folder of the sandbox and cannot leave it`() {
        root.resolve("sub").createDirectories()
        val fs = FileSystemSandbox.create(root, TraversalFilter.Any(), JVMFileSystemProvider.Read, JVMFileSystemProvider.Select, JVMFileSystemProvider.Write)
        val feature = ExecuteInSandboxCommandFeature(ExecuteInHostCommandFeature(JVMSpawnShellExecutionProvider.DEFAULT), NoModel, fs)
        // Only the command tool is registered, so single() picks it.
        val tool = ToolRegistry { stage { with(ExecuteCodeTools) { command(feature, NoModel, fs) } } }.tools.single()
        // Arguments are decoded from JSON as an agent would send them, and the result is rendered
        // with toStringDefault.
        fun run(args: String) = runBlocking { tool.executeUnsafe(tool.decodeArgs(args)).toStringDefault() }

        // pwd -P prints the physical path, so the expectation uses toRealPath; this matters when
        // the temporary folder sits behind a symbolic link.
        assertEquals("Exit code 0\n${root.resolve("sub").toRealPath()}\n", run("""{"command": "pwd -P", "workingDirectory": "/sub"}"""))
        // Output written to stderr appears in the output, and the shell's exit status becomes the
        // exit code, 3 here.
        assertEquals("Exit code 3\noops\n", run("""{"command": "echo oops >&2; exit 3"}"""))
        // "/sub/../.." climbs above the sandbox root, so resolving it throws
        // IllegalArgumentException.
        assertThrows<IllegalArgumentException> { run("""{"command": "pwd", "workingDirectory": "/sub/../.."}""") }
        // A folder that does not exist is refused with the same exception type.
        assertThrows<IllegalArgumentException> { run("""{"command": "pwd", "workingDirectory": "/missing"}""") }
    }

    @Test
    fun `a command that does not end is stopped at the timeout or when cancelled, with the processes it started`() = runBlocking {
        // This provider has a one-second timeout and runs commands through /bin/sh -c.
        val provider = JVMSpawnShellExecutionProvider(listOf("/bin/sh", "-c"), 1.seconds)
        // The outer 10-second limit fails the test if the provider does not stop the command
        // itself. The background sleep leaves a child process that must be stopped too.
        val stopped = withTimeout(10.seconds) { provider.execute("echo started; sleep 60 & sleep 60", root) }
        // Output written before the stop is kept.
        assertTrue(stopped.output.startsWith("started\n"), stopped.output)
        assertNotEquals(0, stopped.exitCode)

        val running = launch { JVMSpawnShellExecutionProvider.DEFAULT.execute("sleep 60 & sleep 60", root) }
        // The delay gives the process time to start before it is cancelled.
        delay(500)
        // cancelAndJoin must finish within 10 seconds, so execute has to react to cancellation
        // instead of waiting for both sleeps.
        withTimeout(10.seconds) { running.cancelAndJoin() }
    }
}
