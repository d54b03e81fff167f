/*
 * Sets up a repository-exploration agent on top of MicroAgentBase. It gives the agent read-only
 * file-system tools and a think tool, and builds a fixed markdown system prompt that asks for a
 * structured summary of a codebase. The public execute(query) sends a user request for that
 * summary, adding the query when one is given. If the base execution yields null, a fixed failure
 * string is returned instead. The online flag goes to the base class and also decides whether an
 * online-mode block appears in the prompt.
 */
package ai.grazie.code.agents.micro.explore

import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.micro.base.MicroAgentBase
import ai.grazie.code.agents.micro.base.OnlineModeEnabled
import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.prompt.markdown.markdown
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels

/**
 * The Path type parameter lets the agent work with whatever path type the read-only provider uses;
 * fs is kept only so the read tools can be bound to it.
 */
class ExploreMicroAgent<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    handler: EventHandler,
    executor: CodePromptExecutor,
    online: Boolean = false,
) : MicroAgentBase(
    id = "explore",
    handler = handler,
    executor = executor,
    online = online,
) {
    /**
     * Registers every read tool from FileSystemReadTools, bound to this agent's fs, in a single
     * stage alongside ThinkTool.
     */
    override val tools: ToolRegistry = ToolRegistry {
        stage {
            with(FileSystemReadTools) {
                all(fs)
            }
            tool(ThinkTool)
        }
    }

    /**
     * The prompt is built once, when the agent is constructed, and is pinned to a specific model
     * and prompt id. Changing online later does not rebuild it.
     */
    override val prompt: Prompt = prompt(JetBrainsAIModels.Anthropic.sonnet_3_7, id = "code-engine-explore-agent") {
        system {
            markdown {
                +"You are a repository exploration assistant that analyzes codebases and provides concise, structured summaries."
                +"Based on the provided query and your exploration of the repository, you will generate a comprehensive overview of the project."
                newline()
                // This reads the constructor parameter online. The online-mode block is added only
                // when that value is true.
                if (online) OnlineModeEnabled()
                br()
                h2("EXPLORATION PROCESS")
                bulleted {
                    item("Examine key files like README.md, build files, and configuration files first")
                    item("Identify the project's main purpose and target audience")
                    item("Map out the major modules and their relationships")
                    item("Determine how the project is built, tested, and linted")
                    item("Identify coding conventions and practices used in the project")
                    item("Use the search capabilities to find specific elements when needed")
                }
                h2("KEY PRINCIPLES")
                bulleted {
                    item("Be concise but comprehensive - focus on the most important aspects")
                    item("Provide factual information based on actual code and documentation")
                    item("Organize information in a structured, easy-to-understand format")
                    item("Highlight unique or notable aspects of the project")
                    item("Include technical details that would be relevant to developers")
                    item("Use search capabilities to provide precise information when needed")
                }
                br()
                h2("STRUCTURED OUTPUT")
                +"Your summary should include the following sections:"
                numbered {
                    item("**Project Overview**: Brief description of what the project is and does")
                    item("**Target Audience**: Who the project is intended for")
                    item("**Major Modules**: Key components and their relationships")
                    item("**Build System**: How the project is built, tested and deployed")
                    item("**Development Practices**: Testing, linting, and coding conventions")
                    item("**Notable Features**: Any unique or interesting aspects of the project")
                }
            }
        }
    }

    /**
     * A null query gives only the generic summary instruction. Any non-null query, even an empty
     * one, adds the quoted block.
     */
    suspend fun execute(query: String?): String =
        execute {
            it.run {
                markdown {
                    +"Provide a concise but comprehensive summary of the repository, focusing on its structure, purpose, and development practices."
                    // For example, a query of "add caching" produces the summary instruction, then
                    // the follow-up sentence, then "add caching" as a blockquote.
                    if (query != null) {
                        +"Take into the account that later on agent will be developing for the following query:"
                        blockquote(query)
                    }
                }
            }
        } ?: "Repository exploration failed."
}
