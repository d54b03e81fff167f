// Stand-in for the Grazie model library's LLM stream data (ai.grazie.model.llm.data.stream): the chunks of a chat answer.
package ai.grazie.model.llm.data.stream

sealed class LLMStreamData {
    abstract val content: String
}

data class LLMStreamText(override val content: String) : LLMStreamData()

/** A chunk of a function call: [name] and [id] come with the first chunk of a call, later chunks carry more of its arguments. */
data class LLMStreamFunctionCall(val name: String?, override val content: String, val id: String?) : LLMStreamData()
