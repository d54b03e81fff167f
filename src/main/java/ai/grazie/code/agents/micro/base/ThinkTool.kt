/*
 * Defines a tool with one required string parameter, thought, whose call changes nothing and
 * returns its argument as text.
 */
package ai.grazie.code.agents.micro.base

import ai.grazie.code.agents.core.tools.Tool
import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.code.agents.core.tools.ToolResult

/** Lets the model write down its reasoning; the notes are given back as they are. */
object ThinkTool : Tool<ThinkTool.Args, ToolResult.Text>(
    ToolDescriptor(
        name = "think",
        description = "Writes down your reasoning, findings or plan; it changes nothing and returns the notes.",
        requiredParameters = listOf(ToolParameterDescriptor("thought", "The notes", ToolParameterType.String)),
    ),
    Args::class.java,
) {
    /**
     * Decoded by Gson from the call's JSON, so the field name must match the declared parameter
     * name thought.
     */
    data class Args(val thought: String) : Tool.Args

    override suspend fun execute(args: Args): ToolResult.Text = ToolResult.Text(args.thought)
}
