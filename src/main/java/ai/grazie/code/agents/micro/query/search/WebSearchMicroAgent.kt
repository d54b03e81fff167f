/*
 * Configures a micro agent that answers questions from the web. Its single tool stage holds a web
 * search tool built on the given feature, plus the think tool. The system prompt asks for a short
 * answer followed by its sources. Each call quotes the query in the user message and runs the base
 * class loop, returning the final text, or null when the error handler took a failure.
 */
package ai.grazie.code.agents.micro.query.search

import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.micro.base.MicroAgentBase
import ai.grazie.code.agents.micro.base.OnlineModeEnabled
import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.features.websearch.WebSearchFeature
import ai.grazie.code.features.websearch.WebSearchTool
import ai.grazie.code.prompt.markdown.markdown
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels

/** Researches a question on the web with [WebSearchTool]. */
class WebSearchMicroAgent(
    feature: WebSearchFeature,
    handler: EventHandler,
    executor: CodePromptExecutor,
    online: Boolean,
) : MicroAgentBase(id = "web-search", handler = handler, executor = executor, online = online) {
    override val tools: ToolRegistry = ToolRegistry {
        stage {
            tool(WebSearchTool(feature))
            tool(ThinkTool)
        }
    }

    override val prompt: Prompt = prompt(JetBrainsAIModels.Anthropic.sonnet_3_7, id = "code-engine-web-search-agent") {
        system {
            markdown {
                +"You are a research assistant: you answer a question with what you find on the web."
                // The prompt is built during construction, after the base class has stored online,
                // so the online-mode line is in the system message only for agents created with
                // online true.
                if (online) OnlineModeEnabled()
                bulleted {
                    item("Search, then refine the query until the results answer the question.")
                    item("Prefer official documentation and recent sources.")
                    item("Do not guess: report only what the results say.")
                }
                h2("RESPONSE FORMAT")
                +"A short answer, followed by the list of the sources used, with their addresses."
            }
        }
    }

    suspend fun execute(query: String): String? =
        execute {
            it.run {
                markdown {
                    +"Find on the web:"
                    blockquote(query)
                }
            }
        }
}
