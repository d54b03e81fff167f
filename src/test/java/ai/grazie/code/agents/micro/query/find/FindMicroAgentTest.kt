/*
 * Runs the find agent with a content-search call line over a two-file project and expects the
 * single matching line, reported with its path and line number.
 */
package ai.grazie.code.agents.micro.query.find

import ai.grazie.code.agents.StandIn
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.vfs.VirtualPath
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class FindMicroAgentTest {
    @TempDir
    lateinit var root: Path

    @Test
    fun `the find agent answers with the matches of a content search`() = StandIn().use { standIn ->
        root.resolve("src").createDirectories()
        root.resolve("src/Main.kt").writeText("package demo\n\nfun greet() = \"hi\"\n")
        // This file holds no match, so the search must return only the Main.kt hit.
        root.resolve("notes.txt").writeText("nothing here")
        val fs = standIn.sandbox(root)
        val agent = FindMicroAgent(fs, ScanContentSearchProvider(fs), FilterStructureSearchProvider(fs), standIn.handler, standIn.executor)

        // Searching from ROOT covers the whole sandbox.
        val result = runBlocking { agent.execute("call search_tokens {\"query\": \"greet\"}", VirtualPath.ROOT) }

        assertEquals("Function search_tokens returned: /src/Main.kt:3: fun greet() = \"hi\"", result)
        assertEquals(listOf("find"), standIn.finished)
    }
}
