/*
 * Supplies the chat model list for the ModelsHandler interface. chat() fetches every LLM profile
 * through the chat client, keeps only profiles fit for chat, puts prioritised ones first and turns
 * each into a Model. The work blocks the calling thread, so the future it returns is already
 * complete.
 */
package ai.grazie.code.lsp.server.services

import ai.grazie.code.lsp.server.Clients
import ai.grazie.code.lsp.server.features.Model
import ai.grazie.code.lsp.server.features.ModelsHandler
import ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO
import kotlinx.coroutines.runBlocking
import java.util.concurrent.CompletableFuture

open class CodeEngineModelsService(private val clients: Clients) : ModelsHandler {
    open suspend fun getAllProfiles(): List<LLMProfileDTO> {
        // Throws when the chat client holder yields null, so chat() fails before any filtering.
        val client = clients.chatClient.get() ?: throw Exception("Unauthorized")
        return client.llm().profilesV3()
    }

    /**
     * runBlocking waits for the profiles before the future is built, so callers never get a
     * pending future.
     */
    override fun chat(): CompletableFuture<List<Model>> = CompletableFuture.completedFuture(runBlocking {
        getAllProfiles()
            .filter { it.isLlmSuitableForChat() }
            .sortedByDescending { it.getPriority() }
            .map { it.toModel() }
            .toList()
    })

    /**
     * Null lifecycle counts as not deprecated; feature and role names match in any letter case,
     * and a missing chatDefinition rejects the profile.
     */
    private fun LLMProfileDTO.isLlmSuitableForChat(): Boolean {
        return lifeCycle?.deprecated != true
                && features.map { it.lowercase() }.contains("chat")
                && chatDefinition?.roles?.map { it.lowercase() }?.containsAll(
            listOf(
                "system",
                "user",
                "assistant",
                "function"
            )
        ) == true
    }

    /**
     * Only "openai-gpt-4o" scores 1; all other profiles tie at 0 and keep their fetched order
     * after the stable descending sort.
     */
    private fun LLMProfileDTO.getPriority(): Int = when (id.id) {
        "openai-gpt-4o" -> 1
        else -> 0
    }

    /**
     * When modelName is null, the id doubles as the display name.
     */
    private fun LLMProfileDTO.toModel(): Model = Model(
        modelName = modelName ?: id.id,
        modelId = id.id,
    )
}

fun ModelsHandler.withErrorHandling(): ModelsHandler = ErrorHandlingModelsDecorator(this)
