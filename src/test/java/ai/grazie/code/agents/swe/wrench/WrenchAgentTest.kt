/*
 * Checks the dev agent alone and the full wrench agent, each writing into a temporary folder
 * through a write_file call line. find and dev are extensions on StandIn, so every call builds
 * fresh agents over a new sandbox of root that share the StandIn's handler and executor.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.StandIn
import ai.grazie.code.agents.micro.dod.code.CodeDODMicroAgent
import ai.grazie.code.agents.micro.explore.ExploreMicroAgent
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.exec.jvm.JVMSpawnShellExecutionProvider
import ai.grazie.code.exec.tools.execute.ExecuteInHostCommandFeature
import ai.grazie.code.exec.tools.execute.ExecuteInSandboxCommandFeature
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import java.nio.file.Path
import kotlin.io.path.readText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class WrenchAgentTest {
    @TempDir
    lateinit var root: Path

    /**
     * Used as the task text by both tests, so the expected /hello.txt containing "hi" comes from
     * here.
     */
    private val write = "call write_file {\"path\": \"/hello.txt\", \"content\": \"hi\"}"

    private fun StandIn.find() = sandbox(root).let { FindMicroAgent(it, ScanContentSearchProvider(it), FilterStructureSearchProvider(it), handler, executor) }

    /**
     * Host shell execution is wrapped in the sandbox feature, so working folders resolve inside
     * fs.
     */
    private fun StandIn.dev() = sandbox(root).let { fs ->
        val exec = ExecuteInSandboxCommandFeature(ExecuteInHostCommandFeature(JVMSpawnShellExecutionProvider.DEFAULT), executor, fs)
        WrenchDevAgent(null, find(), exec, fs, handler, executor)
    }

    @Test
    fun `the dev agent writes a file and runs a command with its tools and answers with the model's final text`() = StandIn().use { standIn ->
        val result = runBlocking { standIn.dev().execute("$write\ncall execute_command {\"command\": \"cat hello.txt\"}") }

        assertEquals("hi", root.resolve("hello.txt").readText())
        // Only the last call's result becomes the agent's answer.
        assertEquals("Function execute_command returned: Exit code 0\nhi", result)
        assertEquals(listOf("dev"), standIn.finished)
    }

    @Test
    fun `the wrench agent explores, plans the definition of done and returns what the dev agent did`() = StandIn().use { standIn ->
        val fs = standIn.sandbox(root)
        val wrench = WrenchAgent(
            CodeDODMicroAgent(fs, standIn.find(), standIn.handler, standIn.executor),
            standIn.dev(),
            ExploreMicroAgent(fs, standIn.handler, standIn.executor),
        )

        // Only the write line is given, yet the finished order below shows the exploration and DoD
        // agents run before dev.
        val result = runBlocking { wrench.execute(write) }

        assertEquals("hi", root.resolve("hello.txt").readText())
        assertEquals("Function write_file returned: Wrote /hello.txt", result)
        // The find agent used inside the DoD agent records no finished run.
        assertEquals(listOf("explore", "code-dod-agent", "dev"), standIn.finished)
    }
}
