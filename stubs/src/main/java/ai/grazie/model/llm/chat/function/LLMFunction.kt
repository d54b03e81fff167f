// Stand-in for the Grazie model library's LLM functions (ai.grazie.model.llm.chat.function): a tool offered to the model.
package ai.grazie.model.llm.chat.function

import com.google.gson.JsonObject

data class LLMFunctionParameters(val schema: JsonObject)

data class LLMFunction(val name: String, val description: String, val parameters: LLMFunctionParameters?)
