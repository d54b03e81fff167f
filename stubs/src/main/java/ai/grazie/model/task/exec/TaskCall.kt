// Stand-in for the Grazie model library's task call (ai.grazie.model.task.exec): a task id and its text parameters.
package ai.grazie.model.task.exec

data class TaskCall(val id: String, val parameters: Map<String, String>)
