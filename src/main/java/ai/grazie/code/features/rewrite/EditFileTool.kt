/*
 * Lets an agent change a file by a plain-words instruction. execute reads the named file and sends
 * the instruction with the full text to the model. The system prompt asks for the complete new
 * text only, and the contents of the returned messages are joined. A dry run returns the proposed
 * text; otherwise the file is overwritten and a short confirmation is returned.
 */
package ai.grazie.code.features.rewrite

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult
import ai.grazie.code.files.model.FileSystemProvider
import ai.grazie.code.prompt.markdown.markdown
import ai.jetbrains.code.prompt.dsl.prompt
import ai.jetbrains.code.prompt.executor.model.CodePromptExecutor
import ai.jetbrains.code.prompt.llm.JetBrainsAIModels

/** Asks the model to rewrite a file as an instruction says and writes the answer back, unless [dryRun]. */
class EditFileTool<Path>(
    private val executor: CodePromptExecutor,
    private val dryRun: Boolean,
    private val fs: FileSystemProvider.ReadWrite<Path>,
) : Tool<EditFileTool.Args, ToolResult.Text>(descriptor, EditFileTool.Args::class.java) {
    /**
     * The field names match the descriptor's parameter names, `path` and `instruction`.
     */
    data class Args(val path: String, val instruction: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text {
        val path = fs.fromPathString(args.path)
        val text = fs.readText(path)
        val answer = executor.execute(
            prompt(JetBrainsAIModels.Anthropic.sonnet_3_7, id = "code-engine-edit-file") {
                system {
                    markdown {
                        +"You edit a file as an instruction says. Answer with the whole new text of the file and nothing else: no explanation, no code fence."
                    }
                }
                user {
                    markdown {
                        h2("INSTRUCTION")
                        +args.instruction
                        // The heading shows the path as the caller gave it, not as resolved.
                        h2("FILE ${args.path}")
                        +text
                    }
                }
            }
        ).joinToString("") { it.content }
        // Only an answer that, once trimmed, is one whole fenced block is unwrapped:
        // "```kotlin\nfun f() {}\n```" gives "fun f() {}". Any other answer is kept exactly,
        // untrimmed.
        val edited = fence.matchEntire(answer.trim())?.groupValues?.get(1) ?: answer
        if (dryRun) return ToolResult.Text(edited)
        // The whole file is replaced by the model's text.
        fs.writeText(path, edited)
        return ToolResult.Text("Edited ${args.path}")
    }

    companion object {
        private val fence = Regex("```[^\\n]*\\n(.*)\\n```", RegexOption.DOT_MATCHES_ALL)

        /**
         * What the agent sees: the tool name, its purpose and two required string parameters.
         */
        val descriptor = ToolDescriptor(
            name = "edit_file",
            description = "Edits an existing file as an instruction in plain words says (the edit is made by a language model).",
            requiredParameters = listOf(
                ToolParameterDescriptor("path", "File path, `/` is the project root", ToolParameterType.String),
                ToolParameterDescriptor("instruction", "What to change, precisely", ToolParameterType.String),
            ),
        )
    }
}
