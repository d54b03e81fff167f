// Stand-in for the prompt library's executor interface (ai.jetbrains.code.prompt.executor.model): runs a prompt on a model.
package ai.jetbrains.code.prompt.executor.model

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.jetbrains.code.prompt.dsl.Message
import ai.jetbrains.code.prompt.dsl.Prompt

interface CodePromptExecutor {
    /** Sends [prompt] offering [tools]; returns the model's answer: text and/or tool calls, in the order given. */
    suspend fun execute(prompt: Prompt, tools: List<ToolDescriptor> = emptyList()): List<Message.Response>
}
