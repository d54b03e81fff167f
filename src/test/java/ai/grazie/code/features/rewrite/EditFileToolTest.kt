/*
 * Checks that EditFileTool sends an instruction plus a sandboxed file's text to the StandIn
 * executor. In a dry run it only returns the model's answer; otherwise it writes that answer into
 * the file and reports the edit. The asserts expect the answer to echo the prompt after "You said:
 * ", with "## INSTRUCTION" and "## FILE" sections. StandIn is closed when the test ends through
 * use.
 */
package ai.grazie.code.features.rewrite

import ai.grazie.code.agents.StandIn
import java.nio.file.Path
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class EditFileToolTest {
    @TempDir
    lateinit var root: Path

    @Test
    fun `the edit tool writes the model's answer into the file, or only returns it in a dry run`() = StandIn().use { standIn ->
        val file = root.resolve("a.txt").apply { writeText("old text") }
        fun edit(dryRun: Boolean) = runBlocking {
            val tool = EditFileTool(standIn.executor, dryRun, standIn.sandbox(root))
            // "/a.txt" is a sandbox path rooted at root, not an absolute path on disk.
            tool.execute(EditFileTool.Args("/a.txt", "Say hello")).text
        }

        val answer = edit(dryRun = true)
        assertEquals("old text", file.readText())
        assertTrue(answer.startsWith("You said: ## INSTRUCTION\nSay hello\n## FILE /a.txt\nold text"), answer)

        // The written text equals the earlier dry-run answer, so the same input is expected to
        // give the same answer.
        assertEquals("Edited /a.txt", edit(dryRun = false))
        assertEquals(answer, file.readText())
    }
}
