/*
 * Runs the definition-of-done agent in an empty temporary folder and expects exactly one
 * criterion, built from the agent's own prompt. The agent needs a FindMicroAgent over the same
 * sandbox, and both report to the shared handler.
 */
package ai.grazie.code.agents.micro.dod.code

import ai.grazie.code.agents.StandIn
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class CodeDODMicroAgentTest {
    @TempDir
    lateinit var root: Path

    @Test
    fun `the DoD agent parses the definition of done from the model's schema-shaped answer`() = StandIn().use { standIn ->
        val fs = standIn.sandbox(root)
        val find = FindMicroAgent(fs, ScanContentSearchProvider(fs), FilterStructureSearchProvider(fs), standIn.handler, standIn.executor)
        val agent = CodeDODMicroAgent(fs, find, standIn.handler, standIn.executor)

        val dod = runBlocking { agent.execute("Add a greeting", "A Kotlin project") }

        val criterion = dod.criteria.single()
        // The criterion must start with the agent's instruction and contain the task as the
        // blockquote line "> Add a greeting".
        assertTrue(criterion.startsWith("Your task is to create a Definition of Done") && "> Add a greeting" in criterion, criterion)
        // Only the DoD agent's id is recorded; the find agent records no finished run here.
        assertEquals(listOf("code-dod-agent"), standIn.finished)
    }
}
