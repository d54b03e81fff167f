// Stand-in for the Grazie model library's LLM tool (ai.grazie.model.llm.chat.tool): a tool with a JSON schema of its arguments.
package ai.grazie.model.llm.chat.tool

import com.google.gson.JsonObject

data class LLMToolParameters(val schema: JsonObject)

data class LLMTool(val name: String, val description: String, val parameters: LLMToolParameters?)
