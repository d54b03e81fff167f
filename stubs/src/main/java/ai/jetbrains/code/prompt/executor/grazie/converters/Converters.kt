// Stand-in for the prompt library's gateway converters (ai.jetbrains.code.prompt.executor.grazie.converters): a model as a
// gateway profile id, a tool descriptor as a gateway tool with a JSON schema of its arguments.
package ai.jetbrains.code.prompt.executor.grazie.converters

import ai.grazie.code.agents.core.tools.ToolDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterDescriptor
import ai.grazie.code.agents.core.tools.ToolParameterType
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.tool.LLMToolParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.jetbrains.code.prompt.llm.LLModel
import com.google.gson.JsonArray
import com.google.gson.JsonObject

fun LLModel.toProfileID(): LLMProfileID = LLMProfileID(id)

fun ToolDescriptor.toLLMTool(): LLMTool = LLMTool(
    name,
    description,
    LLMToolParameters(JsonObject().apply {
        addProperty("type", "object")
        add("properties", JsonObject().apply { (requiredParameters + optionalParameters).forEach { add(it.name, it.toSchema()) } })
        add("required", JsonArray().apply { requiredParameters.forEach { add(it.name) } })
    }),
)

private fun ToolParameterDescriptor.toSchema(): JsonObject = type.toSchema().apply { addProperty("description", description) }

private fun ToolParameterType.toSchema(): JsonObject = JsonObject().apply {
    addProperty("type", name)
    if (this@toSchema is ToolParameterType.List) add("items", itemsType.toSchema())
}
