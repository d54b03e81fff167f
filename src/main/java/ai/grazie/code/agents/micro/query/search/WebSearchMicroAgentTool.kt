/*
 * Exposes the web search agent as a tool with one required query parameter; the call forwards the
 * query and returns the agent's answer as text.
 */
package ai.grazie.code.agents.micro.query.search

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult

/** Runs the [WebSearchMicroAgent]; it is named as the agent, so that the agent's own result ends this call's node. */
class WebSearchMicroAgentTool(
    private val agent: WebSearchMicroAgent,
) : Tool<WebSearchMicroAgentTool.Args, ToolResult.Text>(descriptor, WebSearchMicroAgentTool.Args::class.java) {
    data class Args(val query: String) : Tool.Args

    /**
     * A null answer, given when the agent's error handler took a failure, becomes 'The search
     * failed', so the calling model always gets text back.
     */
    override suspend fun execute(args: Args): ToolResult.Text = ToolResult.Text(agent.execute(args.query) ?: "The search failed")

    companion object {
        val descriptor = ToolDescriptor(
            name = "web-search",
            description = "Asks a research agent to look a question up on the web (library versions, APIs, error messages, ...); it answers with what it found and the sources.",
            requiredParameters = listOf(ToolParameterDescriptor("query", "The question, in plain words", ToolParameterType.String)),
        )
    }
}
