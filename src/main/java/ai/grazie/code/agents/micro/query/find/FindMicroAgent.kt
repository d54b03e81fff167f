/*
 * Configures a micro agent that locates things in a code base without writing to it. Its single
 * tool stage holds the read and search tools that FileSystemReadTools.all builds from the file
 * system and both search providers, plus the think tool. The system prompt asks for `path:line`
 * results the model has seen. A call renders the folder and query as the user message and runs the
 * base class loop, so the result is the model's final text, or null when the error handler took a
 * failure.
 */
package ai.grazie.code.agents.micro.query.find

import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.micro.base.MicroAgentBase
import ai.grazie.code.agents.micro.base.ThinkTool
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.model.search.content.scan.ScanContentSearchProvider
import ai.grazie.code.files.model.search.structure.scan.FilterStructureSearchProvider
import ai.grazie.code.files.tool.read.FileSystemReadTools
import ai.grazie.code.prompt.markdown.markdown
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels

/** Finds where in the code base something is, with the read and search tools. */
class FindMicroAgent<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    content: ScanContentSearchProvider<Path>,
    structure: FilterStructureSearchProvider<Path>,
    handler: EventHandler,
    executor: CodePromptExecutor,
) : MicroAgentBase(id = "find", handler = handler, executor = executor) {
    override val tools: ToolRegistry = ToolRegistry {
        stage {
            with(FileSystemReadTools) {
                all(fs, content, structure)
            }
            tool(ThinkTool)
        }
    }

    /**
     * The prompt fixes the model and the prompt id; it holds only the system message, and the base
     * class appends the user message for each run.
     */
    override val prompt: Prompt = prompt(JetBrainsAIModels.Anthropic.sonnet_3_7, id = "code-engine-find-agent") {
        system {
            markdown {
                +"You are a code search assistant: you find the places in a code base that a query asks for."
                bulleted {
                    item("Search with the search tools first, then read the files to confirm what you found.")
                    item("Stay inside the folder you are given.")
                    item("Do not guess: report only places you have seen.")
                }
                h2("RESPONSE FORMAT")
                +"A list of the places found, one per line, as `path:line` followed by a short note; or say that nothing was found."
            }
        }
    }

    /**
     * The folder is shown to the model as the provider's path string for root, and the query is
     * quoted beneath it.
     */
    suspend fun execute(query: String, root: Path): String? =
        execute {
            it.run {
                markdown {
                    +"Find in the folder ${fs.toPathString(root)}:"
                    blockquote(query)
                }
            }
        }
}
