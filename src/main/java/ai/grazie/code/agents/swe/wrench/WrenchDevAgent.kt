/*
 * Runs a development agent named "dev" on top of MicroAgentBase, holding optional web search, a
 * file finder, a command executor and a read-write file system over VirtualPath. Tools come from
 * WrenchDevAgentTools, which receives this agent and so reaches those internal fields. The prompt
 * pairs a fixed model with WrenchDevAgentPrompt, and execute wraps a query and optional context as
 * markdown before handing it to the base execution loop.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.core.event.EventHandler
import ai.grazie.code.agents.core.tools.ToolRegistry
import ai.grazie.code.agents.micro.base.MicroAgentBase
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.prompt.markdown.markdown
import ai.jetbrains.code.prompt.dsl.Prompt
import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels

/**
 * Wrench: Code Engine's code expert.
 * Knows only how to do good development.
 */
public class WrenchDevAgent(
    internal val search: WebSearchMicroAgent?,
    internal val find: FindMicroAgent<VirtualPath>,
    internal val exec: ExecuteCommandFeature<VirtualPath>,
    internal val fs: FileSystemProvider.ReadWrite<VirtualPath>,
    handler: EventHandler,
    executor: CodePromptExecutor,
) : MicroAgentBase("dev", handler, executor) {

    override val tools: ToolRegistry = ToolRegistry {
        stage {
            // Passing this@WrenchDevAgent, not the stage receiver, gives the tools builder the
            // agent's search, find, exec and fs fields together with the prompt executor.
            WrenchDevAgentTools(this@WrenchDevAgent, executor).invoke(this)
        }
    }

    override val iterations: Int = 500

    override val prompt: Prompt = prompt(
        JetBrainsAIModels.Anthropic.sonnet_3_7,
        "code-engine-dev-agent",
        block = WrenchDevAgentPrompt,
    )

    public suspend fun execute(query: String, context: String? = null): String =
        execute { it.run { markdown {
            h1("QUERY")
            +query
            // A null context leaves only the QUERY section, while an empty string still adds an
            // empty CONTEXT heading.
            if (context != null) {
                h1("CONTEXT")
                +context
            }
        } } } ?: "Failed to develop code"
}
