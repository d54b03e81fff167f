// Stand-in for the Grazie model library's LLM parameter keys (ai.grazie.model.llm.parameters): the attribute keys of a chat request.
package ai.grazie.model.llm.parameters

import ai.grazie.utils.attributes.Attributes

object LLMParameters {
    val functions = Attributes.Key("llm.parameters.functions")
    val responseSchema = Attributes.Key("llm.parameters.response-schema")
    val temperature = Attributes.Key("llm.parameters.temperature")
}
