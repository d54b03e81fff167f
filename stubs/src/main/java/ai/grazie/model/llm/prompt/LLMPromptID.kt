// Stand-in for the Grazie model library's prompt id (ai.grazie.model.llm.prompt): names the prompt a request is made for.
package ai.grazie.model.llm.prompt

data class LLMPromptID(val id: String)
