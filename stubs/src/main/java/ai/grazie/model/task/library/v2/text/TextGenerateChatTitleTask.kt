// Stand-in for the Grazie task library's chat title task (ai.grazie.model.task.library.v2.text): the task call that names
// a chat from its messages.
package ai.grazie.model.task.library.v2.text

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.task.exec.TaskCall

object TextGenerateChatTitleTask {
    fun default(chat: LLMChat): TaskCall =
        TaskCall("text-chat-title", mapOf("chat" to chat.messages.joinToString("\n") { "${it.role}: ${it.content}" }))
}
