// Stand-in for the prompt library's call parameters (ai.jetbrains.code.prompt.params): temperature and a JSON response schema.
package ai.jetbrains.code.prompt.params

data class LLMParams(
    val temperature: Double? = null,
    val schema: Schema? = null,
) {
    /** [json] is a JSON Schema document that the model's answer must follow. */
    data class Schema(val name: String, val json: String)
}
