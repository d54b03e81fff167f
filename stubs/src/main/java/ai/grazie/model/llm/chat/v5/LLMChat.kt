// Stand-in for the Grazie model library's v5 LLM chat (ai.grazie.model.llm.chat.v5): the messages of a chat and their builder.
package ai.grazie.model.llm.chat.v5

enum class LLMChatRole {
    System, User, Assistant, Function,
}

data class LLMChatMessage(val role: LLMChatRole, val content: String, val functionName: String? = null)

data class LLMChat(val messages: List<LLMChatMessage>) {
    class Builder {
        private val messages = mutableListOf<LLMChatMessage>()

        fun system(content: String) {
            messages.add(LLMChatMessage(LLMChatRole.System, content))
        }

        fun user(content: String) {
            messages.add(LLMChatMessage(LLMChatRole.User, content))
        }

        fun assistantText(content: String) {
            messages.add(LLMChatMessage(LLMChatRole.Assistant, content))
        }

        fun assistant(functionName: String, content: String) {
            messages.add(LLMChatMessage(LLMChatRole.Assistant, content, functionName))
        }

        fun function(functionName: String, result: String) {
            messages.add(LLMChatMessage(LLMChatRole.Function, result, functionName))
        }

        fun build(): LLMChat = LLMChat(messages.toList())
    }
}
