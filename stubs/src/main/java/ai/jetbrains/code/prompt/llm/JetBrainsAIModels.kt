// Stand-in for the prompt library's model catalogue (ai.jetbrains.code.prompt.llm): the models the code names, by gateway profile id.
package ai.jetbrains.code.prompt.llm

data class LLModel(val id: String)

object JetBrainsAIModels {
    object OpenAI {
        val GPT4oMini = LLModel("openai-gpt-4o-mini")
    }

    object Anthropic {
        val sonnet_3_7 = LLModel("anthropic-claude-3.7-sonnet")
    }
}
