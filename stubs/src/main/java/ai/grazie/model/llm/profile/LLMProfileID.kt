// Stand-in for the Grazie model library's LLM profile id (ai.grazie.model.llm.profile): names the model a request goes to.
package ai.grazie.model.llm.profile

data class LLMProfileID(val id: String)
