// Stand-in for the Grazie task library's v2 chat messages (ai.grazie.model.task.library.v2.chat): the entries of a chat history.
package ai.grazie.model.task.library.v2.chat

sealed class TasksChatMessage

data class TasksChatUserMessage(val content: String) : TasksChatMessage()

data class TasksChatAssistantMessage(val content: String) : TasksChatMessage()

data class TasksChatFunctionCallMessage(val functionName: String, val content: String) : TasksChatMessage()

data class TasksChatFunctionResponseMessage(val functionName: String, val result: String) : TasksChatMessage()
