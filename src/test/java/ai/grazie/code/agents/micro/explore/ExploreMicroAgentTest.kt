/*
 * Drives the explore agent through two tool calls, written as call lines in the task, over a
 * project with one folder and one file. It checks the recorded tool outputs, the final answer and
 * the finished agent id.
 */
package ai.grazie.code.agents.micro.explore

import ai.grazie.code.agents.StandIn
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class ExploreMicroAgentTest {
    @TempDir
    lateinit var root: Path

    @Test
    fun `the explore agent lists a folder and reads a file with its tools and answers with the model's final text`() = StandIn().use { standIn ->
        root.resolve("src").createDirectories()
        root.resolve("README.md").writeText("A demo project")
        val agent = ExploreMicroAgent(standIn.sandbox(root), standIn.handler, standIn.executor, online = true)

        // Each line names a tool and its JSON arguments. The answer is the last function's result,
        // quoted.
        val result = runBlocking { agent.execute("call list_folder {\"path\": \"/\"}\ncall read_files {\"paths\": [\"/README.md\"]}") }

        val read = "File /README.md:\n```\nA demo project\n```"
        // Folders are listed with a trailing `/`, and read_files wraps each file's text in a
        // fenced block under its path.
        assertEquals(listOf("list_folder: /README.md\n/src/", "read_files: $read"), standIn.toolResults)
        assertEquals("Function read_files returned: $read", result)
        assertEquals(listOf("explore"), standIn.finished)
    }
}
