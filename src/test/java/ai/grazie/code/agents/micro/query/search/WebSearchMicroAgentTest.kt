/*
 * Runs the web search agent with a search_web call line and expects three formatted results as its
 * answer, with "web-search" recorded as finished.
 */
package ai.grazie.code.agents.micro.query.search

import ai.grazie.code.agents.StandIn
import ai.grazie.code.features.websearch.WebSearchFeature
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class WebSearchMicroAgentTest {
    @Test
    fun `the search agent answers with the web results for its query`() = StandIn().use { standIn ->
        val agent = WebSearchMicroAgent(WebSearchFeature(standIn.api.tasksWithStreamData()), standIn.handler, standIn.executor, online = true)

        val result = runBlocking { agent.execute("call search_web {\"query\": \"kotlin flow\"}") }

        // The three results are joined by blank lines, each a Markdown link followed by a one-line
        // summary that quotes the query.
        val results = (1..3).joinToString("\n\n") { "[kotlin flow, result $it](https://search.example/kotlin+flow/$it)\nResult $it about \"kotlin flow\"." }
        assertEquals("Function search_web returned: $results", result)
        assertEquals(listOf("web-search"), standIn.finished)
    }
}
