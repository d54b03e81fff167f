/*
 * Exposes WebSearchFeature to an agent as the `search_web` tool and renders each result as a
 * Markdown link followed by its snippet.
 */
package ai.grazie.code.features.websearch

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult

class WebSearchTool(private val feature: WebSearchFeature) : Tool<WebSearchTool.Args, ToolResult.Text>(descriptor, WebSearchTool.Args::class.java) {
    data class Args(val query: String) : Tool.Args

    /**
     * Results are separated by a blank line. For example, one result titled A at u with snippet s
     * gives `[A](u)` then `s`, and no results gives `No results`.
     */
    override suspend fun execute(args: Args): ToolResult.Text = ToolResult.Text(
        feature.search(args.query).joinToString("\n\n") { "[${it.title}](${it.url})\n${it.snippet}" }.ifEmpty { "No results" }
    )

    companion object {
        // The descriptor sits in the companion object so the constructor can hand it to Tool
        // before any instance exists.
        val descriptor = ToolDescriptor(
            name = "search_web",
            description = "Searches the web; returns the title, address and a snippet of each result.",
            requiredParameters = listOf(ToolParameterDescriptor("query", "The search query", ToolParameterType.String)),
        )
    }
}
