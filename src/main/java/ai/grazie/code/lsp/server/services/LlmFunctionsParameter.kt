/*
 * Attribute-builder callback that writes the LLM function list as a JSON string under the
 * functions parameter key.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.AttributesBuilder
import ai.grazie.utils.json.JSON

internal object LlmFunctionsParameter : (AttributesBuilder) -> Unit {
    override fun invoke(builder: AttributesBuilder) {
        builder.json(LLMParameters.functions.fqdn, JSON.Default.string<List<LLMFunction>>(llmFunctions))
    }
}
