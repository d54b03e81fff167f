// Stand-in for the Grazie model library's v3 LLM profile DTO (ai.grazie.model.llm.profile.dto.v3): a model the gateway offers.
package ai.grazie.model.llm.profile.dto.v3

import ai.grazie.model.llm.profile.LLMProfileID

data class LLMProfileLifeCycle(val deprecated: Boolean?)

data class LLMProfileChatDefinition(val roles: List<String>?)

data class LLMProfileDTO(
    val id: LLMProfileID,
    val modelName: String?,
    val features: List<String>,
    val lifeCycle: LLMProfileLifeCycle?,
    val chatDefinition: LLMProfileChatDefinition?,
)
