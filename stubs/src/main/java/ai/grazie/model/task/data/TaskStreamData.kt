// Stand-in for the Grazie model library's task stream data (ai.grazie.model.task.data): the chunks of a task answer.
package ai.grazie.model.task.data

sealed class TaskStreamData {
    abstract val content: String
}

data class TaskStreamText(override val content: String) : TaskStreamData()

data class TaskStreamFunctionCall(val name: String, override val content: String) : TaskStreamData()
